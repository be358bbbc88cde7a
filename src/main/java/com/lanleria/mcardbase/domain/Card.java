/*
 * Represents one card on screen and runs its animation states. A card starts as Appearing, becomes
 * Normal or Flipping in init, then goes ZoomingIn to Zoomed, ZoomingOut to Normal, or Removing to
 * Removed. update advances the zoom and fade from elapsed milliseconds, draw picks a bitmap by
 * status, and each finished transition is reported to the ICard parent. Zoom and removal both draw
 * zoomBitmap at zoomLocation, so a removal shows only after startZooming has created them.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.engine.CardsHelper;

public class Card {
	public enum CardStatuses {
		Appearing, Flipping, Normal, ZoomingIn, ZoomingOut, Zoomed, Removing, Removed
	}

	public interface ICard {
		void notifyCardStatusChanged(Card card, CardStatuses status);
	}

	private ICard parent;
	private Bitmap cardBitmap;
	private boolean isBitmapShown;

	public int cardType;
	public int cardIndex;
	public CardStatuses status;
	public Rect location;
	public Rect frameLocation;

	public Rect zoomLocation, targetZoomLocation;
	private Bitmap zoomBitmap;
	private long zoomStartTimeMs;

	private long removingStartTimeMs;
	private Paint removingPaint;

	public Card(ICard parent, boolean isBitmapShown, int cardType,
			int cardIndex, Rect location, Rect frameLocation) {
		this.parent = parent;
		this.isBitmapShown = isBitmapShown;
		this.cardType = cardType;
		this.cardIndex = cardIndex;
		this.location = location;
		this.frameLocation = frameLocation;
		status = CardStatuses.Appearing;
	}

	/**
	 * The small card bitmap is loaded only when isBitmapShown is true; otherwise draw paints
	 * nothing in the Normal or Flipping states.
	 */
	public void init(Activity activity, boolean flipping) {
		status = flipping ? CardStatuses.Flipping : CardStatuses.Normal;
		if (isBitmapShown)
			cardBitmap = CardsHelper.getCardBitmap(activity, cardType, false,
					location.width(), location.height());
	}

	/**
	 * gameTimeMs is measured against start times taken from System.currentTimeMillis, so callers
	 * must pass that same clock.
	 */
	public void update(long gameTimeMs) {
		if (status == CardStatuses.ZoomingIn
				|| status == CardStatuses.ZoomingOut) {
			long elapsedTime = gameTimeMs - zoomStartTimeMs;
			if (elapsedTime < 0)
				elapsedTime = 0;

			int zoomDurationMs = 450;
			// After 450 ms, elapsed is clamped. ZoomingOut then ends in Normal, frees the zoom
			// bitmap and returns before moving. ZoomingIn becomes Zoomed and still applies this
			// last step.
			if (elapsedTime > zoomDurationMs) {
				elapsedTime = zoomDurationMs;

				if (status != CardStatuses.ZoomingIn) {
					status = CardStatuses.Normal;
					stopZooming();
					parent.notifyCardStatusChanged(this, status);
					return;
				}
				
				status = CardStatuses.Zoomed;
				parent.notifyCardStatusChanged(this, status);
			}

			// Each edge moves by elapsed/450 of its remaining distance, and zoomLocation is
			// replaced every frame, so the motion eases out. For example, a remaining top gap of
			// -100 at 225 ms moves -50. On the clamped frame the fraction is 1, so every edge
			// lands exactly on the target.
			int finalZoomTop = targetZoomLocation.top - zoomLocation.top;
			int zoomMoveTop = (int) (finalZoomTop * (float) elapsedTime / zoomDurationMs);
			int finalZoomBottom = targetZoomLocation.bottom
					- zoomLocation.bottom;
			int zoomMoveBottom = (int) (finalZoomBottom
					* (float) elapsedTime / zoomDurationMs);
			int finalZoomLeft = targetZoomLocation.left - zoomLocation.left;
			int zoomMoveLeft = (int) (finalZoomLeft * (float) elapsedTime
					/ zoomDurationMs);
			int finalZoomRight = targetZoomLocation.right - zoomLocation.right;
			int zoomMoveRight = (int) (finalZoomRight * (float) elapsedTime
					/ zoomDurationMs);

			zoomLocation = new Rect(zoomLocation.left + zoomMoveLeft,
					zoomLocation.top + zoomMoveTop, zoomLocation.right
							+ zoomMoveRight, zoomLocation.bottom
							+ zoomMoveBottom);
		} else if (status == CardStatuses.Removing) {
			long elapsedTime = gameTimeMs - removingStartTimeMs;
			if (elapsedTime < 0)
				elapsedTime = 0;

			int zoomDurationMs = 400;
			// After 400 ms the card becomes Removed, and its fade paint and zoom bitmap are
			// released.
			if (elapsedTime > zoomDurationMs) {
				status = CardStatuses.Removed;
				stopRemoving();
				stopZooming();
				parent.notifyCardStatusChanged(this, status);
			} else {
				// Alpha falls linearly from 255; for example, at 100 ms the drop is 255 * 0.25 =
				// 63, leaving alpha 192.
				int desiredOpacity = 255;
				int decreaseOpacity = (int) (desiredOpacity * (float) elapsedTime
						/ zoomDurationMs);
				if (removingPaint == null) {
					removingPaint = new Paint();
					removingPaint.setColor(Color.WHITE);
				}
				removingPaint
						.setAlpha(Math.max(0, desiredOpacity - decreaseOpacity));
			}
		}
	}

	/**
	 * Cards in the Appearing and Removed states draw nothing.
	 */
	public void draw(Canvas c) {

		if (status == CardStatuses.ZoomingIn
				|| status == CardStatuses.ZoomingOut
				|| status == CardStatuses.Zoomed) {
			if (zoomBitmap != null)
				c.drawBitmap(zoomBitmap, null, zoomLocation, null);
		} else if (status == CardStatuses.Removing) {
			if (zoomBitmap != null && removingPaint != null)
				c.drawBitmap(zoomBitmap, null, zoomLocation, removingPaint);
		} else if ((status == CardStatuses.Normal || status == CardStatuses.Flipping)
				&& cardBitmap != null)
			c.drawBitmap(cardBitmap, location.left, location.top, null);
	}

	public void dispose() {
		try {
			if(cardBitmap != null)
				cardBitmap.recycle();
			if(zoomBitmap != null)
				zoomBitmap.recycle();
		} catch (Exception ex) {
		} finally {
			cardBitmap = null;
			zoomBitmap = null;
		}
	}

	/**
	 * The large bitmap is loaded at the zoom area's size and drawn stretched into zoomLocation.
	 * That rectangle starts as a copy of the card's own rect and grows toward
	 * ScreenManager.zoomCardArea.
	 */
	public void startZooming(Activity activity) {
		zoomBitmap = CardsHelper.getCardBitmap(activity, cardType, true,
				ScreenManager.zoomCardArea.width(), ScreenManager.zoomCardArea.height());
		zoomStartTimeMs = System.currentTimeMillis();
		zoomLocation = new Rect(this.location.left, this.location.top,
				this.location.right, this.location.bottom);
		targetZoomLocation = ScreenManager.zoomCardArea;
		status = CardStatuses.ZoomingIn;
	}

	/**
	 * The zoom reverses from wherever zoomLocation is now back to location, keeping zoomBitmap for
	 * drawing.
	 */
	public void startZoomingOut(Resources resources) {
		targetZoomLocation = location;
		zoomStartTimeMs = System.currentTimeMillis();
		status = CardStatuses.ZoomingOut;
	}

	/**
	 * The fade draws zoomBitmap at zoomLocation, so it relies on an earlier startZooming.
	 */
	public void startRemoving(Resources resources) {
		removingStartTimeMs = System.currentTimeMillis();
		status = CardStatuses.Removing;
	}

	public void stopZooming() {
		try {
			if(zoomBitmap != null)
				zoomBitmap.recycle();
		} catch (Exception ex) {
		} finally {
			zoomBitmap = null;
		}
	}

	private void stopRemoving() {
		removingPaint = null;
	}
}
