/*
 * Responds to joining a game with the id of that game.
 */
package com.lanleria.mcardbase.multi.entity;

public class JoinGameResult extends BaseResult {
	
	public String GameId;
	
}
