/*
 * Drives the single-player screens through Robolectric, from the main menu through a level to its
 * end screens. The surface gives no canvas, so run() plays the game thread's part: it steps the
 * engine's update calls on a Bitmap canvas and moves the clock 41 ms per frame, and finishLevel
 * sends the thread's handler the message that closes the level. A level is started with startLevel
 * before any run. Private engine state such as hands, action areas and the sound pool is reached
 * through reflection by field name. Settings and the chosen deck live in the static
 * MCContext.settings, which each test clears and reloads.
 */
package com.lanleria.mcardbase.game;

import static com.lanleria.mcardbase.engine.CardsHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.CardEffect;
import com.lanleria.mcardbase.domain.CurrentGameScore;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.domain.deck.UserDeckCard;
import com.lanleria.mcardbase.engine.CardsHelper;
import com.lanleria.mcardbase.engine.GameEngine;
import com.lanleria.mcardbase.engine.GameEngine.Statuses;
import com.lanleria.mcardbase.main.HelpActivity;
import com.lanleria.mcardbase.main.MainActivity;
import com.lanleria.mcardbase.main.SingleSelectionActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

/**
 * The single-player jobs, from the main menu on. Robolectric's SurfaceView gives no canvas, so the test is the
 * host that GameThread is: it runs the engine frame after frame on a Bitmap, on Robolectric's clock (the engine's
 * packages are instrumented for that), and sends the thread's message when the level is over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.lanleria.mcardbase.engine", "com.lanleria.mcardbase.domain" })
public class SinglePlayerTest {

	@Before
	public void reset() {
		// Settings, the online flag, the music and the unlocked cards are static, so each test
		// clears them to start from a fresh load and an offline game.
		MCContext.settings = null;
		MCContext.isOnLine = false;
		MusicManager.release();
		MCAchievements.unlockedCards.clear();
	}

	// ---- the host: GameThread's part ----

	static GameView view(Activity game) {
		return (GameView) game.findViewById(R.id.gameView);
	}

	static GameEngine engine(Activity game) {
		// The engine sits in GameView's private gameEngine field, which reads null once the game
		// has been exited.
		return ReflectionHelpers.getField(view(game), "gameEngine");
	}

	static <T> T field(Object o, String name) {
		// The result type is inferred from where the value is assigned, so a wrong name or type
		// fails at the call site.
		return ReflectionHelpers.getField(o, name);
	}

	/** GameThread.run: the level starts once the surface is there. */
	public static GameEngine startLevel(Activity game) {
		GameEngine e = engine(game);
		// Tests call this once the activity is up and before any run, as the thread would once the
		// surface exists.
		e.initLevel();
		return e;
	}

	/** GameThread's loop, a frame every 41 ms (none while paused), until done holds. */
	public static void run(Activity game, BooleanSupplier done) {
		GameView.GameThread thread = field(view(game), "thread");
		GameEngine e = engine(game);
		// An 800 by 480 bitmap stands in for the surface's canvas; what gets drawn on it is not
		// checked.
		Canvas c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		// At most 2000 frames, that is 2000 × 41 ms = 82 s of clock, before the check below fails.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			// While the pause panel is open no frame runs, but the clock below still moves.
			if (!thread.isPaused()) {
				e.updateInput();
				e.updatePhysics();
				e.updateUI(c);
				e.updateSound();
				try {
					// finalizeLoop can throw a checked exception; wrapping it keeps run free of a
					// throws clause and still fails the test.
					e.finalizeLoop();
				} catch (Exception ex) {
					throw new AssertionError(ex);
				}
			}
			// Time passes only here, so the engine's animations and delays finish by frames rather
			// than by real waiting.
			TestApp.idle(Duration.ofMillis(41));
		}
		// The failure message carries the status reached, which shows where the game stopped.
		assertTrue("the game did not get there, status " + e.status, done.getAsBoolean());
	}

	/** Plays on to the end of the level and sends the thread's closing message. */
	static void finishLevel(Activity game) {
		GameEngine e = engine(game);
		// The level is over on either outcome, and which one it is picks the message below.
		run(game, () -> e.status == Statuses.LevelComplete || e.status == Statuses.LevelGameOver);
		GameView.GameThread thread = field(view(game), "thread");
		// The message number is GameView's private constant for the outcome, the one GameThread
		// would send.
		int what = ReflectionHelpers.getStaticField(GameView.class,
				e.status == Statuses.LevelComplete ? "MSG_LEVEL_COMPLETE" : "MSG_GAME_OVER");
		Message.obtain((Handler) field(thread, "handler"), what).sendToTarget();
		// The handler runs on the main looper, so the message takes effect only once the looper is
		// drained.
		TestApp.idle(Duration.ZERO);
	}

	public static void tap(Activity game, Rect r) {
		long t = SystemClock.uptimeMillis();
		// A down event alone, at the center of the rectangle, is the tap the view reacts to.
		view(game).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
	}

	static PlayerCards hand(GameEngine e, boolean player) {
		return field(e, player ? "playerCards" : "cpuCards");
	}

	static void waitTurn(Activity game) {
		GameEngine e = engine(game);
		// Returns on a play turn or a discard turn; callers that need to play keep discarding
		// while it is a discard turn.
		run(game, () -> e.status == Statuses.PlayerPlayTurn || e.status == Statuses.PlayerDiscardTurn);
	}

	/** Taps the first card of the hand and waits for it to be zoomed with its actions. */
	static Card zoomFirst(Activity game) {
		PlayerCards hand = hand(engine(game), true);
		Card card = null;
		// Played and discarded slots hold null, so the first filled slot is taken.
		for (Card c : hand.cards)
			if (card == null && c != null)
				card = c;
		tap(game, card.location);
		run(game, () -> hand.status == PlayerCards.PlayerCardsStatuses.CardZoomed);
		return card;
	}

	static Activity start(Class<? extends Activity> cls) throws Exception {
		return TestApp.start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
		Activity next = TestApp.follow(from);
		assertNotNull(expected.getSimpleName() + " was not opened", next);
		// The exact class is checked, not a subclass.
		assertEquals(expected, next.getClass());
		return next;
	}

	/** A saved deck of {type, quantity} pairs, chosen as the deck in use. */
	static UserDeck useDeck(String name, int... typeQuantities) throws Exception {
		// typeQuantities is read in pairs, so its length must be even; with an odd length the last
		// quantity is read past the end of the array.
		UserDeck deck = new UserDeck();
		deck.setName(name);
		deck.setFileName("decknew_" + name + ".xml");
		for (int i = 0; i < typeQuantities.length; i += 2) {
			UserDeckCard card = new UserDeckCard();
			card.setCardIndex(typeQuantities[i]);
			card.setCardQuantity(typeQuantities[i + 1]);
			deck.getCards().add(card);
		}
		StorageHelper.SaveUserDeck(RuntimeEnvironment.getApplication(), deck);
		// Saving alone does not make this the deck that is played; the settings' deck file name
		// does.
		settings().userDeckFileName = deck.getFileName();
		return deck;
	}

	static GameSettings settings() {
		// A bare activity is enough as the context for the load.
		if (MCContext.settings == null)
			MCContext.settings = GameSettings.load(Robolectric.buildActivity(Activity.class).get());
		return MCContext.settings;
	}

	static String texts(Activity a) {
		return TestApp.texts(a.getWindow().getDecorView());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Only life and magic cards, none of which ends a turn in a special way. */
	static final int[] MILD = { CARD_LIFE_4, 5, CARD_LIFE_6, 5, CARD_LIFE_8, 5, CARD_MAGIC_4, 4, CARD_MAGIC_6, 4 };

	/** The count-up runs on a background thread: wait for its end on the main looper. */
	static void awaitContinue(Activity end) throws Exception {
		// The count-up posts to the main looper from its own thread, so the wait runs on the real
		// clock: it polls every 50 ms, draining the looper each time, for up to 20 seconds.
		View cont = end.findViewById(R.id.endLevelBtnContinue);
		for (long deadline = System.currentTimeMillis() + 20000; cont.getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < deadline;) {
			Thread.sleep(50);
			TestApp.idle(Duration.ZERO);
		}
		assertEquals(View.VISIBLE, cont.getVisibility());
	}

	static Intent endLevel(int life, int magic, int done, int taken, int playerLevel, int cpuLevel) {
		// These are the keys EndLevelActivity is started with: done and taken are the damage dealt
		// and the damage received.
		return new Intent(RuntimeEnvironment.getApplication(), EndLevelActivity.class).putExtra("endlev_life", life)
				.putExtra("endlev_magic", magic).putExtra("endlev_damdone", done).putExtra("endlev_damtake", taken)
				.putExtra("pllevel", playerLevel).putExtra("cpulevel", cpuLevel);
	}

	/** A tap on an item of the options panel, which then closes. */
	static void pick(Activity game, int item) {
		shadowOf(game).clickMenuItem(item);
		// The panel is closed by hand after the click, and the looper is drained so that the
		// item's work has run.
		game.closeOptionsMenu();
		TestApp.idle(Duration.ZERO);
	}

	// ---- the jobs ----

	@Test
	public void newGameFromMainMenu() throws Exception {
		Activity main = start(MainActivity.class);
		// A finished game, with CPU level 30 and a score of 640, is in the settings before the
		// first tap.
		MCContext.settings.currentGameScore.gameScore = 640;
		MCContext.settings.currentGameScore.lastCpuLevel = 30;
		main.findViewById(R.id.mainSinglePlayer).performClick();
		// The first tap clears the score and CPU level and opens the help as a tutorial; only the
		// next tap reaches character selection.
		assertEquals(0, MCContext.settings.currentGameScore.gameScore);
		assertEquals(0, MCContext.settings.currentGameScore.lastCpuLevel);
		Activity help = next(main, HelpActivity.class);
		assertTrue(help.getIntent().getBooleanExtra("helpistut", false));

		main.findViewById(R.id.mainSinglePlayer).performClick();
		Activity chars = next(main, CharSelectionActivity.class);
		String texts = texts(chars);
		// Each character's starting life and magic with their gains, and the default deck.
		assertTrue(texts, texts.contains("Life: 30 +2\nMagic: 28 +2") && texts.contains("Life: 30 +1.5\nMagic: 35 +2.5")
				&& texts.contains("Life: 35 +2.5\nMagic: 25 +1.5") && texts.contains("Default Set"));

		chars.findViewById(R.id.charselPlayer1).performClick();
		GameEngine e = startLevel(next(chars, GameActivity.class));
		// The first character button gives character index 1, the first CPU level and 30 life.
		assertEquals(1, e.getPlayerStatus().getChracterIndex());
		assertEquals(1, e.getCpuStatus().getLevelNumber());
		assertEquals(30, e.getPlayerStatus().getValueLife());
	}

	@Test
	public void levelPlayedToWin() throws Exception {
		useDeck("Fire", CARD_DAMAGE_2I, 5, CARD_DAMAGE_3I, 5, CARD_DAMAGE_4I, 5, CARD_DAMAGE_5I, 4, CARD_DAMAGE_6I, 4);
		Activity game = start(GameActivity.class);
		GameEngine e = startLevel(game);
		PlayerCards mine = hand(e, true), cpus = hand(e, false);

		long start = SystemClock.uptimeMillis();
		// At 3.9 s in, the level intro is still shown and no turn has begun.
		run(game, () -> SystemClock.uptimeMillis() > start + 3900);
		assertEquals(Statuses.InitLevel, e.status);
		assertNotNull("no intro", field(e, "levelInfo"));
		waitTurn(game);
		assertNull(field(e, "levelInfo"));
		// By the first turn, both hands have been dealt five cards.
		for (int i = 0; i < 5; i++)
			assertTrue(mine.cards[i] != null && cpus.cards[i] != null);

		// Cancel, then a tap on the zoomed card, put the card back
		Card card = zoomFirst(game);
		tap(game, field(mine, "actionCancelArea"));
		run(game, () -> mine.status == PlayerCards.PlayerCardsStatuses.Normal);
		zoomFirst(game);
		tap(game, card.zoomLocation);
		run(game, () -> mine.status == PlayerCards.PlayerCardsStatuses.Normal);
		// Back to Normal: neither cancelling nor tapping the zoomed card plays it.
		assertEquals(Card.CardStatuses.Normal, card.status);

		// Discard: the card goes and does nothing; the CPU answers
		int magic = e.getPlayerStatus().getValueMagic(), cpuLife = e.getCpuStatus().getValueLife();
		zoomFirst(game);
		tap(game, field(mine, "actionDiscardArea"));
		run(game, () -> e.status == Statuses.PlayingPlayerCardAnimations);
		// The discarded card's slot is emptied, and neither the player's magic nor the CPU's life
		// changes.
		assertNull(mine.cards[card.cardIndex]);
		assertEquals(magic, e.getPlayerStatus().getValueMagic());
		assertEquals(cpuLife, e.getCpuStatus().getValueLife());
		// The CPU then plays or discards, zooming its card before its animations run and the
		// player's next turn comes.
		run(game, () -> e.status == Statuses.CpuPlayingCard || e.status == Statuses.CpuDiscardingCard);
		run(game, () -> cpus.status == PlayerCards.PlayerCardsStatuses.CardZoomed);
		run(game, () -> e.status == Statuses.PlayingCpuCardAnimations);
		waitTurn(game);
		// The CPU's reply can leave the player on a discard turn; each pass discards and waits
		// again until a play turn comes.
		while (e.status == Statuses.PlayerDiscardTurn) {
			zoomFirst(game);
			tap(game, field(mine, "actionDiscardArea"));
			waitTurn(game);
		}

		// Play: the card's cost is paid and its damage ends the CPU (cut short here to 1 life)
		e.getCpuStatus().setValueLife(1);
		e.getCpuStatus().setInvulerable(false);
		PlayerStatus me = e.getPlayerStatus();
		magic = me.getValueMagic();
		card = zoomFirst(game);
		// The played card's cost, taken from CardsHelper, gives the expected magic below.
		CardEffect effect = CardsHelper.handleCardPlayed(card.cardType, me, e.getCpuStatus(), null, null);
		tap(game, field(mine, "actionPlayArea"));
		finishLevel(game);
		// The expected magic stops at zero: with 3 magic and a cost of 5, the expected value is 0.
		assertEquals(Math.max(0, magic - effect.magicCost), me.getValueMagic());
		assertEquals(0, e.getCpuStatus().getValueLife());

		Intent end = shadowOf(game).getNextStartedActivity();
		assertEquals(EndLevelActivity.class.getName(), end.getComponent().getClassName());
		// The end screen gets the final life and magic, the CPU's damage taken as damage done, the
		// player's damage taken as damage taken, and the level number.
		assertEquals(me.getValueLife(), end.getIntExtra("endlev_life", -1));
		assertEquals(me.getValueMagic(), end.getIntExtra("endlev_magic", -1));
		assertEquals(e.getCpuStatus().getDamageTaken(), end.getIntExtra("endlev_damdone", -1));
		assertEquals(me.getDamageTaken(), end.getIntExtra("endlev_damtake", -1));
		assertEquals(1, end.getIntExtra("cpulevel", -1));
		assertTrue(game.isFinishing());
	}

	@Test
	public void endOfLevel() throws Exception {
		CurrentGameScore score = settings().currentGameScore;
		score.playerLevel = 1;
		score.gameScore = 100;
		UserDeck deck = useDeck("Ice", MILD);
		Activity end = TestApp.start(endLevel(20, 10, 30, 5, 1, 1));
		// Opening the end screen writes at least one log line under the ADS tag.
		assertFalse(ShadowLog.getLogsForTag("ADS").isEmpty());
		awaitContinue(end);
		int[] ids = { R.id.endLevelTxtLife, R.id.endLevelTxtMagic, R.id.endLevelTxtDamage, R.id.endLevelTxtLevelTotal,
				R.id.endLevelTxtGameTotal, R.id.endLevelTxtUpgrade, R.id.endLevelTxtNewCard };
		// The level total of 55 is 20 life + 10 magic + 30 damage done − 5 damage taken, and the
		// game total adds it to the saved 100, giving 155.
		String[] shown = { "20", "10", "30/5", "55", "155", "Good! You are now level 2!", "New card added!" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], text(end, ids[i]));

		CurrentGameScore saved = CurrentGameScore.load(end);
		assertEquals(2, saved.playerLevel);
		assertEquals(1, saved.lastCpuLevel);
		assertEquals(155, saved.gameScore);
		// MILD's five pairs fill entries 0 to 4, so the new card is the sixth entry, index 5, of
		// the first saved deck.
		UserDeckCard added = StorageHelper.GetUserDecks(end).get(0).getCards().get(5);
		assertEquals(CARD_SUMMON_ATK_4_4, added.getCardIndex());
		ImageView card = (ImageView) end.findViewById(R.id.endLevelCardImage);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(R.drawable.card11_zoom, shadowOf(card.getDrawable()).getCreatedFromResId());

		end.findViewById(R.id.endLevelBtnContinue).performClick();
		GameEngine e = startLevel(next(end, GameActivity.class));
		// Continue starts the next level with both sides at level 2.
		assertEquals(2, e.getCpuStatus().getLevelNumber());
		assertEquals(2, e.getPlayerStatus().getLevelNumber());
	}

	@Test
	public void gameOverAndScores() throws Exception {
		useDeck("Blood", CARD_DAMAGE_3I, 5, CARD_DAMAGE_5I, 4, CARD_MAGIC_6, 4,
				CARD_MAGIC_10, 4, CARD_SUMMON_ATK_3_1, 3);
		settings().currentGameScore.gameScore = 230;
		// Online, submitting the score goes on to the post-score overlay, unlike the offline path
		// in EndScreensTest.
		MCContext.isOnLine = true;
		Activity game = start(GameActivity.class);
		GameEngine e = startLevel(game);
		waitTurn(game);
		// every card of this deck costs life: at 1 life, playing one loses the level
		e.getPlayerStatus().setValueLife(1);
		zoomFirst(game);
		tap(game, field(hand(e, true), "actionPlayArea"));
		finishLevel(game);
		assertEquals(Statuses.LevelGameOver, e.status);

		Activity end = next(game, GameEndActivity.class);
		// The game-over screen shows the saved score unchanged.
		assertEquals("230", text(end, R.id.gameendScoreValue));
		View submit = end.findViewById(R.id.gameendSubmitScore), view = end.findViewById(R.id.gameendViewScore);
		submit.performClick();
		TestApp.idle(Duration.ZERO);
		Intent result = shadowOf(end).getNextStartedActivityForResult().intent;
		assertEquals(ShowResultOverlayActivity.class.getName(), result.getComponent().getClassName());
		shadowOf(end).receiveResult(result, Activity.RESULT_OK, null);
		// After the result overlay returns OK, the post-score overlay follows. Once that returns
		// OK, the submit button is hidden and the view-scores button is shown.
		Intent post = shadowOf(end).getNextStartedActivityForResult().intent;
		assertEquals(PostScoreOverlayActivity.class.getName(), post.getComponent().getClassName());
		shadowOf(end).receiveResult(post, Activity.RESULT_OK, null);
		assertEquals(View.GONE, submit.getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());

		view.performClick();
		Intent board = shadowOf(end).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		// The leaderboard opens without a chosen board.
		assertFalse(board.hasExtra("leaderboard"));
		end.findViewById(R.id.gameendRetryLevel).performClick();
		GameEngine retry = startLevel(next(end, GameActivity.class));
		// Retry replays the same CPU level, level 1 here.
		assertEquals(1, retry.getCpuStatus().getLevelNumber());
		assertTrue(end.isFinishing());
	}

	@Test
	public void pauseMenu() throws Exception {
		// Each media player created reports a 60 s length, and the create listener keeps the last
		// one made so its state can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer[] music = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		Activity game = controller.get();
		GameEngine e = startLevel(game);
		GameView.GameThread thread = field(view(game), "thread");
		waitTurn(game);

		game.onBackPressed();
		// Back opens the panel and pauses the thread; Resume lets it go on.
		assertTrue(thread.isPaused());
		pick(game, R.id.gamemenuResume);
		assertFalse(thread.isPaused());

		game.onBackPressed();
		assertTrue(thread.isPaused());
		pick(game, R.id.gamemenuRestartLevel);
		assertFalse(thread.isPaused());
		// Restart unpauses the thread and returns the engine to the level's start.
		assertEquals(Statuses.InitLevel, e.status);
		waitTurn(game);

		// the app leaves the screen and comes back to the open panel, and to the level music
		controller.pause();
		// Leaving the screen stops the music. Coming back restarts it but keeps the thread paused
		// behind the panel.
		assertFalse(music[0].isPlaying());
		controller.resume();
		assertTrue(thread.isPaused());
		assertTrue(music[0].isPlaying());
		pick(game, R.id.gamemenuExitGame);
		// Cancelling the exit dialog resumes the game and leaves the activity open.
		ShadowDialog.getLatestDialog().findViewById(R.id.cdButtonCancel).performClick();
		TestApp.idle(Duration.ZERO);
		assertFalse(thread.isPaused());
		assertFalse(game.isFinishing());

		game.onBackPressed();
		pick(game, R.id.gamemenuExitGame);
		assertTrue(thread.isPaused());
		ShadowDialog.getLatestDialog().findViewById(R.id.cdButtonOk).performClick();
		TestApp.idle(Duration.ZERO);
		// Confirming the exit finishes the activity and clears the view's engine.
		assertTrue(game.isFinishing());
		assertNull(engine(game));
	}

	@Test
	public void continueSavedGame() throws Exception {
		Activity main = start(MainActivity.class);
		CurrentGameScore score = MCContext.settings.currentGameScore;
		// A saved game: character 2, level 7, last CPU level 5, 420 points.
		score.playerCharacter = 2;
		score.playerLevel = 7;
		score.lastCpuLevel = 5;
		score.gameScore = 420;
		score.save(main);
		useDeck("Storm", MILD);

		main.findViewById(R.id.mainSinglePlayer).performClick();
		Activity single = next(main, SingleSelectionActivity.class);
		String texts = texts(single);
		// The continue screen shows the next CPU level, 5 + 1 = 6, along with the deck in use.
		assertTrue(texts, texts.contains("Haggar\nLevel: 7\nCPU Level: 6\nScore: 420\n") && texts.contains("Storm"));
		assertEquals(R.drawable.player_2_sel,
				shadowOf(((ImageView) single.findViewById(R.id.singleHeroImage)).getDrawable()).getCreatedFromResId());
		single.findViewById(R.id.singleBtnContinueGame).performClick();
		GameEngine e = startLevel(next(single, GameActivity.class));
		assertEquals(6, e.getCpuStatus().getLevelNumber());
		assertEquals(7, e.getPlayerStatus().getLevelNumber());
		assertEquals(2, e.getPlayerStatus().getChracterIndex());

		main.findViewById(R.id.mainSinglePlayer).performClick();
		single = next(main, SingleSelectionActivity.class);
		single.findViewById(R.id.singleBtnNewGame).performClick();
		// New Game asks first. Cancel starts nothing; OK clears the saved CPU level and goes to
		// character selection.
		ShadowDialog.getLatestDialog().findViewById(R.id.cdButtonCancel).performClick();
		TestApp.idle(Duration.ZERO);
		assertNull(shadowOf(single).getNextStartedActivity());
		single.findViewById(R.id.singleBtnNewGame).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cdButtonOk).performClick();
		TestApp.idle(Duration.ZERO);
		assertEquals(0, CurrentGameScore.load(single).lastCpuLevel);
		next(single, CharSelectionActivity.class);
	}

	@Test
	public void sound() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer[] music = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
		useDeck("Ice", MILD);
		Activity game = start(GameActivity.class);
		GameEngine e = startLevel(game);
		// Starting a level starts the level music.
		assertEquals(R.raw.music_level, shadowOf(music[0]).getSourceResId());
		assertTrue(music[0].isPlaying());

		waitTurn(game);
		// With poison on the player, playing a card leads through the PlayerPoisoned status, which
		// the test waits to enter and then to leave.
		e.getPlayerStatus().setValuePoison(2);
		zoomFirst(game);
		tap(game, field(hand(e, true), "actionPlayArea"));
		run(game, () -> e.status == Statuses.PlayerPoisoned);
		run(game, () -> e.status != Statuses.PlayerPoisoned);
		// The sound pool is two private fields deep: the engine's soundManager, then its
		// soundPool.
		SoundPool pool = field(field(e, "soundManager"), "soundPool");
		// Dealing, zooming and playing a card each played their sound, as did the screaming sound.
		for (int sound : new int[] { R.raw.dealcards, R.raw.card_zoom, R.raw.card_play, R.raw.screaming })
			assertTrue(shadowOf(pool).wasResourcePlayed(sound));
	}
}
