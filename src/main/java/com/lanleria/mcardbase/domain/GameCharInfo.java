/*
 * Builds and draws a character panel in the player's or CPU's info area. The panel has a
 * translucent dark fill, a portrait chosen by side, character index and whether damage was taken,
 * a border bitmap, and two text lines: the name and a random quote. init computes all layout once.
 * The player's portrait sits on the right with right-aligned text, and the CPU panel is mirrored.
 * draw only renders, and dispose recycles the bitmaps.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.engine.CharHelper;

public class GameCharInfo {
	private Bitmap borderBitmap, charBitmap;
	private Rect charBitmapLocation, location;
	private Paint textPaint1, textPaint2, opacityPaint;
	private Typeface textTypeface;
	private Point charTextLocation1, charTextLocation2;
	private String[] charTexts;
	
	public void init(Activity activity, int characterIndex, boolean isPlayerChar, boolean isDamageTaken) {
		charTexts = new String[2];
		charTexts[0] = isPlayerChar ? CharHelper.getPlayerName(characterIndex) : CharHelper.getCpuName(characterIndex);
		charTexts[1] = isDamageTaken ? CharHelper.getRandomDamageTakenQuote() : CharHelper.getRandomDamageDoneQuote();
		// This copies the shared screen rect so the panel's layout never alters it.
		location = new Rect(isPlayerChar ? ScreenManager.playerInfoArea : ScreenManager.cpuInfoArea);
		
		borderBitmap = BitmapHelper.getUnscaledBitmap(activity.getResources(), R.drawable.gamemenuborder, 
				location.width(), location.height());
		
		// Margins are 5% of the width and 10% of the height, and the portrait fills the height
		// left between them. For example, a 300 px tall area gives margins of 30 and a portrait
		// 240 px tall.
		int infoMarginW = (int)(location.width() / 100.0 * 5);
		int infoMarginH = (int)(location.height() / 100.0 * 10);
		int infoH = location.height() - infoMarginH * 2;
		
		// The name follows the pattern player_2_1 or enemy_0_0 and is looked up at runtime in
		// MCContext.packageName, so the drawables must follow that naming.
		String resName = (isPlayerChar ? "player_" : "enemy_") + characterIndex + "_" + (isDamageTaken ? "1" : "0");
		int resId = activity.getResources().getIdentifier(resName, "drawable", MCContext.packageName);
		charBitmap = BitmapHelper.getUnscaledBitmapByHeight(activity.getResources(), resId, infoH);
		
		Rect textLocation;
		
		// The text box shares the portrait's top and bottom and runs from the far margin to one
		// margin short of the portrait.
		if(isPlayerChar) {
			charBitmapLocation = new Rect(location.right - infoMarginW - charBitmap.getWidth(), 
					location.top + infoMarginH, location.right - infoMarginW, location.top + infoMarginH + charBitmap.getHeight());
			textLocation = new Rect(location.left + infoMarginW, charBitmapLocation.top, 
					charBitmapLocation.left - infoMarginW, charBitmapLocation.bottom);
		}
		else {
			charBitmapLocation = new Rect(location.left + infoMarginW, location.top + infoMarginH, 
					location.left + infoMarginW + charBitmap.getWidth(), location.top + infoMarginH + charBitmap.getHeight());
			textLocation = new Rect(charBitmapLocation.right + infoMarginW, charBitmapLocation.top, 
					location.right - infoMarginW, charBitmapLocation.bottom);
		}
		
		
		textPaint1 = new Paint();
		textPaint1.setAntiAlias(true);
		textPaint1.setColor(Color.YELLOW);
		textPaint1.setTextAlign(isPlayerChar ? Align.RIGHT : Align.LEFT);
		
		textTypeface = Typeface.createFromAsset(activity.getAssets(), "el.ttf");
		textPaint1.setTypeface(textTypeface);
		
		textPaint2 = new Paint();
		textPaint2.setAntiAlias(true);
		textPaint2.setColor(Color.WHITE);
		textPaint2.setTextAlign(isPlayerChar ? Align.RIGHT : Align.LEFT);
		textPaint2.setTypeface(textTypeface);
		
		// The text box is split into three line slots after three 5% margins. For example, a
		// height of 240 gives marginH 12 and lineH (240 - 36) / 3 = 68.
		int marginH = (int)(textLocation.height() / 100.0 * 5);
		int lineH = (textLocation.height() - marginH * 3) / 3;
			
		Rect bounds = new Rect();
		int textSize = 40;
		String testText = charTexts[0];
		textPaint1.setTextSize(textSize);
		textPaint1.getTextBounds(testText, 0, testText.length(), bounds);
		// The name's size drops by 2 from 40 until it fits the box width and one line slot,
		// stopping at 12.
		while(textSize > 12 && (bounds.width() > textLocation.width() ||
				bounds.height() > lineH)) {
			
			textSize -= 2;
			textPaint1.setTextSize(textSize);
			textPaint1.getTextBounds(testText, 0, testText.length(), bounds);
		}
		
		// The baseline sits one text height below the top margin. x is the right edge for the
		// right-aligned player text and the left edge for the CPU.
		if(isPlayerChar)
			charTextLocation1 = new Point(textLocation.right, textLocation.top + marginH + bounds.height());
		else
			charTextLocation1 = new Point(textLocation.left, textLocation.top + marginH + bounds.height());
		
		
		// The quote starts at 36 and reuses bounds. Its baseline is placed one margin plus its own
		// height below the name's baseline.
		textSize = 36;
		testText = charTexts[1];
		textPaint2.setTextSize(textSize);
		textPaint2.getTextBounds(testText, 0, testText.length(), bounds);
		while(textSize > 12 && (bounds.width() > textLocation.width() ||
				bounds.height() > lineH)) {
			
			textSize -= 2;
			textPaint2.setTextSize(textSize);
			textPaint2.getTextBounds(testText, 0, testText.length(), bounds);
		}
		
		// x is taken from the name line, so the quote keeps the same alignment edge.
		if(isPlayerChar) {
			charTextLocation2 = new Point(charTextLocation1.x, charTextLocation1.y + marginH + bounds.height());
		}
		else {
			charTextLocation2 = new Point(charTextLocation1.x, charTextLocation1.y + marginH + bounds.height());
		}
		
		// An alpha of 240 makes the dark fill almost opaque behind the portrait and text.
		opacityPaint = new Paint();
		opacityPaint.setStyle(Style.FILL);
		opacityPaint.setColor(Color.parseColor("#0e1b3a"));
		opacityPaint.setAlpha(240);
	}
	
	/**
	 * Drawing order is fill, portrait, border, then text. Any exception ends drawing for this
	 * frame without reaching the caller.
	 */
	public void draw(Canvas c) {
		try {
			c.drawRect(location, opacityPaint);
			if (charBitmap != null)
				c.drawBitmap(charBitmap, charBitmapLocation.left, charBitmapLocation.top, null);
			
			if (borderBitmap != null)
				c.drawBitmap(borderBitmap, location.left, location.top, null);
			
			c.drawText(charTexts[0], charTextLocation1.x, charTextLocation1.y, textPaint1);
			c.drawText(charTexts[1], charTextLocation2.x, charTextLocation2.y, textPaint2);
		} catch (Exception ex) {
		}
	}

	public void dispose() {
		try {
			if(borderBitmap != null)
				borderBitmap.recycle();
			
			if(charBitmap != null)
				charBitmap.recycle();
		} catch (Exception ex) {
		} finally {
			borderBitmap = null;
			charBitmap = null;
			opacityPaint = null;
			location = null;
			textTypeface = null;
		}
	}
}
