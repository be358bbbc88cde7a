/*
 * Checks that the custom deck chosen in settings reaches play. Its name shows on the single-player
 * and character screens, and its cards make up a new level's draw pile. An unreadable deck in use
 * is deleted and the default set is used instead. The view's engine and the engine's draw pile are
 * read by reflection through field.
 */
package com.lanleria.mcardbase.main;

import static com.lanleria.mcardbase.main.DeckBuilderCardsActivityTest.SIXTY;
import static com.lanleria.mcardbase.main.DeckBuilderCardsActivityTest.click;
import static com.lanleria.mcardbase.main.DeckBuilderCardsActivityTest.label;
import static com.lanleria.mcardbase.main.DeckBuilderListActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.domain.deck.UserDeckCard;
import com.lanleria.mcardbase.engine.CardsHelper;
import com.lanleria.mcardbase.engine.GameEngine;
import com.lanleria.mcardbase.game.CharSelectionActivity;
import com.lanleria.mcardbase.game.GameActivity;
import com.lanleria.mcardbase.game.GameView;

/** Playing with the custom deck in use, and with a deck file that no longer reads. */
@RunWith(RobolectricTestRunner.class)
public class DeckBuilderPlayTest {

	@Before
	public void reset() {
		clean();
	}

	/**
	 * Reads a field declared on c itself, not an inherited one, after making it accessible.
	 */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void job5_theDeckInUseIsNamedOnTheStartScreensAndDealtInANewLevel() throws Exception {
		UserDeck deck = saveDeck("decknew_1.xml", "Sixty", 1000000000000L, SIXTY);
		useDeck("decknew_1.xml");
		// With a level already reached, New Game asks before starting; OK goes on to character
		// selection.
		MCContext.settings.currentGameScore.lastCpuLevel = 3;
		Activity single = TestApp.start(new Intent(app, SingleSelectionActivity.class));
		assertEquals("Sixty", label(single, R.id.singleDeckValue));
		click(single, R.id.singleBtnNewGame);
		answer(R.id.cdButtonOk);
		Activity chars = TestApp.follow(single);
		assertEquals(CharSelectionActivity.class, chars.getClass());
		assertEquals("Sixty", label(chars, R.id.charselDeckValue));

		click(chars, R.id.charselPlayer0);
		GameActivity game = (GameActivity) TestApp.follow(chars);
		GameEngine engine = (GameEngine) field(GameView.class, game.findViewById(R.id.gameView), "gameEngine");
		// initLevel deals the level, which takes 5 cards from the 60-card pile. No card is left
		// more often than the deck holds it.
		engine.initLevel();
		@SuppressWarnings("unchecked")
		Stack<Integer> left = (Stack<Integer>) field(GameEngine.class, engine, "playerDeck");
		assertEquals(60 - 5, left.size());
		for (UserDeckCard c : deck.getCards())
			assertTrue(java.util.Collections.frequency(left, c.getCardIndex()) <= c.getCardQuantity());
	}

	@Test
	public void aDeckInUseThatNoLongerReadsIsDeletedAndTheDefaultSetIsUsed() throws Exception {
		// The stale deck cannot be read, so the character screen names the default set and deletes
		// the file. A deal from the setting left after that gives the default 77 cards.
		saveStaleDeck("decknew_old.xml");
		useDeck("decknew_old.xml");
		Activity chars = TestApp.start(new Intent(app, CharSelectionActivity.class));
		assertEquals("Default Set", label(chars, R.id.charselDeckValue));
		assertTrue(deckFiles().isEmpty());
		assertEquals(77, CardsHelper.preparePlayerDeck(chars, MCContext.settings.userDeckFileName).size());
	}
}
