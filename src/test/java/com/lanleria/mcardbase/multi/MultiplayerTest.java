/*
 * Walks through each multiplayer feature, starting from the main menu's Multiplayer button:
 * registering and renaming, choosing the game length, hero and private key, waiting for and
 * playing a match, giving up, games history and high scores, and push notifications. Each test
 * starts its own TestServer in the inherited server field and uses get to act for other devices,
 * so the server already holds players, games and moves when the app asks for them. Screens are
 * chained with the MPTestBase helpers, and results are checked through view text, drawable
 * resource ids, toasts and MPContext fields.
 */
package com.lanleria.mcardbase.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.TestServer;
import com.lanleria.mcardbase.engine.GameEngine.Statuses;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.entity.InfoMessagesStorage;

/** The multiplayer jobs against the stand-in server, one test each, driven from the main menu's Multiplayer button. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest extends MPTestBase {

	@Test
	public void signInRegistersAndShowsThePlayer() throws Exception {
		try (TestServer s = server = new TestServer("--no-update")) {
			// Another player with a waiting game and a push registration, set up beforehand, gives
			// the lobby counts that the app shows after registering.
			String alice = get("createplayer.php?d=other&n=Alice&t=AND.9");
			get("joingame.php?p=" + alice + "&v=1.0&h=0&d=40&l=11&e=0");
			get("registerpush.php?p=" + alice + "&c=reg1");
			MPMainActivity m = signIn(null);
			until("register panel", () -> shown(m, R.id.mpmainRegisterPanel), 5000);
			// The register panel suggests a default name: Player followed by six digits.
			assertTrue(text(m, R.id.mpmainTxtEditName).matches("Player\\d{6}"));
			((EditText) m.findViewById(R.id.mpmainTxtEditName)).setText("alice ");
			click(m, R.id.mpmainBtnRegister);
			until("taken name", () -> toast("This player name already exists, please choose another name."), 5000);
			assertTrue(shown(m, R.id.mpmainRegisterPanel));

			((EditText) m.findViewById(R.id.mpmainTxtEditName)).setText("Bob");
			click(m, R.id.mpmainBtnRegister);
			until("player panel", () -> shown(m, R.id.mpmainPlayerPanel), 5000);
			assertEquals("Bob", text(m, R.id.mpmainTxtWelcome));
			// The counts reflect the other player's waiting game created above.
			assertEquals("0/1/0", text(m, R.id.mpmainOpenValue));
			assertEquals("1", text(m, R.id.mpmainWaitingValue));
			assertTrue(m.findViewById(R.id.mpmainBtnJoinGame).isEnabled());
			// The server's info message arrives after the player panel, so it is polled, and it is
			// also kept in InfoMessagesStorage.
			until("server message", () -> text(m, R.id.mpmainNotificationValue).equals("Welcome to the stand-in server"), 5000);
			assertEquals("Welcome to the stand-in server", InfoMessagesStorage.getLastMessage(m).MessageText);
		}
	}

	@Test
	public void changeName() throws Exception {
		try (TestServer s = server = new TestServer("--no-update")) {
			get("createplayer.php?d=other&n=Ivy&t=AND.9");
			MPMainActivity m = signIn("Hal");
			click(m, R.id.mpmainBtnChangeName);
			answer("Ivy");
			until("taken name", () -> toast("This player name already exists, please choose another name."), 5000);
			// A refused rename leaves the shown name unchanged.
			assertEquals("Hal", text(m, R.id.mpmainTxtWelcome));

			click(m, R.id.mpmainBtnChangeName);
			answer("Hank");
			until("name changed", () -> toast("Name updated."), 5000);
			assertTrue(shown(m, R.id.mpmainPlayerPanel));
			assertEquals("Hank", text(m, R.id.mpmainTxtWelcome));
		}
	}

	@Test
	public void joinAGame() throws Exception {
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "999")) {
			MPMainActivity m = signIn("Jo");
			click(m, R.id.mpmainBtnJoinGame);
			click(ShadowDialog.getLatestDialog(), R.id.mpwdButtonContinue);
			// Picks the medium length; this player has not seen the warning, so Continue comes
			// first.
			click(ShadowDialog.getLatestDialog(), R.id.mpglButtonMedium);
			Activity cs = TestApp.follow(m);
			assertTrue(shown(cs, R.id.charselPrivateGamePanel));
			click(cs, R.id.charselCreatePrivate);
			// A key can be set and then cancelled, which shows Create again, before a hero is
			// chosen.
			answer(" our key ");
			assertTrue(shown(cs, R.id.charselCancelPrivate));
			click(cs, R.id.charselCancelPrivate);
			assertTrue(shown(cs, R.id.charselCreatePrivate));
			click(cs, R.id.charselCreatePrivate);
			answer("our key");
			click(cs, R.id.charselPlayer2);
			Activity w = next(cs, 5000);
			assertEquals(MPWaitActivity.class, w.getClass());
			// The medium length and the Player2 button give hero level 11 and hero index 2.
			assertEquals(11, MPContext.MyHeroLevel);
			assertEquals(2, MPContext.MyHeroIndex);
			assertEquals("our key", MPContext.MyPrivateKey);
			// a device joining with the same length but no key is not paired with this one
			String kim = get("createplayer.php?d=other&n=Kim&t=AND.9");
			// A device joining with the same length parameters but no key gets a different game
			// id.
			assertFalse(get("joingame.php?v=1.0&h=0&d=40&l=11&e=0&p=" + kim).equals(MPContext.GameId));
			leave(w);

			// the warning shows once
			click(m, R.id.mpmainBtnJoinGame);
			assertTrue(ShadowDialog.getLatestDialog() instanceof MPGameLengthDialog);
		}
	}

	@Test
	public void waitForTheOpponent() throws Exception {
		// A bot wait of 0 seats the server's opponent at once.
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "0")) {
			Activity w = join(signIn("Fay"), null);
			until("game ready", () -> text(w, R.id.mpwaitInfoLabel).equals("Game Ready... Starting in"), 8000);
			assertEquals("Fay", text(w, R.id.mpwaitPlayer1Value));
			assertEquals("Robot", text(w, R.id.mpwaitPlayer2Value));
			assertEquals(R.drawable.android_icon, image(w, R.id.mpwaitDevice1Image));
			// The server's own opponent shows the unknown-device icon.
			assertEquals(R.drawable.unknown_icon, image(w, R.id.mpwaitDevice2Image));
			// The countdown reaches 2 before the match opens within the next few seconds.
			until("countdown", () -> text(w, R.id.mpwaitInfoValue).equals("2"), 3000);
			assertEquals(MPGameActivity.class, next(w, 4000).getClass());
			assertEquals(1, MPContext.MyPlayerIndex);
		}
	}

	@Test
	public void playAMatchAndSurrender() throws Exception {
		// A bot move delay of 0 makes the server's opponent answer each move at once.
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "0", "--bot-move-delay", "0")) {
			MPMainActivity m = signIn("Gil");
			MPGameActivity g = match(join(m, null));
			// no tap: the 8-second auto-play sends the first move, then the server's opponent answers
			frames(g, "our move sent", () -> my(Statuses.CpuPlayingCard, Statuses.CpuDiscardingCard), 25000);
			frames(g, "the opponent's move replayed", () -> my(Statuses.PlayerPlayTurn, Statuses.PlayerDiscardTurn), 25000);
			// The server's record of the opponent's move from seat 1's side matches the move reply
			// format, ending in p or d.
			assertTrue(get("checkgame_move.php?g=" + MPContext.GameId + "&p=1").matches("[0-4]_\\d+_2_[pd]"));

			g.onBackPressed();
			// Give up is chosen from the game menu and then confirmed in the dialog.
			shadowOf(g).clickMenuItem(R.id.mpgamemenuGiveup);
			click(ShadowDialog.getLatestDialog(), R.id.cdButtonOk);
			Activity end = endScreen(g);
			assertEquals("Game Lost!", text(end, R.id.mpendgameTitleLabel));
			assertEquals("Gil", text(end, R.id.mpendgamePlayer1Value));
			assertEquals("0/1", text(end, R.id.mpendgameStats1Value));
			assertEquals("Robot", text(end, R.id.mpendgamePlayer2Value));
			assertEquals("1/0", text(end, R.id.mpendgameStats2Value));
			// The winner's score of 10 matches the +10 that a won game adds in the history test.
			assertEquals("10", text(end, R.id.mpendgameScore2Value));
			assertEquals(R.drawable.android_icon, image(end, R.id.mpendgameDevice1Image));
			assertEquals("No achievements unlocked.", text(end, R.id.mpendgameAchievements));

			click(end, R.id.mpendgameBtnExit);
			assertTrue(end.isFinishing());
			// Resuming the main screen clears the counters to -/-/- until the fresh sign-in fills
			// them again.
			mainCtl.pause().resume();
			assertEquals("-/-/-", text(m, R.id.mpmainOpenValue));
			until("signed in again", () -> shown(m, R.id.mpmainPlayerPanel) && text(m, R.id.mpmainOpenValue).equals("0/0/0"), 5000);
		}
	}

	@Test
	public void highScoresAndHistory() throws Exception {
		try (TestServer s = server = new TestServer("--no-update")) {
			MPMainActivity m = signIn("Lou");
			click(m, R.id.mpmainBtnGamesHistory);
			Activity h = TestApp.follow(m);
			until("no games yet", () -> shown(h, R.id.mpghNoDataPanel), 5000);

			// Mia (player 1, WP) plays Lou twice: she gives up after a card, the other game ends with no card played
			String mia = get("createplayer.php?d=other&n=Mia&t=WP.8"), join = "&v=1.0&h=2&d=40&l=7&e=0";
			String g1 = get("joingame.php?p=" + mia + join);
			get("joingame.php?p=" + MPContext.MyPlayerId + join);
			get("sendmove.php?d=" + mia + "&p=1&i=0&t=3&m=p&g=" + g1);
			get("sendgiveup.php?p=1&g=" + g1);
			String g2 = get("joingame.php?p=" + mia + join);
			get("joingame.php?p=" + MPContext.MyPlayerId + join);
			get("cancelgame.php?g=" + g2);
			click(m, R.id.mpmainBtnGamesHistory);
			Activity h2 = TestApp.follow(m);
			until("games", () -> shown(h2, R.id.mpghDataPanel), 5000);
			ListView list = h2.findViewById(R.id.mpghDataList);
			// Two games, newest first: row 0 is the cancelled draw and row 1 the earlier win.
			assertEquals(2, list.getAdapter().getCount());
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("WON\n+10", text(row, R.id.mpghResultListValue));
			assertEquals("Mia", text(row, R.id.mpghPlayerName1ListValue));
			assertEquals("Lou", text(row, R.id.mpghPlayerName2ListValue));
			assertEquals(R.drawable.wp_icon, image(row, R.id.mpghDevice1ListImage));
			assertEquals(R.drawable.player2_icon, image(row, R.id.mpghHero1ListImage));
			assertEquals("DRAW", text(list.getAdapter().getView(0, null, list), R.id.mpghResultListValue));

			click(m, R.id.mpmainBtnHighScores);
			Activity hs = TestApp.follow(m);
			until("scores", () -> shown(hs, R.id.mphsDataPanel), 5000);
			// One win worth 10 puts the app's player first in the high score table.
			assertEquals("1", text(hs, R.id.mphsRankValue));
			assertEquals("Lou", text(hs, R.id.mphsPlayerNameValue));
			assertEquals("10", text(hs, R.id.mphsScoreValue));
			ListView table = hs.findViewById(R.id.mphsDataList);
			assertEquals(3, table.getAdapter().getCount());
			assertEquals("Mia", text(table.getAdapter().getView(1, null, table), R.id.mphsPlayerNameListValue));
		}
	}

	@Test
	public void pushNotifications() throws Exception {
		try (TestServer s = server = new TestServer("--no-update")) {
			MPMainActivity m = signIn("Ned");
			click(m, R.id.mpmainBtnFindGame);
			Dialog d = ShadowDialog.getLatestDialog();
			// The notification dialog states the 30-minute limit before confirming.
			assertEquals("After 30 minutes, you'll stop receiving notifications.", text(d, R.id.mpndLabelInfo));
			click(d, R.id.mpndButtonConfirm);
			// Registration runs in the push service, so each poll drains queued service starts;
			// confirming also finishes the main screen.
			until("registered", () -> {
				runPushService();
				return m.isFinishing();
			}, 10000);
			assertTrue(toast("Success! You will receive a notification when a new game is created."));
			assertTrue(GCMRegistrar.isRegisteredOnServer(app()));
			// After the split on underscores, field 8 of the login reply reads 1 once the device
			// is registered for pushes.
			assertEquals("1", get("gamelogin.php?a=1.0&u=0&d=" + MPContext.DeviceId).split("_")[8]);

			// Feeds a push message to the library's receiver as if one had arrived, then runs the
			// service it starts.
			new GCMBroadcastReceiver().onReceive(app(), new Intent("com.google.android.c2dm.intent.RECEIVE")
					.putExtra("ticker", "New game").putExtra("title", "Summoner Call").putExtra("message", "Olga is waiting"));
			runPushService();
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			until("notification", () -> shadowOf(nm).size() == 1, 5000);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("New game", n.tickerText.toString());
			// The notification's intent opens the splash screen, which leads to the main menu and
			// then to the multiplayer main screen.
			Activity splash = TestApp.start(shadowOf(n.contentIntent).getSavedIntent());
			Activity menu = next(splash, 6000);
			assertEquals(MPMainActivity.class, next(menu, 2000).getClass());
			// Running the queued service work after this path leaves the device unregistered both
			// locally and on the server.
			runPushService();
			assertFalse(GCMRegistrar.isRegistered(app()));
			assertFalse(GCMRegistrar.isRegisteredOnServer(app()));
		}
	}
}
