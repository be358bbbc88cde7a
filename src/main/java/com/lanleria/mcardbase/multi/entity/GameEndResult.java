/*
 * Responds to ending a game and carries only the BaseResult flags.
 */
package com.lanleria.mcardbase.multi.entity;

public class GameEndResult extends BaseResult {
	
	public GameEndResult()
	{
		
	}
	
}
