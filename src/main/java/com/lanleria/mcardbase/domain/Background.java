/*
 * Draws the game screen's backdrop and one centred status line in the middle area, picking the
 * message from the parent engine's current status. init loads the full-screen bitmap and sizes the
 * font once. draw reads the engine's status flags on every frame. dispose releases the bitmap.
 * init must run before draw, because draw uses infoPaint and infoLocation without null checks.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.engine.GameEngine;
import com.lanleria.mcardbase.engine.GameEngine.Statuses;

import java.text.DecimalFormat;

public class Background {
	private Bitmap backgroundBmp;

	private Paint infoPaint;
	private Typeface infoTypeface;
	private Point infoLocation;
	private GameEngine parent;
	private boolean isMultiplayer;

	public Background(GameEngine parent) {
		this.parent = parent;
	}
	
	public void setMultiplayer(boolean isMultiplayer) {
		this.isMultiplayer = isMultiplayer;
	}

	public void init(Activity activity) {
		try {
			// A failed load is swallowed and leaves backgroundBmp null; draw checks for that and
			// paints only the black fill.
			backgroundBmp = BitmapHelper.getUnscaledBitmap(activity
					.getResources(), R.drawable.bg_main, ScreenManager.screenWidthPx,
					ScreenManager.screenHeightPx);
		
		} catch (Exception ex) {
		}

		infoPaint = new Paint();
		infoPaint.setAntiAlias(true);
		infoPaint.setColor(Color.WHITE);
		infoPaint.setTextAlign(Align.CENTER);
		infoTypeface = Typeface.createFromAsset(activity.getAssets(), "el.ttf");
		infoPaint.setTypeface(infoTypeface);

		// This sample sentence sets one font size for every message. The size drops by 2 from 40
		// until the text fits the middle area's width and its height minus a 5% margin, stopping
		// at 12 even if it still does not fit. For example, a middle area 200 px tall gives
		// marginH 10, so the text may be at most 190 px high.
		String testText = "CPU summon counter attacks!y";
		Rect bounds = new Rect();
		int textSize = 40;
		int marginH = (int)(ScreenManager.middleArea.height() / 100.0 * 5);
		infoPaint.setTextSize(textSize);
		infoPaint.getTextBounds(testText, 0, testText.length(), bounds);
		while(textSize > 12 && (bounds.width() > ScreenManager.middleArea.width() ||
				bounds.height() > ScreenManager.middleArea.height() - marginH)) {
			
			textSize -= 2;
			infoPaint.setTextSize(textSize);
			infoPaint.getTextBounds(testText, 0, testText.length(), bounds);
		}

		// The baseline centres the text vertically in the middle area and then lifts it by a third
		// of its height. For example, bottom 600, area height 200 and text height 30 give 600 - 85
		// - 10 = 505.
		int bottomMargin = (int) (bounds.height() / 3.0);
		infoLocation = new Point(ScreenManager.middleArea.centerX(), ScreenManager.middleArea.bottom - 
				(ScreenManager.middleArea.height() - bounds.height()) / 2 - bottomMargin);
	}

	public void draw(Canvas c, int playerTimeLeft, int cpuTimeLeft) {
		c.drawColor(Color.BLACK);
		if (backgroundBmp != null)
			c.drawBitmap(backgroundBmp, 0, 0, null);

		String text = null;
		// No message is shown during a pause between statuses or while character info is on
		// screen.
		if(!parent.isPauseBetweenStatus && !parent.isShowingCharInfo)
		{
			if (parent.status == Statuses.CpuPlayTurn) {
				text = "Enemy Turn: Play a card";
				// A negative time left means no countdown is shown; otherwise the time is padded
				// to two digits, so 7 becomes " - 07".
				if(cpuTimeLeft >= 0)
					text += " - " + new DecimalFormat("00").format(cpuTimeLeft);  
			} 
			else if (parent.status == Statuses.CpuDiscardTurn) {
				text = "Enemy Turn: Discard a card";
				if(cpuTimeLeft >= 0)
					text += " - " + new DecimalFormat("00").format(cpuTimeLeft);
			} 
			else if (parent.status == Statuses.PlayerPlayTurn) {
				text = "Your Turn: Play a card";
				if(playerTimeLeft >= 0)
					text += " - " + new DecimalFormat("00").format(playerTimeLeft);
			} 
			else if (parent.status == Statuses.PlayerDiscardTurn) {
				text = "Your Turn: Discard a card";
				if(playerTimeLeft >= 0)
					text += " - " + new DecimalFormat("00").format(playerTimeLeft);
			} 
			else if (parent.status == Statuses.PlayerPoisoned)
				text = "You are poisoned!";
			else if (parent.status == Statuses.CpuPoisoned)
				text = "Enemy is poisoned!";
			else if (parent.status == Statuses.PlayerSummonAttack)
				text = "Your summon counter attacks!";
			else if (parent.status == Statuses.CpuSummonAttack)
				text = "Enemy summon counter attacks!";
			else if(parent.status == Statuses.NewCards || parent.status == Statuses.DealCards)
				text = "Dealing cards...";
			else if (isMultiplayer && parent.status == Statuses.CpuDiscardingCard) {
				// Only in multiplayer do the opponent's discarding and playing statuses reuse the
				// turn messages; in single player they leave text null and nothing is drawn.
				text = "Enemy Turn: Discard a card";
				if(cpuTimeLeft >= 0)
					text += " - " + new DecimalFormat("00").format(cpuTimeLeft);
			} 
			else if (isMultiplayer && parent.status == Statuses.CpuPlayingCard) {
				text = "Enemy Turn: Play a card";
				if(cpuTimeLeft >= 0)
					text += " - " + new DecimalFormat("00").format(cpuTimeLeft);
			}
			
			// This replaces any status message while a move is being sent.
			if (isMultiplayer && parent.isSendingMove)
				text = "Sending move to server...";
		}

		if (text != null)
			c.drawText(text, infoLocation.x, infoLocation.y, infoPaint);
	}

	/**
	 * A recycle failure, including a null bitmap after a failed load, is ignored, and finally
	 * still clears every reference.
	 */
	public void dispose() {
		parent = null;
		try {
			backgroundBmp.recycle();
		} catch (Exception ex) {
		} finally
		{
			backgroundBmp = null;
			infoTypeface = null;
			infoPaint = null;
		}
	}
}
