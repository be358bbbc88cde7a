package com.lanleria.mcardbase.common;

import com.lanleria.mcardbase.domain.deck.UserDeck;

import java.util.Comparator;

/**
 * Newest deck first, so a deck just created (and selected) shows at the top of the list. Saved
 * decks always have a creation date.
 */
public class DecksComparator implements Comparator<UserDeck> {

	@Override
	public int compare(UserDeck deck1, UserDeck deck2) {
		return deck2.getCreationDate().compareTo(deck1.getCreationDate());
	}
}
