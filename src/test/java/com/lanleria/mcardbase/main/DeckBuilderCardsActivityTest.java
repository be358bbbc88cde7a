/*
 * Drives the deck card editor in Robolectric, both as a new deck opened from the deck list and as
 * an existing deck file named in the intent extra. Decks are seeded with the list test's saveDeck
 * and card helpers. The shared clean step resets achievements, settings and update data before
 * each test, so no state leaks from one test to the next. The static helpers here read views and
 * drive input, and the other deck tests reuse them. click, cards and touch idle the looper
 * afterwards, so work the activity posts has run before anything is asserted.
 */
package com.lanleria.mcardbase.main;

import static com.lanleria.mcardbase.main.DeckBuilderListActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.controls.HorizontalListView;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.engine.CardsHelper;
import com.lanleria.mcardbase.updates.UpdateContext;
import com.lanleria.mcardbase.updates.domain.UpdateCard;
import com.lanleria.mcardbase.updates.domain.UpdateDescriptor;

/** Card editor: a new deck, empty until reset, saved; the 60-card minimum, per-card maximums, fill and reset. */
@RunWith(RobolectricTestRunner.class)
public class DeckBuilderCardsActivityTest {

	/**
	 * Uses the list test's clean(), so every deck test class resets the same static state in the
	 * same way.
	 */
	@Before
	public void reset() {
		clean();
	}

	/**
	 * Text of a view looked up by id; the cast fails with ClassCastException if that id is not a
	 * TextView.
	 */
	static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * After the click the looper gets 50 ms, so handler posts and short delays caused by the click
	 * have run before the caller asserts.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestApp.idle(Duration.ofMillis(50));
	}

	/**
	 * Idles first so the list has redrawn its rows after a quantity change; tests fetch the list
	 * again when they need current row contents.
	 */
	static HorizontalListView cards(Activity a) {
		TestApp.idle(Duration.ofMillis(50));
		return (HorizontalListView) a.findViewById(R.id.dbcardsDataList);
	}

	/**
	 * Quantity text shown on one card row of the editor's list.
	 */
	static String qty(View row) {
		return ((TextView) row.findViewById(R.id.dbcardsitemText)).getText().toString();
	}

	/** A finger put down at the first x, moved through the others, held, and lifted. */
	static void touch(View v, float... xs) {
		// Every event shares the down time t0 and each move is stamped 50 ms after the last, so
		// the spacing of xs sets the drag speed; y is always 50.
		long t0 = SystemClock.uptimeMillis(), t = t0;
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
		for (int i = 1; i < xs.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 50, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
		// Only a drag gets this extra move: it sits at the final x for 1000 ms, so the lift comes
		// after a long rest, not mid-motion. A single x is a plain tap.
		if (xs.length > 1)
			v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 1000, MotionEvent.ACTION_MOVE, xs[xs.length - 1], 50, 0));
		// The lift reuses the last event time and the last x.
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, xs[xs.length - 1], 50, 0));
		TestApp.idle(Duration.ofMillis(50));
	}

	/**
	 * Opens the editor on an existing deck file; without this extra the editor starts a new deck,
	 * as job1 in the list test checks.
	 */
	static DeckBuilderCardsActivity edit(String file) throws Exception {
		return (DeckBuilderCardsActivity) TestApp.start(new Intent(app, DeckBuilderCardsActivity.class)
				.putExtra(DeckBuilderCardsActivity.EXTRA_EDIT_FILENAME, file));
	}

	@Test
	public void job2_createANewDeckOfTheOwnedCardsAndSaveIt() throws Exception {
		MCAchievements.unlockedCards.add(CardsHelper.CARD_SUMMON_ATK_4_4);
		// The update data adds card 500 with default 2 and maximum 3, which the last row shows
		// below as quantity 2 and the label 2|3.
		UpdateContext.UpdateData = new UpdateDescriptor();
		UpdateCard update = new UpdateCard();
		update.cardId = 500;
		update.defaultQuantity = 2;
		update.maxQuantity = 3;
		UpdateContext.UpdateData.Cards.add(update);
		ActivityController<DeckBuilderListActivity> list = openList();
		click(list.get(), R.id.dblistBtnCreate);
		list.pause();
		// Opens the activity that the list's create button started.
		DeckBuilderCardsActivity ed = (DeckBuilderCardsActivity) TestApp.follow(list.get());

		EditText name = (EditText) ed.findViewById(R.id.dbcardsTxtName);
		// Only the prefix is checked: "Deck ", today's date in the device's date format, then a
		// space.
		assertTrue(name.getText().toString().startsWith("Deck " + DateFormat.getDateFormat(ed).format(new Date()) + " "));
		TextView size = (TextView) ed.findViewById(R.id.dbcardsTxtDeckSize);
		// A new deck has no cards, and its size shows red because it is under the 60 minimum.
		assertEquals("0", size.getText().toString());
		assertEquals(Color.RED, size.getCurrentTextColor());
		HorizontalListView h = cards(ed);
		assertEquals("0", qty(h.getChildAt(0)));
		click(ed, R.id.dbcardsBtnSave);
		assertEquals("Your deck must have at least 60 cards.", ShadowToast.getTextOfLatestToast());
		// Reset on this empty deck applies the defaults at once, without a confirmation dialog,
		// unlike the filled deck in the fill test.
		click(ed, R.id.dbcardsBtnReset);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("80", size.getText().toString());
		h = cards(ed);
		assertEquals("1", qty(h.getChildAt(0)));
		assertNotNull(((ImageView) h.getChildAt(0).findViewById(R.id.dbcardsitemImage)).getDrawable());

		// Five right-to-left drags from x 780 to x 10 scroll the list to its end, so the last
		// child is the last card.
		for (int i = 0; i < 5; i++)
			touch(h, 780, 600, 400, 200, 10);
		View last = h.getChildAt(h.getChildCount() - 1);
		assertEquals("2", qty(last));
		// A tap 10 px inside the last row selects it: its background turns yellow and the detail
		// panel shows its quantity and maximum.
		touch(h, last.getLeft() + 10);
		assertEquals(Color.YELLOW, ((android.graphics.drawable.ColorDrawable) h.getChildAt(h.getChildCount() - 1).getBackground()).getColor());
		assertEquals("2|3", label(ed, R.id.dbcardsTxtCardQuantity) + "|" + label(ed, R.id.dbcardsTxtCardMaxQuantity));
		assertEquals(View.VISIBLE, ed.findViewById(R.id.dbcardsCardImage).getVisibility());
		// Add raises the selected card from 2 to its maximum of 3 and the deck from 80 to 81.
		click(ed, R.id.dbcardsBtnAdd);
		assertEquals("3", qty(cards(ed).getChildAt(h.getChildCount() - 1)));
		assertEquals("81", label(ed, R.id.dbcardsTxtDeckSize));

		// With a name and at least 60 cards the save goes through. The activity finishes, a new
		// decknew file is written, and that file becomes the deck in use in settings.
		name.setText("My deck");
		click(ed, R.id.dbcardsBtnSave);
		assertTrue(ed.isFinishing());
		String file = deckFiles().get(0);
		UserDeck saved = StorageHelper.LoadUserDeck(app, file);
		assertEquals("My deck", saved.getName());
		assertEquals(81, saved.getCardsQuantity());
		assertEquals(file, MCContext.settings.userDeckFileName);
		// Resuming reloads the list; the new deck is row 0 and is highlighted as the deck in use.
		list.resume();
		View row = row(list.get(), 0);
		assertEquals("My deck|81", text(row, R.id.dblistitemTxtName) + "|" + text(row, R.id.dblistitemTxtCount));
		assertTrue(highlighted(row));
	}

	// card 1 at 1, cards 2-10 and 16-17 at 0, card 18 at 1, the rest at default: 60 cards
	static final int[] SIXTY = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };

	@Test
	public void saveRefusesABlankNameThenADeckUnder60() throws Exception {
		// SIXTY gives exactly the 60-card minimum, so the size shows white.
		saveDeck("decknew_1.xml", "Alpha", 1000000000000L, SIXTY);
		DeckBuilderCardsActivity ed = edit("decknew_1.xml");
		TextView size = (TextView) ed.findViewById(R.id.dbcardsTxtDeckSize);
		assertEquals("60", size.getText().toString());
		assertEquals(Color.WHITE, size.getCurrentTextColor());
		// The first card is selected on opening; Remove takes it from 1 to 0, the deck to 59, and
		// the size turns red.
		click(ed, R.id.dbcardsBtnRemove);
		assertEquals("59", size.getText().toString());
		assertEquals(Color.RED, size.getCurrentTextColor());

		((EditText) ed.findViewById(R.id.dbcardsTxtName)).setText("  ");
		// A name of only spaces is refused, and this message comes before any size check.
		click(ed, R.id.dbcardsBtnSave);
		assertEquals("Insert a name for your deck.", ShadowToast.getTextOfLatestToast());
		((EditText) ed.findViewById(R.id.dbcardsTxtName)).setText("Beta");
		// With a name, the 59-card deck is still refused; the activity stays open and the file
		// keeps its 60 cards.
		click(ed, R.id.dbcardsBtnSave);
		assertEquals("Your deck must have at least 60 cards.", ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		assertEquals(60, StorageHelper.LoadUserDeck(app, "decknew_1.xml").getCardsQuantity());

		// Add puts the first card back to 1 for 60 in total, and save overwrites the same file
		// under the new name.
		click(ed, R.id.dbcardsBtnAdd);
		click(ed, R.id.dbcardsBtnSave);
		assertTrue(ed.isFinishing());
		assertEquals("Beta", StorageHelper.LoadUserDeck(app, "decknew_1.xml").getName());
	}

	@Test
	public void eachCardStaysWithin0AndItsMaximumInTheEditorAndTheDeal() throws Exception {
		// The first owned card is saved at 9, and an entry is added for a card that is not
		// unlocked. The editor clamps the first card to its maximum of 3 and counts neither the
		// excess nor the extra card: 77 by default, minus 1, plus 3, gives 79.
		UserDeck d = saveDeck("decknew_1.xml", "Alpha", 1000000000000L, 9);
		d.getCards().add(card(CardsHelper.CARD_SUMMON_ATK_4_4, 1));
		StorageHelper.SaveUserDeck(app, d);
		DeckBuilderCardsActivity ed = edit("decknew_1.xml");
		assertEquals("3|3|79", label(ed, R.id.dbcardsTxtCardQuantity) + "|" + label(ed, R.id.dbcardsTxtCardMaxQuantity) + "|" + label(ed, R.id.dbcardsTxtDeckSize));
		// Add at the maximum leaves the quantity at 3.
		click(ed, R.id.dbcardsBtnAdd);
		assertEquals("3", label(ed, R.id.dbcardsTxtCardQuantity));
		// Four removes: three take the card from 3 to 0 and the fourth leaves it at 0, so the deck
		// falls from 79 to 76.
		for (int i = 0; i < 4; i++)
			click(ed, R.id.dbcardsBtnRemove);
		assertEquals("0|76", label(ed, R.id.dbcardsTxtCardQuantity) + "|" + label(ed, R.id.dbcardsTxtDeckSize));
		assertEquals("0", qty(cards(ed).getChildAt(0)));

		// The deal reads the file as it was saved, not the unsaved editor, and applies the same
		// limits. It gives 79 cards, card index 1 three times, and the unowned card not at all.
		Stack<Integer> deal = CardsHelper.preparePlayerDeck(app, "decknew_1.xml");
		assertEquals(79, deal.size());
		assertEquals(3, Collections.frequency(deal, 1));
		assertFalse(deal.contains(CardsHelper.CARD_SUMMON_ATK_4_4));
	}

	@Test
	public void fillTopsUpTo60WithinMaximumsAndResetAsksThenRestoresDefaults() throws Exception {
		// Ten cards at 1 and the next 35 at 0; cards past the array keep their defaults.
		int[] ten = new int[45];
		Arrays.fill(ten, 0, 10, 1);
		saveDeck("decknew_1.xml", "Ten", 1000000000000L, ten);
		DeckBuilderCardsActivity ed = edit("decknew_1.xml");
		// Fill raises cards to their maximums until the deck reaches 60. Here the first ten go
		// from 1 to 3 (+20) and the eleventh from 0 to 1, so the deck held 39 before.
		click(ed, R.id.dbcardsBtnFill);
		assertEquals("60", label(ed, R.id.dbcardsTxtDeckSize));
		HorizontalListView h = cards(ed);
		for (int i = 0; i < 10; i++)
			assertEquals("3", qty(h.getChildAt(i)));
		assertEquals("1", qty(h.getChildAt(10)));

		// On this filled deck, reset asks first, and Cancel leaves the 60 cards as they are.
		click(ed, R.id.dbcardsBtnReset);
		answer(R.id.cdButtonCancel);
		assertEquals("60", label(ed, R.id.dbcardsTxtDeckSize));
		click(ed, R.id.dbcardsBtnReset);
		// OK restores every default: 77 cards, with the first card at 1.
		answer(R.id.cdButtonOk);
		assertEquals("77", label(ed, R.id.dbcardsTxtDeckSize));
		assertEquals("1", qty(cards(ed).getChildAt(0)));
		// Fill leaves a deck that already has 60 or more cards unchanged.
		click(ed, R.id.dbcardsBtnFill);
		assertEquals("77", label(ed, R.id.dbcardsTxtDeckSize));
	}
}
