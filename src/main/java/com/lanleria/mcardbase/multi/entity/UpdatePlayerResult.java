package com.lanleria.mcardbase.multi.entity;

/**
 * Adds only the already-exists flag to the BaseResult fields.
 */
public class UpdatePlayerResult extends BaseResult {
	
	/**
	 * whether the player already exists
	 */
	public boolean AlreadyExists;
	
}
