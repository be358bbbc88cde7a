/*
 * Checks the rules that the multiplayer client and TestServer agree on: how each parser maps reply
 * strings to result flags and messages, how sign-in failures reach the error panel, the daily game
 * limit, refused notifications, the wait screen's timeout and back press, pairing by private key,
 * seat and turn order with resent moves, and an opponent who never moves. Most tests start a
 * TestServer set up by option strings and assign it to the inherited server field so get can reach
 * it. Some tests play another device purely through get calls, creating players and joining games
 * before the app joins.
 */
package com.lanleria.mcardbase.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Rect;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.lanleria.common.common.DeviceUDIDFactory;
import com.lanleria.common.common.SimpleTimer;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestServer;
import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.engine.GameEngine.Statuses;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.entity.CheckGameMoveResult;
import com.lanleria.mcardbase.multi.entity.CheckGameReadyResult;
import com.lanleria.mcardbase.multi.entity.LoginResult;
import com.lanleria.mcardbase.multi.entity.SendMoveResult;
import com.lanleria.mcardbase.multi.parser.CheckGameMoveParser;
import com.lanleria.mcardbase.multi.parser.CheckGameReadyParser;
import com.lanleria.mcardbase.multi.parser.GameStatsParser;
import com.lanleria.mcardbase.multi.parser.LoginParser;
import com.lanleria.mcardbase.multi.parser.RegisterParser;
import com.lanleria.mcardbase.multi.parser.SendMoveParser;

/** The rules the multiplayer jobs rest on: reply codes, sign-in errors, seats and turns, timeouts, limits. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerRulesTest extends MPTestBase {

	@Test
	public void parsersReadTheServerCodes() {
		// A bare 9 from login counts as neither success nor error, so both flags stay false.
		LoginResult login = LoginParser.ParseResult("9");
		assertFalse(login.IsOk || login.HasError);
		assertEquals("Your game version is too old. Please install the latest version.", LoginParser.ParseResult("8").ErrorMessage);
		// A reply that begins with 5555_ is a custom error, and its message is the text after the
		// first underscore.
		login = LoginParser.ParseResult("5555_Closed today");
		assertTrue(login.HasCustomError);
		assertEquals("Closed today", login.ErrorMessage);
		// The codes 998 and 999 give fixed messages for a server error and for bad parameters.
		assertEquals("There has been an error in the server.", LoginParser.ParseResult("998").ErrorMessage);
		assertEquals("There is a problem with the parameters sent to the server.", LoginParser.ParseResult("999").ErrorMessage);
		// This field list alone is rejected as malformed data; with the further _On|... part it
		// parses, and the result then carries both IsOk and HasError.
		assertEquals("There was a problem with the received data.", LoginParser.ParseResult("P1_Al_0_5_0_0_0_30_0_1").ErrorMessage);
		login = LoginParser.ParseResult("P1_Al_0_5_0_0_0_30_0_1_On|cards1_1");
		assertTrue(login.IsOk && login.HasError);
		// For registration, 8 means the name is taken, while 9 is a plain error.
		assertTrue(RegisterParser.ParseResult("8").AlreadyExists);
		assertTrue(RegisterParser.ParseResult("9").HasError);

		// For the ready check, 9 means not found, 7 means cancelled, and 8 means not ready, so
		// IsOk is false.
		CheckGameReadyResult ready = CheckGameReadyParser.ParseResult("9");
		assertTrue(ready.IsNotFound);
		assertTrue(CheckGameReadyParser.ParseResult("7").IsCancelled);
		assertFalse(CheckGameReadyParser.ParseResult("8").IsOk);
		// A full ready reply lists both players and ends with their device tags, which decide
		// Player1IsAndroid and Player2IsWP.
		ready = CheckGameReadyParser.ParseResult("P1_0_40_Al_1_0_0_0_P2_2_30_Bo_1_0_0_0_AND.9_WP.8_7");
		assertTrue(ready.IsOk && ready.Player1IsAndroid() && ready.Player2IsWP());

		// A move check answered 0 means nothing is pending: neither ok nor error.
		CheckGameMoveResult move = CheckGameMoveParser.ParseResult("0");
		assertFalse(move.IsOk || move.HasError);
		assertTrue(CheckGameMoveParser.ParseResult("4").IsEnemyGiveUp);
		assertTrue(CheckGameMoveParser.ParseResult("3").IsGameEnded);
		// A move reply carries the card index, then the card type, then another field, and a
		// trailing d marks a discard.
		move = CheckGameMoveParser.ParseResult("2_16_3_d");
		assertTrue(move.IsOk && move.IsDiscardCard());
		assertEquals(2, move.PlayedCardIndex);
		assertEquals(16, move.PlayedCardType);

		SendMoveResult sent = SendMoveParser.ParseResult("9");
		assertTrue(sent.HasError && !sent.IsOk);
		assertTrue(SendMoveParser.ParseResult("3").IsGameEnded);
		assertTrue(SendMoveParser.ParseResult("4").IsEnemyGiveUp);
		assertTrue(SendMoveParser.ParseResult("1").IsOk);
		// A long numeric reply that is not one of the known codes is treated as an error.
		assertTrue(SendMoveParser.ParseResult("123456").HasError);
		assertFalse(GameStatsParser.ParseResult("Al_1_10_1_0_0_Bo_1_0_0_1_0_AND.9_WP.8_P1").IsOk);
	}

	@Test
	public void signInErrorsShowTheirMessages() throws Exception {
		int closed;
		// Binding port 0 and then closing the socket leaves a local port with nothing listening on
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// Routing HTTP through a proxy on that dead port makes the app's requests fail to connect,
		// which yields the connection-problem message.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		MPMainActivity m = signIn(null);
		until("no server", () -> shown(m, R.id.mpmainErrorPanel), 5000);
		assertEquals("There has been a problem communicating with the server. Check your internet connection.", text(m, R.id.mpmainTxtError));
		// A connection failure offers Try again.
		assertTrue(shown(m, R.id.mpmainTxtTryAgain));

		// A minimum version of 1.1 makes the server refuse this app's version at login.
		try (TestServer s = server = new TestServer("--min-version", "1.1")) {
			MPMainActivity old = signIn(null);
			until("version refused", () -> shown(old, R.id.mpmainErrorPanel), 5000);
			assertEquals("Your game version is too old. Please install the latest version.", text(old, R.id.mpmainTxtError));
		}
		// The ban list gets the id that DeviceUDIDFactory gives this device, so the server refuses
		// this device at login.
		try (TestServer s = server = new TestServer("--ban-device", new DeviceUDIDFactory(app()).getDeviceUuid().toString())) {
			MPMainActivity banned = signIn(null);
			until("device refused", () -> shown(banned, R.id.mpmainErrorPanel), 5000);
			assertEquals("This device has been blocked on this server.", text(banned, R.id.mpmainTxtError));
			// Unlike a connection failure, a ban offers no Try again.
			assertFalse(shown(banned, R.id.mpmainTxtTryAgain));
		}
	}

	@Test
	public void dailyLimitOffersUnleashed() throws Exception {
		// One game a day, with a bot wait long enough that no server opponent is seated: the first
		// join uses up the day's only game.
		try (TestServer s = server = new TestServer("--no-update", "--max-games", "1", "--bot-wait", "999")) {
			MPMainActivity m = signIn("Yan");
			leave(join(m, null));
			// Pausing and resuming the main screen makes it sign in again and learn that the limit
			// has been reached.
			mainCtl.pause().resume();
			until("signed in again", () -> shown(m, R.id.mpmainPlayerPanel), 5000);
			click(m, R.id.mpmainBtnJoinGame);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(text(d, R.id.cdLabelTitle).startsWith("The daily games limit has been reached."));
			click(d, R.id.cdButtonOk);
			// OK on the limit dialog opens the store page of the paid edition.
			assertEquals("market://details?id=com.lanleria.mcardbase.unleashed", shadowOf(m).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void notificationsRefusedByTheServer() throws Exception {
		try (TestServer s = server = new TestServer("--no-update", "--no-notifications")) {
			MPMainActivity m = signIn("Zed");
			click(m, R.id.mpmainBtnFindGame);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("Notifications are turned off on this server", text(d, R.id.mpndLabelNotAllowed));
			// Confirm is hidden, so the paid edition is the only way forward offered.
			assertFalse(find(d, R.id.mpndButtonConfirm).isShown());
			click(d, R.id.mpndButtonGetUnleashed);
			assertEquals("market://details?id=com.lanleria.mcardbase.unleashed", shadowOf(m).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void waitingAloneTimesOutAndCancels() throws Exception {
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "999")) {
			Activity w = join(signIn("Wes"), null);
			String game = MPContext.GameId;
			// The clock shows two digits once its timer has ticked.
			until("the clock", () -> text(w, R.id.mpwaitWaitTime).matches("[0-9]{2}"), 3000);
			// waitStartTimeMs is the moment the wait deadline is measured from.
			Field start = field(w, "waitStartTimeMs");
			long started = start.getLong(w);
			// the player leaves and comes back: the old clock and poll stop for new ones, the deadline stays
			Timer clock = (Timer) read(w, "timeTimer"), poll = (Timer) read(read(w, "mp"), "checkTimer");
			// Instrumentation runs the pause and resume callbacks directly on this activity.
			new Instrumentation().callActivityOnPause(w);
			new Instrumentation().callActivityOnResume(w);
			// Timer.schedule throws IllegalStateException once a timer has been cancelled, which
			// shows that both old timers were stopped on pause.
			for (Timer t : new Timer[] {clock, poll})
				assertThrows(IllegalStateException.class, () -> t.schedule(new TimerTask() { public void run() {} }, 0));
			// The start time survives the pause and resume, so coming back does not restart the
			// deadline.
			assertEquals(started, start.getLong(w));
			// Moving the start back 90 s puts the wait past its limit, so the next check ends the
			// wait.
			start.setLong(w, started - 90000);
			until("the wait's end", w::isFinishing, 5000);
			assertTrue(toast("Sorry, could not find any player. Try again later."));
			// After the timeout, the server answers 9, not found, for that game, which means the
			// app cancelled it on the server.
			assertEquals("9", get("checkgame_ready.php?g=" + game));
		}
	}

	@Test
	public void backAsksReadyOrCancel() throws Exception {
		// A short bot wait lets the server seat its own opponent soon after the join.
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "1")) {
			Activity w = join(signIn("Xia"), null);
			// Polls as another device would until the ready reply names the server's opponent.
			until("the server's opponent seated", () -> get("checkgame_ready.php?g=" + MPContext.GameId).contains("Robot"), 5000);
			// Back on a ready game does not leave; the screen goes on to its countdown and opens
			// the match.
			w.onBackPressed();
			until("game ready", () -> text(w, R.id.mpwaitInfoLabel).equals("Game Ready... Starting in"), 3000);
			assertEquals(MPGameActivity.class, next(w, 5000).getClass());
		}
	}

	@Test
	public void privateGameWaitsForItsKeyNotTheServersOpponent() throws Exception {
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "0")) {
			// Each createplayer reply is the new player's id, passed as p in the joins below.
			String ann = get("createplayer.php?d=one&n=Ann&t=AND.9"), bob = get("createplayer.php?d=two&n=Bob&t=AND.9");
			// The game is joined with r=k, and the reply is the game id.
			String game = get("joingame.php?p=" + ann + "&v=1.0&h=0&d=30&l=7&e=0&r=k");
			// 8, not ready, even though the bot wait is 0: the server seats no opponent of its own
			// in a keyed game.
			assertEquals("8", get("checkgame_ready.php?g=" + game));
			// A second player joining with the same key gets the same game id and is seated in it.
			assertEquals(game, get("joingame.php?p=" + bob + "&v=1.0&h=1&d=30&l=7&e=0&r=k"));
			assertTrue(get("checkgame_ready.php?g=" + game).contains("_Bob_"));
		}
	}

	@Test
	public void seatsTurnsResendsAndGiveUp() throws Exception {
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "999")) {
			MPMainActivity m = signIn("Erin");
			// The other player joins first with key k and creates the game, so the app, joining
			// with the same key, takes seat 2.
			String carol = get("createplayer.php?d=other&n=Carol&t=WP.8");
			String game = get("joingame.php?p=" + carol + "&v=1.0&h=0&d=30&l=7&e=0&r=k");
			MPGameActivity g = match(join(m, "k"));
			assertEquals(game, MPContext.GameId);
			assertEquals(carol, MPContext.PlayerId1);
			assertEquals(2, MPContext.MyPlayerIndex);

			// Carol moves first; her resend is not a second move
			String move = "sendmove.php?g=" + game + "&d=" + carol + "&p=1&i=3&t=5&m=d";
			assertEquals("1", get(move));
			// The resend is accepted with the same reply, and the card check below shows the app
			// replays the move as a single card in slot 3.
			assertEquals("1", get(move));
			// The opponent's hand is the engine's cpuCards; slot 3 gains type 5 once the app has
			// polled and replayed the move.
			frames(g, "Carol's card shown", () -> card("cpuCards", 3) != null && card("cpuCards", 3).cardType == 5, 15000);
			frames(g, "our turn", () -> my(Statuses.PlayerPlayTurn), 15000);
			Card mine = card("playerCards", 0);
			// The first tap on our card zooms it, and a second tap on the hand's discard area
			// discards it.
			tap(g, mine.location);
			PlayerCards hand = (PlayerCards) read(engine, "playerCards");
			frames(g, "our card zoomed", () -> hand.status == PlayerCards.PlayerCardsStatuses.CardZoomed, 5000);
			tap(g, (Rect) read(hand, "actionDiscardArea"));
			frames(g, "Carol's turn", () -> my(Statuses.CpuPlayingCard), 15000);
			// Player 1's check now reports our move, slot 0 with our card's type and d for
			// discard, while player 2's own check has nothing pending.
			assertEquals("0_" + mine.cardType + "_2_d", get("checkgame_move.php?p=1&g=" + game));
			assertEquals("0", get("checkgame_move.php?p=2&g=" + game));

			get("sendgiveup.php?p=1&g=" + game);
			Activity end = endScreen(g);
			// Once the game is over, resending the old move is answered 3, game ended.
			assertEquals("3", get(move));
			assertEquals("Game Won!", text(end, R.id.mpendgameTitleLabel));
			assertEquals("Erin", text(end, R.id.mpendgamePlayer1Value));
			assertEquals("1/0", text(end, R.id.mpendgameStats1Value));
			assertEquals(R.drawable.wp_icon, image(end, R.id.mpendgameDevice2Image));
			// This first win unlocks an achievement that adds a card.
			assertEquals("Achievement unlocked! 1 new card added!", text(end, R.id.mpendgameAchievements));
		}
	}

	@Test
	public void silentOpponentLoses() throws Exception {
		try (TestServer s = server = new TestServer("--no-update", "--bot-wait", "999")) {
			MPMainActivity m = signIn("Uma");
			get("joingame.php?v=1.0&h=0&d=30&l=7&e=0&p=" + get("createplayer.php?d=other&n=Vic&t=AND.9"));
			MPGameActivity g = match(join(m, null));
			frames(g, "waiting for Vic", () -> my(Statuses.CpuPlayingCard), 15000);
			// cpuPlayTimer times the opponent's turn; moving its start back 60 s exceeds the
			// allowed time, so the engine ends the match with us as the winner.
			SimpleTimer timer = (SimpleTimer) read(engine, "cpuPlayTimer");
			Field start = field(timer, "startTimeMs");
			start.setLong(timer, start.getLong(timer) - 60000);
			Activity end = endScreen(g);
			assertEquals("yes", end.getIntent().getStringExtra(MPEndGameActivity.EXTRA_GAME_WON));
			// no card was played, so the server counts the game as a draw
			assertEquals("Draw,no cards played", text(end, R.id.mpendgameTitleLabel));
		}
	}
}
