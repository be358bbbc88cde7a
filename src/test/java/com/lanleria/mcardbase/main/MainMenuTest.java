/*
 * Runs the main menu and the screens it opens in Robolectric, checking started intents, dialogs,
 * toasts, saved settings and music players. Each test starts offline, unpaid, with settings
 * unloaded and music released. Robolectric's media player is given a length for each music track.
 * Every player created is recorded so that playing() can check the newest. A screen the menu opens
 * is read as the next started intent from the activity's shadow, and started by hand when the test
 * needs it.
 */
package com.lanleria.mcardbase.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.TestServer;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.controls.OkCancelDialog;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.game.CharSelectionActivity;
import com.lanleria.mcardbase.game.GameEndActivity;
import com.lanleria.mcardbase.multi.MPMainActivity;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

/** The main menu's jobs, started from the launcher or the menu and driven through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created during the test, in creation order, filled by the create listener
	 * set in reset.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void reset() {
		MCContext.isOnLine = false;
		MCContext.isPaidAppVersion = false;
		MCContext.settings = null;
		// Releasing here stops a player from an earlier test from counting as the current one.
		MusicManager.release();
		// Robolectric's MediaPlayer plays a resource only once told its length
		for (int track : new int[] { R.raw.music_menu, R.raw.music_level, R.raw.music_end })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + track),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		// players must be filled before any activity starts, because playing() reads its last
		// entry.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		// Cleared after each test as well, since the paid-edition test sets it.
		MCContext.isPaidAppVersion = false;
		MusicManager.release();
	}

	private MainActivity menu() throws Exception {
		return (MainActivity) TestApp.start(new Intent(app, MainActivity.class));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestApp.idle(Duration.ZERO);
	}

	/**
	 * Overload for views outside an activity's layout, such as dialog buttons.
	 */
	private static void click(View v) {
		v.performClick();
		TestApp.idle(Duration.ZERO);
	}

	/**
	 * Takes the next started intent off the shadow's queue, or null if nothing was started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Polls for up to 8 s, idling the looper every 20 ms, for work done off the main thread such
	 * as the splash's online check; fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			TestApp.idle(Duration.ZERO);
			if (done.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	/**
	 * The resource id the shown drawable was created from, to compare with R.drawable ids.
	 */
	private static int picture(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Asserts that the newest player uses the expected track, has started and loops, then returns
	 * it.
	 */
	private MediaPlayer playing(int track) {
		MediaPlayer p = players.get(players.size() - 1);
		ShadowMediaPlayer s = Shadow.extract(p);
		assertEquals(track, s.getSourceResId());
		assertEquals(State.STARTED, s.getState());
		assertTrue(p.isLooping());
		return p;
	}

	private static State state(MediaPlayer p) {
		return ((ShadowMediaPlayer) Shadow.extract(p)).getState();
	}

	@Test
	public void splashChecksOnlineAtTheSetAddress() throws Exception {
		// With no TestServer open, the check fails and a toast at the top says the app is offline.
		Activity offline = TestApp.launch(null);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertFalse(MCContext.isOnLine);
		assertEquals(app.getString(R.string.main_offline_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());

		try (TestServer server = new TestServer()) {
			// With TestServer open, the check succeeds and no second toast is shown.
			Activity online = TestApp.launch(null);
			waitFor(() -> MCContext.isOnLine);
			assertEquals(1, ShadowToast.shownToastCount());

			// no network at all: offline at once, without trying the address
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			// Without a network the splash decides offline at once, so the second toast can be
			// asserted with no waitFor.
			Activity noNetwork = TestApp.launch(null);
			assertFalse(MCContext.isOnLine);
			assertEquals(2, ShadowToast.shownToastCount());
			// Each splash finishes once its check is done.
			waitFor(() -> offline.isFinishing() && online.isFinishing() && noNetwork.isFinishing());
		}
	}

	@Test
	public void soundButtonAndMusicAcrossScreens() throws Exception {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		MediaPlayer first = playing(R.raw.music_menu);
		ImageView button = main.findViewById(R.id.mainBtnToggleSound);

		// One button turns both music and sound off, saves that, changes the icon and ends the
		// player; a pause and resume then starts no new player.
		click(main, R.id.mainBtnToggleSound);
		assertFalse(MCContext.settings.isMusicOn || MCContext.settings.isSoundOn);
		GameSettings saved = GameSettings.load(main);
		assertFalse(saved.isMusicOn || saved.isSoundOn);
		assertEquals(R.drawable.soundmusic_off, picture(button));
		assertEquals(State.END, state(first));
		mc.pause().resume();
		assertEquals(1, players.size());

		// Turning sound back on saves both flags and creates a new menu player.
		click(main, R.id.mainBtnToggleSound);
		saved = GameSettings.load(main);
		assertTrue(MCContext.settings.isSoundOn && saved.isMusicOn && saved.isSoundOn);
		assertEquals(R.drawable.soundmusic_on, picture(button));
		MediaPlayer menuMusic = playing(R.raw.music_menu);

		// on to the credits: the same track goes on playing
		click(main, R.id.mainBtnInfo);
		// The menu pauses before the credits start, yet its track keeps playing, and the credits
		// reuse that same player.
		mc.pause();
		assertEquals(State.STARTED, state(menuMusic));
		ActivityController<CreditsActivity> cc = Robolectric.buildActivity(CreditsActivity.class, next(main)).setup();
		assertEquals(menuMusic, playing(R.raw.music_menu));
		// the app leaves the screen, then comes back
		cc.pause();
		assertEquals(State.PAUSED, state(menuMusic));
		cc.resume();
		assertEquals(menuMusic, playing(R.raw.music_menu));

		// a level, then the result screen
		MusicManager.start(cc.get(), 1);
		assertEquals(State.END, state(menuMusic));
		MediaPlayer level = playing(R.raw.music_level);
		cc.pause();
		TestApp.start(new Intent(app, GameEndActivity.class));
		assertEquals(State.END, state(level));
		playing(R.raw.music_end);
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		MainActivity main = menu();
		// Back shows an OK/Cancel dialog: Cancel closes it and the menu stays, OK finishes the
		// menu.
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OkCancelDialog && dialog.isShowing());
		click(dialog.findViewById(R.id.cdButtonCancel));
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.cdButtonOk));
		assertTrue(main.isFinishing());
	}

	@Test
	public void helpPagesAndTutorialBeforeFirstGame() throws Exception {
		MainActivity main = menu();
		click(main, R.id.mainBtnHelp);
		Activity help = TestApp.follow(main);
		// Opening help logs the event under the EVENT tag.
		assertTrue(ShadowLog.getLogsForTag("EVENT").stream().anyMatch(l -> l.msg.equals("event_help")));
		ImageView image = help.findViewById(R.id.help1MainImage);
		// Five pages in order; Continue on the last one finishes help without opening anything.
		for (int page : new int[] { R.drawable.help0, R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4 }) {
			assertEquals(page, picture(image));
			assertFalse(help.isFinishing());
			click(help, R.id.help1BtnContinue);
		}
		assertTrue(help.isFinishing());
		assertNull(next(help));

		// The first single-player start shows help as a tutorial, where back is ignored. After
		// five Continues it goes on to character selection.
		click(main, R.id.mainSinglePlayer);
		Intent tutorial = next(main);
		assertEquals(HelpActivity.class.getName(), tutorial.getComponent().getClassName());
		help = TestApp.start(tutorial);
		help.onBackPressed();
		assertFalse(help.isFinishing());
		for (int i = 0; i < 5; i++)
			click(help, R.id.help1BtnContinue);
		assertEquals(CharSelectionActivity.class.getName(), next(help).getComponent().getClassName());
		assertTrue(help.isFinishing());

		// the tutorial shows once
		click(main, R.id.mainSinglePlayer);
		assertEquals(CharSelectionActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void creditsShowTermsAndLinks() throws Exception {
		MainActivity main = menu();
		click(main, R.id.mainBtnInfo);
		Activity credits = TestApp.follow(main);
		assertEquals(CreditsActivity.class, credits.getClass());

		click(credits, R.id.creditsTos);
		AlertDialog tos = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tos.isShowing());
		// The terms dialog shows the raw eula text, read from the source tree to compare.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/eula.txt")), StandardCharsets.UTF_8),
				shadowOf(tos).getMessage().toString());

		Set<String> links = new HashSet<>();
		// Each link opens a view intent with an http address, and the three addresses differ.
		for (int id : new int[] { R.id.creditsWww, R.id.creditsTwitter, R.id.creditsFacebook }) {
			click(credits, id);
			Intent view = next(credits);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http", view.getData().getScheme());
			links.add(view.getDataString());
		}
		assertEquals(3, links.size());
	}

	@Test
	public void rateShareFacebookAndUnleashed() throws Exception {
		MainActivity main = menu();
		click(main, R.id.mainBtnRate);
		// Rate opens this app's store page.
		assertEquals("market://details?id=" + MCContext.packageName, next(main).getDataString());

		click(main, R.id.mainBtnShare);
		Intent chooser = next(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

		click(main, R.id.mainBtnFacebook);
		Intent facebook = next(main);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http", facebook.getData().getScheme());

		// Unleashed opens a store page for a different package.
		click(main, R.id.mainUnleashed);
		Uri store = next(main).getData();
		assertEquals("market", store.getScheme());
		assertNotEquals(MCContext.packageName, store.getQueryParameter("id"));

		// no app to open the link: the player is told, the menu stays
		shadowOf(app).checkActivities(true);
		// With activity checks on, an intent no app can handle is not started; a toast tells the
		// player and the menu stays open.
		click(main, R.id.mainBtnRate);
		assertNull(next(main));
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void highScoresListScoresSubmittedHere() throws Exception {
		// Online, the score goes through the submission overlay and the high-scores intent has no
		// leaderboard extra.
		MCContext.isOnLine = true;
		MainActivity main = menu();
		MCContext.settings.currentGameScore.gameScore = 750;
		Activity end = TestApp.start(new Intent(app, GameEndActivity.class));
		click(end, R.id.gameendSubmitScore);
		assertEquals(ShowResultOverlayActivity.class.getName(), next(end).getComponent().getClassName());

		click(main, R.id.mainHighScores);
		Intent online = next(main);
		assertFalse(online.hasExtra("leaderboard"));
		String board = TestApp.texts(TestApp.start(online).getWindow().getDecorView());
		assertTrue(board, board.startsWith("High scores\n1.  750\n"));

		// Offline, the intent carries leaderboard 3 and shows local scores; both boards list the
		// 750 submitted above first.
		MCContext.isOnLine = false;
		click(main, R.id.mainHighScores);
		Intent local = next(main);
		assertEquals(3, local.getIntExtra("leaderboard", 0));
		board = TestApp.texts(TestApp.start(local).getWindow().getDecorView());
		assertTrue(board, board.startsWith("Local high scores\n1.  750\n"));
	}

	@Test
	public void paidEditionWithoutLicenceIsRefused() throws Exception {
		// A paid edition with no licence hides Unleashed and shows the unlicensed dialog, which
		// ignores back.
		MCContext.isPaidAppVersion = true;
		MainActivity main = menu();
		assertEquals(View.GONE, main.findViewById(R.id.mainUnleashed).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// The positive button opens this app's store page.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("market://details?id=" + MCContext.packageName, next(main).getDataString());

		main = menu();
		// The negative button finishes the menu, and the licence stays false both in memory and in
		// storage.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(main.isFinishing());
		assertFalse(MCContext.settings.isLicenseOk || GameSettings.load(main).isLicenseOk);
	}

	@Test
	public void pushNotificationOpensMultiplayer() throws Exception {
		// A launch from a push notification goes from the splash to the menu, which then starts
		// multiplayer.
		Activity splash = TestApp.launch(new Intent().putExtra("navfrom", "push"));
		waitFor(splash::isFinishing);
		Activity main = TestApp.follow(splash);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(MPMainActivity.class.getName(), next(main).getComponent().getClassName());
	}
}
