/*
 * Holds the opponent's hand in a multiplayer match. The base class is built with false as its
 * player flag, and setCard puts a new Card into one slot.
 */
package com.lanleria.mcardbase.multi.engine.domain;

import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.engine.GameEngine;

public class MPCpuCards extends PlayerCards implements Card.ICard {

	public MPCpuCards(GameEngine parent) {
		super(parent, false);
	}

	@Override
	public Card setCard(int index, int newCardType) {
		// The new card reuses that slot's stored card and frame rectangles, so it appears where
		// the old card was; index must be within the arrays.
		Card newCard = new Card(this, isPlayer,
				newCardType, index, cardsLocations[index],
				cardsFrameLocations[index]);
		cards[index] = newCard;
		return newCard;
	}
	
}
