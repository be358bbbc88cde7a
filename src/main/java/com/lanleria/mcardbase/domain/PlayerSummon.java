/*
 * Shows one side's summoned card slot and fades a card in or out over a fixed time. summonCard
 * moves status from None to Appearing, update turns elapsed time into a paint alpha and moves
 * Appearing to Summoned or Disappearing to None, and draw layers the slot background, the card and
 * the frame. The gameTimeMs passed to update is compared with System.currentTimeMillis, so it must
 * come from that same clock.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapCache;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.engine.CardsHelper;

public class PlayerSummon {

	public static enum SummonStatuses {
		None,
		Summoned,
		Appearing,
		Disappearing
	}

	/**
	 * Length of both fades. Example: 300 ms in gives alpha 300 * 255 / 600 = 127 when appearing
	 * and 128 when disappearing.
	 */
	private static final int AnimationDurationMs = 600;
	
	public Card card;
	public CardEffect cardEffect;
	
	public SummonStatuses status;
	
	private Bitmap summonBitmap;
	private Bitmap summonFrameBitmap;
	private Bitmap summonBackgroundBitmap;
	private Rect frameLocation;
	private Rect location;
	private boolean isPlayer;
	
	private Paint appearingPaint;
	private long zoomStartTimeMs;
	
	public PlayerSummon(boolean player) {
		isPlayer = player;
		status = SummonStatuses.None;
	}
	
	/**
	 * Returns true if the animation is complete
	 */
	public boolean isAnimationComplete() {
		// None and Summoned count as done; both fading states count as running.
		if (status == SummonStatuses.Summoned || status == SummonStatuses.None)
			return true;
		else
			return false;
	}
		
	/**
	 * Must run before draw or summonCard, since it sets the slot and card rectangles by side.
	 */
	public void init(Resources res, BitmapCache cache) {
		status = SummonStatuses.None;
		
		frameLocation = isPlayer ? ScreenManager.playerSummonArea : ScreenManager.cpuSummonArea;
		location = isPlayer ? ScreenManager.playerSummonCardArea : ScreenManager.cpuSummonCardArea;
		
		summonFrameBitmap = cache.getBitmap(res, R.drawable.summon_frame, 
				frameLocation.width(), frameLocation.height());
		summonBackgroundBitmap = cache.getBitmap(res, R.drawable.summon_frame_inside, 
				location.width(), location.height());
	}

	/**
	 * Clears the slot at once, with no fade.
	 */
	public void reset() {
		status = SummonStatuses.None;
		card = null;
		cardEffect = null;
		stopDisappearing();
	}
	
	public void summonCard(Activity activity, Card card, CardEffect effect) {
		
		this.card = card;
		this.cardEffect = effect;
		
		// Recycles any previous card bitmap first, which cuts short a fade that is still running.
		stopDisappearing();
		summonBitmap = CardsHelper.getCardBitmap(activity, card.cardType, true, 
				location.width(), location.height());
		
		zoomStartTimeMs = System.currentTimeMillis();
		status = SummonStatuses.Appearing;
	}
	
	/**
	 * Card and effect are cleared now, but the bitmap is kept so the fade-out can still be drawn;
	 * update recycles it when the fade ends.
	 */
	public void removeSummonCard() {
		if (card == null || summonBitmap == null)
			return;
		
		card = null;
		cardEffect = null;
		zoomStartTimeMs = System.currentTimeMillis();
		status = SummonStatuses.Disappearing;
	}
	
	private void clearAppearingBitmap() {
		appearingPaint = null;
	}

	private void stopDisappearing() {
		clearAppearingBitmap();
		try {
			if (summonBitmap != null)
				summonBitmap.recycle();
		} catch (Exception e) {
			return;
		} finally {
			summonBitmap = null;
		}
	}

	/**
	 * The state changes only when elapsed time is strictly over the duration, so at exactly 600 ms
	 * alpha is set to full or zero and one more update is needed.
	 */
	public void update(long gameTimeMs) {
		
		if (status == SummonStatuses.Appearing || 
				status == SummonStatuses.Disappearing) {
			long timeDelta = gameTimeMs - zoomStartTimeMs;
			if (timeDelta < 0)
				timeDelta = 0;
			if (timeDelta > AnimationDurationMs) {
				if (status == SummonStatuses.Appearing) {
					status = SummonStatuses.Summoned;
					clearAppearingBitmap();
				} else if (status == SummonStatuses.Disappearing) {
					status = SummonStatuses.None;
					stopDisappearing();
				}
			} else {
				int desiredOpacity = 255;
				float opacityRatio = ((float)timeDelta * desiredOpacity) / AnimationDurationMs;
				int decreaseOpacity = (int)opacityRatio;
				int newOpacity = 0;
				if (status == SummonStatuses.Appearing) {
					newOpacity = decreaseOpacity;
				} else {
					newOpacity = desiredOpacity - decreaseOpacity;
				}
					
				// Until the first update after summonCard, this paint is null, so draw skips the
				// card for that frame.
				if (appearingPaint == null) {
					appearingPaint = new Paint();
					appearingPaint.setColor(Color.WHITE);
				}
				appearingPaint.setAlpha(newOpacity);
			}
		}
	}
	
	/**
	 * A null source rectangle scales the whole bitmap into the destination rectangle; the frame is
	 * drawn last so it sits over the card.
	 */
	public void draw(Canvas c) {
		if (summonBackgroundBitmap != null) {
			c.drawBitmap(summonBackgroundBitmap, null, location, null);
		}
		
		if (status == SummonStatuses.Appearing || 
				status == SummonStatuses.Disappearing) {
			if (summonBitmap != null && appearingPaint != null)
				c.drawBitmap(summonBitmap, null, location, appearingPaint);
		} else if (status == SummonStatuses.Summoned) {
			if (summonBitmap != null)
				c.drawBitmap(summonBitmap, null, location, null);
		}
		if (summonFrameBitmap != null) {
			c.drawBitmap(summonFrameBitmap, null, frameLocation, null);
		}
	}
	
	/**
	 * A failing recycle skips the rest, but the finally block still drops all three references.
	 */
	public void dispose() {
		card = null;
		cardEffect = null;
		try {
			if (summonFrameBitmap != null)
				summonFrameBitmap.recycle();
			if (summonBackgroundBitmap != null)
				summonBackgroundBitmap.recycle();
			if (summonBitmap != null)
				summonBitmap.recycle();
		} catch (Exception e) {
			return;
		} finally {
			summonFrameBitmap = null;
			summonBackgroundBitmap = null;
			summonBitmap = null;
		}
	}

}
