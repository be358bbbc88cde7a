/*
 * Responds to sending a move, reporting whether the opponent gave up or the game ended.
 */
package com.lanleria.mcardbase.multi.entity;

public class SendMoveResult extends BaseResult {
	
	public boolean IsEnemyGiveUp;
	public boolean IsGameEnded;
	
	public SendMoveResult()
	{
		
	}
	
}
