/*
 * Responds to giving up a game and carries only the BaseResult flags.
 */
package com.lanleria.mcardbase.multi.entity;

public class SendGiveUpResult extends BaseResult {
	
	public SendGiveUpResult()
	{		
	}
	
}
