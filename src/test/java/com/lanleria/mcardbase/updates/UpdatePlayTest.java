/*
 * Checks that an installed update reaches play. Each test starts from install(restart()), so the
 * upd1 package is stored before anything runs. deckBuilderOffersNewCards walks menu, deck list and
 * new deck, then checks the quantities and picture sizes shown for chosen cards.
 * levelDealsAndPlaysNewCards saves a deck made only of cards 500 and 501 and starts a level. It
 * drives the engine's hand until both types are played, comparing the players' values before and
 * after each play with that card's effects.
 */
package com.lanleria.mcardbase.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.controls.HorizontalListView;
import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.domain.deck.UserDeckCard;
import com.lanleria.mcardbase.engine.GameEngine;
import com.lanleria.mcardbase.engine.GameEngine.Statuses;
import com.lanleria.mcardbase.game.GameActivity;
import com.lanleria.mcardbase.game.SinglePlayerTest;

/**
 * Job 3: after the update the deck builder offers the new cards and a level deals and plays them. The test hosts
 * the engine's frame loop on a Bitmap, on Robolectric's clock (engine and domain are instrumented for that).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.lanleria.mcardbase.engine", "com.lanleria.mcardbase.domain" })
public class UpdatePlayTest {

	@Before
	public void reset() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MCContext.settings is static and cleared here. levelDealsAndPlaysNewCards writes to it
		// after the restart, so starting MainActivity must fill it again.
		MCContext.settings = null;
		UpdateLoadTest.install(UpdateLoadTest.restart());
	}

	@After
	public void after() {
		UpdateLoadTest.forget();
	}

	static int bitmapWidth(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void deckBuilderOffersNewCards() throws Exception {
		// Another restart, so the cards come from the stored update as at a fresh start rather
		// than from install's finalizeUpdate.
		Activity menu = UpdateLoadTest.restart();
		menu.findViewById(R.id.mainCustomise).performClick();
		Activity list = TestApp.follow(menu);
		list.findViewById(R.id.dblistBtnCreate).performClick();
		Activity cards = TestApp.follow(list);
		cards.findViewById(R.id.dbcardsBtnReset).performClick();
		HorizontalListView lst = (HorizontalListView) cards.findViewById(R.id.dbcardsDataList);

		// {card, default, max}: the two new cards, and card 31 as its UpdateQuantity says
		for (int[] want : new int[][] { { 500, 2, 3 }, { 501, 1, 2 }, { 31, 3, 6 } }) {
			int pos = 0;
			// The scan has no bound of its own: it relies on each wanted card being in the list.
			while (((UserDeckCard) lst.getAdapter().getItem(pos)).getCardIndex() != want[0])
				pos++;
			View row = lst.getAdapter().getView(pos, null, lst);
			row.performClick();
			TestApp.idle(Duration.ZERO);
			assertEquals(String.valueOf(want[1]), ((TextView) cards.findViewById(R.id.dbcardsTxtCardQuantity)).getText().toString());
			assertEquals(String.valueOf(want[2]), ((TextView) cards.findViewById(R.id.dbcardsTxtCardMaxQuantity)).getText().toString());
			if (want[0] >= 500) { // the pictures come from the update folder: 90x120 in the list, 240x320 zoomed
				assertEquals(90, bitmapWidth((ImageView) row.findViewById(R.id.dbcardsitemImage)));
				assertEquals(240, bitmapWidth((ImageView) cards.findViewById(R.id.dbcardsCardImage)));
			}
		}
	}

	/** Taps a card of the hand, preferring one whose type is not in avoid, and waits for it to be zoomed. */
	static Card zoom(Activity game, PlayerCards hand, Set<Integer> avoid) {
		// Keeps the first non-null card whose type is not avoided, or else the last non-null card.
		// With types 500, 501, 500 and avoid {500}, it takes 500, moves to 501, then stays on 501.
		// A hand with no cards leaves card null, and the tap then throws.
		Card card = null;
		for (Card c : hand.cards)
			if (c != null && (card == null || avoid.contains(card.cardType)))
				card = c;
		SinglePlayerTest.tap(game, card.location);
		SinglePlayerTest.run(game, () -> hand.status == PlayerCards.PlayerCardsStatuses.CardZoomed);
		return card;
	}

	@Test
	public void levelDealsAndPlaysNewCards() throws Exception {
		UserDeck deck = new UserDeck();
		deck.setName("New");
		deck.setFileName("decknew_new.xml");
		// Three copies of 500 and two of 501, each entry with quantity 1, so every dealt card is
		// one of the new types.
		for (int type : new int[] { 500, 500, 500, 501, 501 }) {
			UserDeckCard c = new UserDeckCard();
			c.setCardIndex(type);
			c.setCardQuantity(1);
			deck.getCards().add(c);
		}
		StorageHelper.SaveUserDeck(RuntimeEnvironment.getApplication(), deck);
		MCContext.settings.userDeckFileName = deck.getFileName();

		Activity game = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class));
		GameEngine e = SinglePlayerTest.startLevel(game);
		// playerCards and playerSummon are private engine fields, read by reflection.
		PlayerCards hand = ReflectionHelpers.getField(e, "playerCards");
		PlayerSummon summon = ReflectionHelpers.getField(e, "playerSummon");
		PlayerStatus me = e.getPlayerStatus(), cpu = e.getCpuStatus();

		Set<Integer> played = new HashSet<>();
		while (played.size() < 2) {
			SinglePlayerTest.run(game, () -> e.status == Statuses.PlayerPlayTurn || e.status == Statuses.PlayerDiscardTurn);
			// The deal is checked while nothing has been played, so it is checked again after a
			// discard that came first.
			if (played.isEmpty())
				for (Card c : hand.cards) { // the deal: the deck's new cards, with their pictures
					assertTrue(c.cardType >= 500);
					assertNotNull(ReflectionHelpers.getField(c, "cardBitmap"));
				}
			if (e.status == Statuses.PlayerDiscardTurn) {
				// Avoiding the still-unplayed types makes zoom prefer an already played card for
				// the discard. For example, with 500 played it discards a 500 if one is in hand. A
				// discard adds nothing to played.
				Set<Integer> unplayed = new HashSet<>(Set.of(500, 501));
				unplayed.removeAll(played);
				zoom(game, hand, unplayed);
				SinglePlayerTest.tap(game, ReflectionHelpers.getField(hand, "actionDiscardArea"));
				SinglePlayerTest.run(game, () -> e.status == Statuses.PlayingPlayerCardAnimations);
				continue;
			}
			// Avoiding played types picks a type not yet played whenever the hand has one.
			Card card = zoom(game, hand, played);
			int life = me.getValueLife(), magic = me.getValueMagic(), attack = me.getValueAttack();
			int cpuLife = cpu.getValueLife(), cpuMagic = cpu.getValueMagic();
			boolean cpuShield = cpu.isInvulerable();
			SinglePlayerTest.tap(game, ReflectionHelpers.getField(hand, "actionPlayArea"));
			SinglePlayerTest.run(game, () -> e.status == Statuses.PlayingPlayerCardAnimations);

			assertEquals(magic - 3, me.getValueMagic());
			if (card.cardType == 500) { // attackIgnoreDef 3+d, increaseLife 2
				assertEquals(life + 2, me.getValueLife());
				// With own attack 4 and cpu life 20, the cpu drops to 13; an invulnerable cpu
				// keeps its life.
				assertEquals(cpuShield ? cpuLife : cpuLife - (3 + attack), cpu.getValueLife());
			} else { // lifeCost 1, a 3/4 summon, decreaseEnemyMagic f/3+1
				assertEquals(life - 1, me.getValueLife());
				// f/3+1 on cpu magic 7 is 7/3 = 2 plus 1, leaving 4; Math.max keeps the expected
				// value from going below 0.
				assertEquals(Math.max(0, cpuMagic - (cpuMagic / 3 + 1)), cpu.getValueMagic());
				assertEquals(3, summon.cardEffect.summonAttack);
				assertEquals(4, summon.cardEffect.summonDefense);
			}
			// A set, so playing a type a second time does not end the loop early.
			played.add(card.cardType);
		}
	}
}
