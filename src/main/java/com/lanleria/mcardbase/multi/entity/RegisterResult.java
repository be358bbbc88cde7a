package com.lanleria.mcardbase.multi.entity;

/**
 * Adds the already-exists flag and the player id to the BaseResult fields.
 */
public class RegisterResult extends BaseResult {
	
	/**
	 * whether the player already exists
	 */
	public boolean AlreadyExists;
	
	/**
	 * player ID
	 */
	public String PlayerId;
	
}
