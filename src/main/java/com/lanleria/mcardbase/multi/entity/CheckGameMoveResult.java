/*
 * Holds the result of checking for the opponent's move: the card played, the move number and type,
 * and give-up and game-end flags.
 */
package com.lanleria.mcardbase.multi.entity;

public class CheckGameMoveResult extends BaseResult {

	public int PlayedCardIndex;
	public int PlayedCardType;
	public int PlayedMoveNumber;
	public String PlayedMoveType;
	public boolean IsEnemyGiveUp;
	public boolean IsGameEnded;

	/**
	 * Returns true only when PlayedMoveType is exactly "d"; null or any other value means no
	 * discard.
	 */
	public boolean IsDiscardCard() {
		if ((PlayedMoveType != null) && ("d".equals(PlayedMoveType))) {
			return true;
		} else {
			return false;
		}

	}

}
