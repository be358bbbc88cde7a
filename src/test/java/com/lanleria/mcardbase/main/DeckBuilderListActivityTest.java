/*
 * Covers the deck list screen and holds the fixtures the other deck tests import statically. These
 * reset global state, write deck files straight through StorageHelper, choose the deck in use in
 * settings and read list rows. Tests write deck files before the list opens. After a change on
 * disk they pause and resume the controller so the list loads the files again. Deck files are
 * found by the "decknew" prefix of their names, which is how deckFiles checks what saves and
 * deletes left on disk.
 */
package com.lanleria.mcardbase.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.SerializeHelper;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.domain.deck.UserDeckCard;
import com.lanleria.mcardbase.engine.CardsHelper;
import com.lanleria.mcardbase.updates.UpdateContext;

/** Deck list: the list, choosing the deck in use, edit and delete; the list's order; stale deck files. */
@RunWith(RobolectricTestRunner.class)
public class DeckBuilderListActivityTest {

	static Context app;

	@Before
	public void reset() {
		clean();
	}

	/**
	 * Resets the static state the activities read: settings go to null so they load again, and the
	 * paid flag, unlocked cards and update data are cleared. Every deck test class calls this
	 * before each test.
	 */
	static void clean() {
		app = RuntimeEnvironment.getApplication();
		MCContext.settings = null;
		MCContext.isPaidAppVersion = false;
		MCAchievements.unlockedCards = new ArrayList<Integer>();
		UpdateContext.UpdateData = null;
	}

	/** Writes a deck file: every owned card at the given quantity (in getAllAvailableCards order), the rest at default. */
	static UserDeck saveDeck(String file, String name, long created, int... quantities) throws Exception {
		UserDeck d = new UserDeck();
		d.setFileName(file);
		d.setName(name);
		d.setCreationDate(new Date(created));
		// Quantities match cards by their position in getAllAvailableCards, and cards beyond the
		// array keep their defaults. For example, a single 0 zeroes only the first card and gives
		// 76 cards instead of the default 77.
		List<Integer> all = CardsHelper.getAllAvailableCards();
		for (int i = 0; i < all.size(); i++)
			d.getCards().add(card(all.get(i), i < quantities.length ? quantities[i] : CardsHelper.getCardDefaultQuantity(all.get(i))));
		// The total is summed from the entries as written, so a quantity above a card's maximum
		// counts in full.
		for (UserDeckCard c : d.getCards())
			d.setCardsQuantity(d.getCardsQuantity() + c.getCardQuantity());
		StorageHelper.SaveUserDeck(app, d);
		return d;
	}

	/**
	 * One deck entry whose maximum comes from CardsHelper for that card; the quantity is not
	 * checked against that maximum.
	 */
	static UserDeckCard card(int index, int quantity) {
		UserDeckCard c = new UserDeckCard();
		c.setCardIndex(index);
		c.setCardQuantity(quantity);
		c.setCardMaxQuantity(CardsHelper.getCardMaxQuantity(index));
		return c;
	}

	/**
	 * Loads settings through a throwaway activity and sets the deck in use only in memory; job4
	 * calls saveUserDeck to store it.
	 */
	static void useDeck(String file) {
		MCContext.settings = GameSettings.load(Robolectric.buildActivity(Activity.class).get());
		MCContext.settings.userDeckFileName = file;
	}

	static List<String> deckFiles() {
		List<String> l = new ArrayList<String>();
		for (String f : app.fileList())
			if (f.startsWith("decknew"))
				l.add(f);
		return l;
	}

	/**
	 * Takes the list through create, start, resume and visible, then idles so its load has
	 * finished before rows are read.
	 */
	static ActivityController<DeckBuilderListActivity> openList() {
		ActivityController<DeckBuilderListActivity> c = Robolectric.buildActivity(DeckBuilderListActivity.class).setup();
		TestApp.idle(Duration.ZERO);
		return c;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static View row(Activity a, int i) {
		TestApp.idle(Duration.ZERO);
		return ((ListView) a.findViewById(R.id.dblistDataList)).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Counts a row as highlighted only when the marker image is visible and the name is yellow.
	 */
	static boolean highlighted(View row) {
		return row.findViewById(R.id.dblistitemSelImage).getVisibility() == View.VISIBLE
				&& ((TextView) row.findViewById(R.id.dblistitemTxtName)).getCurrentTextColor() == Color.YELLOW;
	}

	static void tapRow(Activity a, int i) {
		ListView l = (ListView) a.findViewById(R.id.dblistDataList);
		// The row's position is passed as both the position and the id.
		l.performItemClick(row(a, i), i, i);
		TestApp.idle(Duration.ZERO);
	}

	@Test
	public void job1_deckListShowsDecksAndATapChoosesTheDeckInUse() throws Exception {
		Activity main = TestApp.start(new Intent(app, MainActivity.class));
		main.findViewById(R.id.mainCustomise).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The list is built from the intent the menu started and only created, so the wait panel
		// shows before any loading.
		ActivityController<DeckBuilderListActivity> c = Robolectric.buildActivity(DeckBuilderListActivity.class, open).create();
		DeckBuilderListActivity list = c.get();
		assertTrue(shown(list, R.id.dblistWaitPanel));
		// With no deck files, the no-data panel is the only one shown.
		c.start().resume().visible();
		assertTrue(shown(list, R.id.dblistNoDataPanel));
		assertFalse(shown(list, R.id.dblistWaitPanel) || shown(list, R.id.dblistDataPanel));

		UserDeck a = saveDeck("decknew_1.xml", "Alpha", 1000000000000L);
		// Beta is newer, so it is row 0, and its first card is at 0, giving 76 cards against
		// Alpha's 77.
		saveDeck("decknew_2.xml", "Beta", 1300000000000L, 0);
		// The menu has already loaded the settings, so this marks Alpha as the deck in use.
		MCContext.settings.userDeckFileName = "decknew_1.xml";
		c.pause().resume();
		assertTrue(shown(list, R.id.dblistDataPanel));
		View alpha = row(list, 1);
		String date = DateFormat.getDateFormat(list).format(a.getCreationDate()) + " " + DateFormat.getTimeFormat(list).format(a.getCreationDate());
		assertEquals("Alpha|77|" + date, text(alpha, R.id.dblistitemTxtName) + "|" + text(alpha, R.id.dblistitemTxtCount) + "|" + text(alpha, R.id.dblistitemTxtDate));
		assertEquals("76", text(row(list, 0), R.id.dblistitemTxtCount));
		assertTrue(highlighted(alpha));
		assertFalse(highlighted(row(list, 0)));

		// Tapping a deck that is not in use makes it the deck in use and stores that; tapping it
		// again clears the choice to null.
		tapRow(list, 0);
		assertEquals("decknew_2.xml", GameSettings.load(list).userDeckFileName);
		assertTrue(highlighted(row(list, 0)));
		assertFalse(highlighted(row(list, 1)));
		tapRow(list, 0);
		assertNull(GameSettings.load(list).userDeckFileName);
		assertFalse(highlighted(row(list, 0)) || highlighted(row(list, 1)));

		// The create button opens the editor with no file name extra, which means a new deck.
		list.findViewById(R.id.dblistBtnCreate).performClick();
		Intent create = shadowOf(list).getNextStartedActivity();
		assertEquals(DeckBuilderCardsActivity.class.getName(), create.getComponent().getClassName());
		assertFalse(create.hasExtra(DeckBuilderCardsActivity.EXTRA_EDIT_FILENAME));
	}

	@Test
	public void job3_editOpensTheDeckAndSaveOverwritesIt() throws Exception {
		saveDeck("decknew_1.xml", "Alpha", 1000000000000L, 3);
		// The deck in use is another file, so saving this deck must leave that setting unchanged.
		useDeck("decknew_2.xml");
		ActivityController<DeckBuilderListActivity> c = openList();
		row(c.get(), 0).findViewById(R.id.dblistitemBtnEdit).performClick();
		DeckBuilderCardsActivity editor = (DeckBuilderCardsActivity) TestApp.follow(c.get());
		assertEquals("Alpha", ((TextView) editor.findViewById(R.id.dbcardsTxtName)).getText().toString());
		assertEquals("3", DeckBuilderCardsActivityTest.label(editor, R.id.dbcardsTxtCardQuantity));
		assertEquals("79", DeckBuilderCardsActivityTest.label(editor, R.id.dbcardsTxtDeckSize));

		// Remove takes the first card from 3 to 2 and the deck from 79 to 78. Save overwrites
		// decknew_1.xml in place, adds no file and keeps the creation date.
		DeckBuilderCardsActivityTest.click(editor, R.id.dbcardsBtnRemove);
		DeckBuilderCardsActivityTest.click(editor, R.id.dbcardsBtnSave);
		assertTrue(editor.isFinishing());
		assertEquals(Arrays.asList("decknew_1.xml"), deckFiles());
		UserDeck saved = StorageHelper.LoadUserDeck(app, "decknew_1.xml");
		assertEquals("Alpha", saved.getName());
		assertEquals(2, saved.getCards().get(0).getCardQuantity());
		assertEquals(78, saved.getCardsQuantity());
		assertEquals(new Date(1000000000000L), saved.getCreationDate());
		assertEquals("decknew_2.xml", MCContext.settings.userDeckFileName);
		c.pause().resume();
		assertEquals("78", text(row(c.get(), 0), R.id.dblistitemTxtCount));
	}

	@Test
	public void job4_deleteAsksThenRemovesTheDeckAndDropsItAsTheDeckInUse() throws Exception {
		saveDeck("decknew_1.xml", "Alpha", 1000000000000L);
		saveDeck("decknew_2.xml", "Beta", 1300000000000L);
		useDeck("decknew_1.xml");
		// Stores the choice, so the asserts below can read it back from storage as well as memory.
		MCContext.settings.saveUserDeck(Robolectric.buildActivity(Activity.class).get());
		DeckBuilderListActivity list = openList().get();

		// Row 1 is Alpha, the older deck; Cancel keeps both files.
		row(list, 1).findViewById(R.id.dblistitemBtnDelete).performClick();
		answer(R.id.cdButtonCancel);
		assertEquals(2, deckFiles().size());

		// Row 0 is Beta, which is not in use, so deleting it leaves the setting on Alpha.
		row(list, 0).findViewById(R.id.dblistitemBtnDelete).performClick();
		answer(R.id.cdButtonOk);
		assertEquals(Arrays.asList("decknew_1.xml"), deckFiles());
		assertEquals("decknew_1.xml", GameSettings.load(list).userDeckFileName);
		assertEquals("Alpha", text(row(list, 0), R.id.dblistitemTxtName));

		// Deleting the deck in use clears the setting in memory and in storage, and the no-data
		// panel shows.
		row(list, 0).findViewById(R.id.dblistitemBtnDelete).performClick();
		answer(R.id.cdButtonOk);
		assertTrue(deckFiles().isEmpty());
		assertNull(MCContext.settings.userDeckFileName);
		assertNull(GameSettings.load(list).userDeckFileName);
		assertTrue(shown(list, R.id.dblistNoDataPanel));
	}

	/**
	 * Idles so the dialog is up, asserts that it is showing, clicks the button by id, then idles
	 * again so the dialog's result takes effect.
	 */
	static void answer(int buttonId) {
		TestApp.idle(Duration.ZERO);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(buttonId).performClick();
		TestApp.idle(Duration.ZERO);
	}

	@Test
	public void deckListIsNewestFirst() throws Exception {
		// File numbers differ from the expected order, so the list must sort by creation date,
		// newest first.
		saveDeck("decknew_1.xml", "Middle", 1200000000000L);
		saveDeck("decknew_2.xml", "Oldest", 1100000000000L);
		saveDeck("decknew_3.xml", "Newest", 1300000000000L);
		DeckBuilderListActivity list = openList().get();
		String[] names = new String[3];
		for (int i = 0; i < 3; i++)
			names[i] = text(row(list, i), R.id.dblistitemTxtName);
		assertArrayEquals(new String[] { "Newest", "Middle", "Oldest" }, names);
	}

	/** The deck's bytes as an older build of UserDeck wrote them: same class, other serialVersionUID. */
	static void saveStaleDeck(String file) throws Exception {
		UserDeck d = new UserDeck();
		d.setFileName(file);
		// Serialises a deck, then finds each 8-byte run equal to the class's serialVersionUID,
		// written big-endian as Java serialization stores it. Flipping the lowest bit of each run
		// means reading the bytes back fails on a version mismatch.
		byte[] b = SerializeHelper.serializeObject(d);
		java.io.ObjectStreamClass osc = java.io.ObjectStreamClass.lookup(UserDeck.class);
		byte[] uid = java.nio.ByteBuffer.allocate(8).putLong(osc.getSerialVersionUID()).array();
		// Every match is changed; the bound i + 8 <= length keeps each copied range inside the
		// array.
		for (int i = 0; i + 8 <= b.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(b, i, i + 8), uid))
				b[i + 7] ^= 1;
		try (FileOutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(b);
		}
	}

	@Test
	public void staleDeckFilesAreDeletedFromTheList() throws Exception {
		// The stale file is left out of the list and deleted from storage, so only the readable
		// deck remains.
		saveStaleDeck("decknew_old.xml");
		saveDeck("decknew_1.xml", "Alpha", 1000000000000L);
		DeckBuilderListActivity list = openList().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.dblistDataList)).getCount());
		assertEquals(Arrays.asList("decknew_1.xml"), deckFiles());
	}
}
