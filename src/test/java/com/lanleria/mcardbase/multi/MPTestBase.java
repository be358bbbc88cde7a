/*
 * Shared helpers for Robolectric tests that drive the multiplayer screens through their UI while
 * sending raw HTTP requests to a TestServer, acting as the other devices would. Each test stores
 * its TestServer in the static server field, and get builds its request URLs from that server's
 * port. signIn, then join, then either leave or match lead from the main menu to the wait screen
 * and into a game. match keeps the game engine, the ended flag and a canvas in static fields that
 * frames, my, card and endScreen reuse, so match must run before any of them. Every wait goes
 * through the polling loop in until, and reset clears static app state before each test.
 */
package com.lanleria.mcardbase.multi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.TestServer;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.engine.GameEngine.Statuses;
import com.lanleria.mcardbase.main.MainActivity;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.engine.MPGameEngine;
import com.lanleria.mcardbase.push.BaseGCMIntentService;
import com.lanleria.mcardbase.updates.UpdateContext;

/** Drives the app as a player does against the stand-in server (TestServer) and plays for the other devices. */
public abstract class MPTestBase {

	/**
	 * A polled condition for until; it may throw, so lambdas can call the reflection and HTTP
	 * helpers directly.
	 */
	interface Cond { boolean ok() throws Exception; }

	/**
	 * Assigned by each test, usually inside try-with-resources, before any get call, because get
	 * reads its port.
	 */
	static TestServer server;
	/**
	 * Controller of the multiplayer main screen from the latest signIn; tests keep it so they can
	 * pause and resume that screen later.
	 */
	static ActivityController<MPMainActivity> mainCtl;
	/**
	 * Engine of the match opened by match, read through reflection; frames, my and card all act on
	 * it.
	 */
	static MPGameEngine engine;
	/**
	 * Becomes true once frames has seen the level end and reported it, so later passes stop
	 * stepping the engine and only poll.
	 */
	static boolean ended;
	/**
	 * Off-screen 800x480 target that updateUI draws into, because the game view's own surface is
	 * never drawn.
	 */
	static Canvas canvas;

	@Before
	public void reset() {
		UpdateContext.IsInitialised = false;
		MCContext.isPaidAppVersion = false;
		MPContext.ResetGameData();
		MPContext.MyPlayerId = null;
		MPContext.MyPrivateKey = null;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper and the app's own threads run until the condition holds. */
	static void until(String what, Cond done, long ms) throws Exception {
		// The deadline is checked only after the condition, so a condition that already holds
		// returns even when ms is 0.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Each pass lets queued app work run before the condition is checked.
			TestApp.idle(Duration.ZERO);
			if (done.ok()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			// The 20 ms sleep gives the app's background threads real time to progress between
			// polls.
			Thread.sleep(20);
		}
	}

	static View find(Object in, int id) {
		// Chooses the lookup by the container's type; anything that is neither an Activity nor a
		// Dialog is cast to View.
		return in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static void click(Object in, int id) {
		// performClick returns true only when a click listener handled the click, so a button with
		// no listener fails here; the idle then lets the click's queued work run.
		assertTrue(find(in, id).performClick());
		TestApp.idle(Duration.ZERO);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	static int image(Object in, int id) {
		// Compares by the resource id that Robolectric's shadow recorded for the drawable, so
		// tests can check against R.drawable values.
		return shadowOf(((ImageView) find(in, id)).getDrawable()).getCreatedFromResId();
	}

	static boolean toast(String text) {
		// Only the most recent toast is compared, so an earlier toast with the same text is not
		// found.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** What another device (or a player's other request) gets from the stand-in. */
	static String get(String page) throws Exception {
		// Each call sends one GET to /mp/ followed by page, with any query string included in
		// page, and the body is read as UTF-8.
		try (InputStream in = new URL("http://localhost:" + server.port + "/mp/" + page).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static Object read(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static Field field(Object o, String name) throws Exception {
		// Walks from the runtime class up through its superclasses so inherited private fields are
		// found; the declaration nearest the runtime class wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					// Makes private fields readable and writable, which the tests use to read
					// timers and move deadlines.
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	static Activity next(Activity from, long ms) throws Exception {
		// A one-element array lets the lambda hand the found intent back out.
		Intent[] i = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is stored the moment it appears.
		until("a screen opened by " + from.getClass().getSimpleName(), () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		return TestApp.start(i[0]);
	}

	/** Main menu, Multiplayer, and (with a name) registers a new player. */
	static MPMainActivity signIn(String name) throws Exception {
		Activity menu = TestApp.start(new Intent(app(), MainActivity.class));
		click(menu, R.id.mainMultiplayer);
		// Built with a controller rather than TestApp.start so tests can later pause and resume
		// this screen to make it sign in again.
		mainCtl = Robolectric.buildActivity(MPMainActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		MPMainActivity m = mainCtl.get();
		// With a null name the caller checks the sign-in state itself, such as an error panel or
		// the register panel.
		if (name != null) {
			until("register panel", () -> shown(m, R.id.mpmainRegisterPanel), 5000);
			((EditText) m.findViewById(R.id.mpmainTxtEditName)).setText(name);
			click(m, R.id.mpmainBtnRegister);
			until("player panel", () -> shown(m, R.id.mpmainPlayerPanel), 5000);
		}
		return m;
	}

	static void answer(String text) {
		// Relies on the latest AlertDialog's view being an EditText; the positive button then
		// submits the typed text.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle(Duration.ZERO);
	}

	/** Join, the one-time warning, Quick, then the hero (after a private key, if given): the wait screen. */
	static Activity join(MPMainActivity m, String key) throws Exception {
		click(m, R.id.mpmainBtnJoinGame);
		Dialog d = ShadowDialog.getLatestDialog();
		// The warning is expected on this join, so join fits only a player who has not yet seen
		// it.
		assertTrue(d instanceof MPWarningDialog);
		click(d, R.id.mpwdButtonContinue);
		// After Continue, the latest dialog is the game length choice, and the short button picks
		// Quick.
		click(ShadowDialog.getLatestDialog(), R.id.mpglButtonShort);
		Activity cs = TestApp.follow(m);
		if (key != null) {
			click(cs, R.id.charselCreatePrivate);
			answer(key);
		}
		click(cs, R.id.charselPlayer1);
		// Picking the hero starts the wait screen, which is then opened from its intent.
		return next(cs, 5000);
	}

	/** Back on the wait screen, so its timers stop before the next test. */
	static void leave(Activity wait) throws Exception {
		wait.onBackPressed();
		// Finishing the screen is what stops its timers.
		until("the wait's end", wait::isFinishing, 5000);
	}

	/** Waits out the countdown and opens the match; the test runs its frames, as Robolectric's SurfaceView gives none. */
	static MPGameActivity match(Activity wait) throws Exception {
		// The 15 s limit covers the wait screen's countdown before the match opens.
		MPGameActivity g = (MPGameActivity) next(wait, 15000);
		engine = (MPGameEngine) read(g.findViewById(R.id.gameView), "gameEngine");
		// Called here because the view's own thread, which would otherwise set up the level, never
		// runs.
		engine.initLevel();
		ended = false;
		canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		return g;
	}

	/** Runs game frames as MPGameView's thread does, reporting the level's end to the activity, until done. */
	static void frames(MPGameActivity g, String what, Cond done, long ms) throws Exception {
		until(what, () -> {
			if (!ended) {
				engine.updateInput();
				engine.updatePhysics();
				engine.updateUI(canvas);
				engine.updateSound();
				engine.finalizeLoop();
				// When the level is complete or over, the result goes to the activity as the
				// view's thread would hand it over; after that, passes only poll done.
				if (engine.status == Statuses.LevelComplete || engine.status == Statuses.LevelGameOver) {
					ended = true;
					if (engine.status == Statuses.LevelComplete)
						g.showLevelComplete(engine.getPlayerStatus(), engine.getCpuStatus());
					else
						g.showGameOver();
				}
			}
			return done.ok();
		}, ms);
	}

	/**
	 * True when the engine's current status equals any of the given statuses; an empty argument
	 * list gives false.
	 */
	static boolean my(Statuses... any) {
		for (Statuses s : any)
			if (engine.status == s) return true;
		return false;
	}

	static Card card(String hand, int slot) throws Exception {
		// Reads the named hand's cards array through reflection; an empty slot comes back as null.
		return ((Card[]) read(read(engine, hand), "cards"))[slot];
	}

	/** A finger on the middle of the area, read by the engine's next frame. */
	static void tap(MPGameActivity g, Rect r) {
		// Sends only a down event at the rect's centre; the engine reads it on the next frame that
		// frames runs.
		g.findViewById(R.id.gameView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
	}

	static Activity endScreen(MPGameActivity g) throws Exception {
		// Runs frames until the level ends, then opens the end screen and waits for its stats
		// panel to appear.
		frames(g, "the match's end", () -> ended, 15000);
		Activity end = next(g, 5000);
		until("game stats", () -> shown(end, R.id.mpendgamePlayerPanel), 5000);
		return end;
	}

	static void runPushService() {
		Intent i;
		// Drains every queued service start and runs each through BaseGCMIntentService at once, so
		// push registration work finishes inside the test.
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			Robolectric.buildService(BaseGCMIntentService.class, i).create().startCommand(0, 1);
	}
}
