/*
 * Drives the joypads, buttons and gesture manager through a plain View, so every MotionEvent and
 * KeyEvent takes the path real input takes to the listener the test attaches. The helpers build
 * single and multi-finger events timed from one start time and encode pointer indexes into
 * actions. Across the classes the tests check one rule: input that has been raised stays reported
 * while it is held and after release, until notifyInputConsumed is called once nothing is held.
 */
package com.lanleria.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanleria.mcardbase.R;

/** The library's input classes, fed by a view's touch and key listeners as a caller joins them. */
@RunWith(RobolectricTestRunner.class)
public class InputClassesTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own view and cache.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final View view = new View(ctx);
	private final BitmapCache cache = new BitmapCache();
	/**
	 * Down time of every event; the atMs arguments are offsets from it.
	 */
	private final long t0 = SystemClock.uptimeMillis();

	private void touch(int action, float x, float y, long atMs) {
		MotionEvent e = MotionEvent.obtain(t0, t0 + atMs, action, x, y, 0);
		view.dispatchTouchEvent(e);
	}

	/** A touch with several fingers: ids[i] is the id of the finger at index i, at xy[2i], xy[2i+1]. */
	private void touch(int action, long atMs, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// One pointer per id, with no meta or button state, precision 1 and device, edge flags,
		// source and flags all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + atMs, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Puts the pointer index in the action's high bits; for example, ACTION_POINTER_DOWN (5) at
	 * index 1 gives 5 | 1 << 8 = 261.
	 */
	private static int at(int action, int index) {
		return action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	private void key(int action, int code) {
		view.dispatchKeyEvent(new KeyEvent(action, code));
	}

	private static String dirs(IDirectionBasicInput in) {
		// Letters always come in the order L, R, U, D, and the string is empty when no direction
		// is set.
		return (in.isLeft() ? "L" : "") + (in.isRight() ? "R" : "") + (in.isUp() ? "U" : "") + (in.isDown() ? "D" : "");
	}

	@Test
	public void screenJoypadGivesDirectionUnderFingerUntilConsumedAfterLiftAndDrawsMarker() {
		ScreenJoypad pad = new ScreenJoypad();
		pad.setSize(150, 150);
		pad.setLocation(10, 300);
		pad.init(ctx, view, R.drawable.status_life, R.drawable.check_mark, cache);
		view.setOnTouchListener(pad::onTouch);

		// The pad covers x 10 to 160 and y 300 to 450 in 50 px cells, so x 30 is in the left
		// column and y 375 in the middle row.
		touch(MotionEvent.ACTION_DOWN, 30, 375, 0); // left cell, middle row
		assertEquals("L", dirs(pad));
		// Consuming while the finger is still down keeps the direction.
		pad.notifyInputConsumed();
		assertEquals("held", "L", dirs(pad));

		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(screen));
		Bitmap expected = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(expected);
		// The expected image is drawn from the same cached bitmaps, so sameAs compares the pixels
		// exactly.
		c.drawBitmap(cache.getBitmap(ctx.getResources(), R.drawable.status_life, 150, 150), 10, 300, null);
		// marker 150/3 - 2*4 = 42 px, 4 px in from the left edge, centred vertically
		c.drawBitmap(cache.getBitmap(ctx.getResources(), R.drawable.check_mark, 42, 42), 14, 354, null);
		assertTrue("background with the marker on the left", expected.sameAs(screen));

		touch(MotionEvent.ACTION_UP, 30, 375, 50);
		assertEquals("reported until consumed", "L", dirs(pad));
		pad.notifyInputConsumed();
		assertEquals("", dirs(pad));

		// a second finger (id 2, index 1) lands on the pad while another is down elsewhere: the pad follows it by its id
		touch(MotionEvent.ACTION_DOWN, 100, new int[] {0}, 400, 100);
		touch(at(MotionEvent.ACTION_POINTER_DOWN, 1), 110, new int[] {0, 2}, 400, 100, 85, 375);
		touch(MotionEvent.ACTION_MOVE, 120, new int[] {0, 2}, 400, 100, 140, 375);
		assertEquals("R", dirs(pad));
		// The lifted index 1 is finger 2, so the pad's direction ends with it.
		touch(at(MotionEvent.ACTION_POINTER_UP, 1), 130, new int[] {0, 2}, 400, 100, 140, 375);
		pad.notifyInputConsumed();
		assertEquals("released", "", dirs(pad));
	}

	@Test
	public void keyBoardJoypadGivesDirectionsWhileKeysHeld() {
		KeyBoardJoypad pad = new KeyBoardJoypad();
		pad.init(ctx, view, 0, 0, cache);
		view.setOnKeyListener(pad::onKey);
		int[] codes = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN};
		String[] want = {"L", "R", "U", "D"};
		for (int i = 0; i < 4; i++) {
			// Consuming while the key is down keeps the direction; after the key goes up it stays
			// until consumed again.
			key(KeyEvent.ACTION_DOWN, codes[i]);
			pad.notifyInputConsumed();
			assertEquals("held", want[i], dirs(pad));
			key(KeyEvent.ACTION_UP, codes[i]);
			assertEquals(want[i], dirs(pad));
			pad.notifyInputConsumed();
			assertEquals("released", "", dirs(pad));
		}
	}

	@Test
	public void actionButtonsGiveActionUntilConsumed() {
		SingleScreenButton button = new SingleScreenButton();
		button.setSize(120, 120);
		// The button covers x 660 to 780 and y 340 to 460, so x 400 misses it and x 720 hits it.
		button.setLocation(660, 340);
		button.init(ctx, view, R.drawable.status_life, R.drawable.check_mark, cache);
		view.setOnTouchListener(button::onTouch);
		touch(MotionEvent.ACTION_DOWN, 400, 400, 0);
		touch(MotionEvent.ACTION_UP, 400, 400, 50);
		assertFalse("touch outside", button.isAction(0));
		touch(MotionEvent.ACTION_DOWN, 720, 400, 100);
		touch(MotionEvent.ACTION_UP, 720, 400, 150);
		assertTrue(button.isAction(0));
		button.notifyInputConsumed();
		assertFalse(button.isAction(0));

		// three fingers, the third on the button; an earlier finger lifts, then the button's
		touch(MotionEvent.ACTION_DOWN, 200, new int[] {0}, 100, 100);
		touch(at(MotionEvent.ACTION_POINTER_DOWN, 1), 210, new int[] {0, 1}, 100, 100, 200, 100);
		touch(at(MotionEvent.ACTION_POINTER_DOWN, 2), 220, new int[] {0, 1, 2}, 100, 100, 200, 100, 720, 400);
		assertTrue(button.isAction(0));
		// Once finger 0 lifts, the button's finger 2 moves from index 2 to index 1, so the button
		// must follow the finger by id for the second lift to release it.
		touch(at(MotionEvent.ACTION_POINTER_UP, 0), 230, new int[] {0, 1, 2}, 100, 100, 200, 100, 720, 400);
		touch(at(MotionEvent.ACTION_POINTER_UP, 1), 240, new int[] {1, 2}, 200, 100, 720, 400);
		button.notifyInputConsumed();
		assertFalse("released", button.isAction(0));

		SingleKeyBoardButton key = new SingleKeyBoardButton();
		key.init(ctx, view, 0, 0, cache);
		view.setOnKeyListener(key::onKey);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(key.isAction(0));
		key.notifyInputConsumed();
		assertFalse(key.isAction(0));
	}

	@Test
	public void gesturesBecomeTapScrollAndScrollCompleteKeepingLatestTap() {
		GesturesManager gestures = new GesturesManager(ctx);
		view.setOnTouchListener((v, e) -> gestures.onTouch(e));
		// Gaps of about a second keep each gesture apart. The drag from 300 to 400 gives a Scroll
		// with distanceX 300 - 400 = -100, and its lift gives ScrollComplete.
		touch(MotionEvent.ACTION_DOWN, 100, 100, 0);
		touch(MotionEvent.ACTION_UP, 100, 100, 50);
		touch(MotionEvent.ACTION_DOWN, 300, 200, 1000);
		touch(MotionEvent.ACTION_MOVE, 400, 200, 1050);
		touch(MotionEvent.ACTION_UP, 400, 200, 1100);
		touch(MotionEvent.ACTION_DOWN, 500, 300, 2000);
		touch(MotionEvent.ACTION_UP, 500, 300, 2050);

		assertEquals("[Tap, Scroll, ScrollComplete, Tap]", types(gestures).toString());
		assertEquals(-100f, gestures.getGestures().get(1).distanceX, 0f);
		// Only the latest tap is kept, the one at x 500, while the scroll entries stay.
		gestures.ensureSingleTap();
		assertEquals("[Scroll, ScrollComplete, Tap]", types(gestures).toString());
		assertEquals(500f, gestures.getGestures().get(2).event1.getX(), 0f);
		gestures.notifyInputConsumed();
		assertTrue(gestures.getGestures().isEmpty());
	}

	/**
	 * Types are turned into a list so that order and content can be compared as a single string.
	 */
	private static List<GesturesManager.GestureTypes> types(GesturesManager g) {
		List<GesturesManager.GestureTypes> l = new ArrayList<>();
		for (GesturesManager.GestureAction a : g.getGestures())
			l.add(a.gestureType);
		return l;
	}
}
