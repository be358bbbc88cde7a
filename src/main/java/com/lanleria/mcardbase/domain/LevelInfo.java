/*
 * Builds and paints the pre-match panel: the screen is dimmed, a framed box is filled inside
 * ScreenManager.initInfoArea, the enemy portrait sits top-left and the player portrait
 * bottom-right, and each has a name-and-level line plus a two-line quote beside it. init must run
 * before draw, because it loads the bitmaps and font and fixes every position and text size. Text
 * sizes are found by shrinking from 60 until the longest line fits the shared text area. dispose
 * recycles the bitmaps and clears fields, so init is needed again before any further draw.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.engine.CharHelper;

public class LevelInfo 
{
	protected Bitmap borderBitmap;
	protected Rect location;
	protected Bitmap cpuBitmap;
	protected Rect cpuBitmapLocation;
	protected Bitmap playerBitmap;
	protected Rect playerBitmapLocation;
	
	protected String[] cpuTexts;
	protected Point cpuTextLocation1;
	protected Point cpuTextLocation2;
	protected Point cpuTextLocation3;
	protected Paint textPaintCpu1;
	protected Paint textPaintCpu2;
	
	protected String[] playerTexts;	
	protected Point playerTextLocation1;
	protected Point playerTextLocation2;
	protected Point playerTextLocation3;
	protected Paint textPaintPlayer1;
	protected Paint textPaintPlayer2;
	protected Paint opacityPaint1;
	protected Paint opacityPaint2;
	
	protected Typeface textTypeface;
	
	public void init(Activity activity, int playerCharacter, int enemyCharacter, int playerLevel, int enemyLevel)
	{
		// The quote is split over two lines: the opening quote mark goes on the first entry and
		// the closing mark on the second, so each quote array must hold at least two strings.
		playerTexts = new String[3];
		playerTexts[0] = CharHelper.getPlayerName(playerCharacter) + " - Level " + playerLevel;
		playerTexts[1] = "\"" + CharHelper.getPlayerQuote(playerCharacter)[0];
		playerTexts[2] = CharHelper.getPlayerQuote(playerCharacter)[1] + "\"";
		cpuTexts = new String[3];
		cpuTexts[0] = CharHelper.getCpuName(enemyCharacter) + " - Level " + enemyLevel;
		cpuTexts[1] = "\"" + CharHelper.getCpuQuote(enemyCharacter)[0];
		cpuTexts[2] = CharHelper.getCpuQuote(enemyCharacter)[1] + "\"";
		
		borderBitmap = BitmapHelper.getUnscaledBitmap(activity.getResources(), R.drawable.menuborder, 
				ScreenManager.initInfoArea.width(), ScreenManager.initInfoArea.height());
		location = new Rect(ScreenManager.initInfoArea);
		
		// Margin is 2% and each portrait 48% of panel height; for a 500 px panel that gives 10 px
		// and 240 px, so two portraits plus margins fit vertically.
		final int bmpMargin = (int)(location.height() / 100.0 * 2);
		final int infoCpuPlayerH = (int)(location.height() / 100.0 * 48);
		
		// The drawable is found by a name built from the character number, e.g. enemy 3 gives
		// "enemy_3".
		int resId = activity.getResources().getIdentifier("enemy_" + enemyCharacter, "drawable", MCContext.packageName);
		cpuBitmap = BitmapHelper.getUnscaledBitmapByHeight(activity.getResources(), resId, infoCpuPlayerH);
		
		resId = activity.getResources().getIdentifier("player_" + playerCharacter, "drawable", MCContext.packageName);
		playerBitmap = BitmapHelper.getUnscaledBitmapByHeight(activity.getResources(), resId, infoCpuPlayerH);
		
		// Enemy portrait is anchored to the top-left corner and player portrait to the
		// bottom-right, each inset by bmpMargin.
		cpuBitmapLocation = new Rect(location.left + bmpMargin, location.top + bmpMargin, location.left + bmpMargin + cpuBitmap.getWidth(), location.top + bmpMargin + cpuBitmap.getHeight());
		playerBitmapLocation = new Rect(location.right - bmpMargin - playerBitmap.getWidth(), location.bottom - bmpMargin - playerBitmap.getHeight(), location.right - bmpMargin, location.bottom - bmpMargin);
		// One text area, from the enemy portrait's right edge to the panel's right edge and as
		// tall as the portrait, is used to size the text of both sides.
		Rect bothTextLocation = new Rect(cpuBitmapLocation.right, cpuBitmapLocation.top, location.right, cpuBitmapLocation.bottom);
		ShapesHelper.addInnerMarginPct(bothTextLocation, 10, 10);
		
		Rect bounds = new Rect();
		// Picks the longer header by character count, not by measured width, as the string to fit.
		int textSize = 60; String testText = playerTexts[0];
		if (cpuTexts[0].length() > testText.length()) testText = cpuTexts[0];
		// marginW is the gap left between the inset text area and the panel edge; it is reused as
		// the horizontal gap between each portrait and its text.
		final int marginW = location.right - bothTextLocation.right;
		final int marginH = (int)(bothTextLocation.height() / 100.0 * 5);
		// Three lines share the height after four vertical gaps; e.g. a 200 px area gives marginH
		// 10 and lineH (200 - 40) / 3 = 53.
		final int lineH = (bothTextLocation.height() - (marginH * 4)) / 3;
		
		textPaintCpu1 = new Paint(); textPaintCpu1.setAntiAlias(true); textPaintCpu1.setColor(Color.YELLOW);
		textPaintCpu1.setTextAlign(Paint.Align.LEFT);
		textTypeface = Typeface.createFromAsset(activity.getAssets(), "el.ttf");
		textPaintCpu1.setTypeface(textTypeface);
		textPaintCpu2 = new Paint(); textPaintCpu2.setAntiAlias(true); textPaintCpu2.setColor(Color.WHITE);
		textPaintCpu2.setTextAlign(Paint.Align.LEFT);
		textPaintCpu2.setTypeface(textTypeface);
		
		textPaintCpu1.setTextSize(textSize); textPaintCpu1.getTextBounds(testText, 0, testText.length(), bounds);
		// Steps down by 2 until the text fits in both width and line height; it stops at 12 even
		// if the text still overflows.
		while (textSize > 12 && (bounds.width() > bothTextLocation.width() || bounds.height() > lineH))
		{
			textSize -= 2;
			textPaintCpu1.setTextSize(textSize); textPaintCpu1.getTextBounds(testText, 0, testText.length(), bounds);
		}
		
		// drawText takes a baseline y, so the measured text height is added below the top margin
		// to keep the glyphs inside the box.
		cpuTextLocation1 = new Point(cpuBitmapLocation.right + marginW, cpuBitmapLocation.top + marginH + bounds.height());		
		// Player text is right-aligned, so its x is the right edge, marginW to the left of the
		// player portrait.
		playerTextLocation1 = new Point(playerBitmapLocation.left - marginW, playerBitmapLocation.top + marginH + bounds.height());
		
		// All four quote lines are fitted together so both quotes share one size.
		textSize = 60; testText = playerTexts[1];
		if (playerTexts[2].length() > testText.length()) testText = playerTexts[2];
		if (cpuTexts[1].length() > testText.length()) testText = cpuTexts[1];
		if (cpuTexts[2].length() > testText.length()) testText = cpuTexts[2];
		
		textPaintCpu2.setTextSize(textSize); textPaintCpu2.getTextBounds(testText, 0, testText.length(), bounds);
		while (textSize > 12 && (bounds.width() > bothTextLocation.width() || bounds.height() > lineH))
		{
			textSize -= 2;
			textPaintCpu2.setTextSize(textSize); textPaintCpu2.getTextBounds(testText, 0, testText.length(), bounds);
		}
		
		// Line spacing uses the quote text's measured height, left in bounds by the last loop.
		cpuTextLocation2 = new Point(cpuTextLocation1.x, cpuTextLocation1.y + marginH + bounds.height());
		cpuTextLocation3 = new Point(cpuTextLocation2.x, cpuTextLocation2.y + marginH + bounds.height());
		playerTextLocation2 = new Point(playerTextLocation1.x, playerTextLocation1.y + marginH + bounds.height());
		playerTextLocation3 = new Point(playerTextLocation2.x, playerTextLocation2.y + marginH + bounds.height());

		textPaintPlayer1 = new Paint(); textPaintPlayer1.setAntiAlias(true); textPaintPlayer1.setColor(Color.YELLOW);
		textPaintPlayer1.setTextAlign(Paint.Align.RIGHT);
		textPaintPlayer1.setTypeface(textTypeface);
		// Player paints copy the sizes found for the enemy paints so both sides match.
		textPaintPlayer1.setTextSize(textPaintCpu1.getTextSize());
		textPaintPlayer2 = new Paint(); textPaintPlayer2.setAntiAlias(true); textPaintPlayer2.setColor(Color.WHITE);
		textPaintPlayer2.setTextAlign(Paint.Align.RIGHT);
		textPaintPlayer2.setTypeface(textTypeface);
		textPaintPlayer2.setTextSize(textPaintCpu2.getTextSize());
		
		// Alpha 125 of 255 dims the whole screen about halfway; the panel fill below uses 245 so
		// it is nearly opaque.
		opacityPaint1 = new Paint();
		opacityPaint1.setStyle(Paint.Style.FILL);
		opacityPaint1.setColor(Color.BLACK);
		opacityPaint1.setAlpha(125);
		
		opacityPaint2 = new Paint();
		opacityPaint2.setStyle(Paint.Style.FILL);
		opacityPaint2.setColor(Color.parseColor("#0e1b3a"));
		opacityPaint2.setAlpha(245);		
	}
	
	/**
	 * Order matters: dim layer, panel fill, portraits, then the border on top so its frame
	 * overlaps the portraits, then the text.
	 */
	public void draw(Canvas canvas)
	{
		canvas.drawRect(0, 0, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx, opacityPaint1);
		canvas.drawRect(location, opacityPaint2);
		canvas.drawBitmap(cpuBitmap, cpuBitmapLocation.left, cpuBitmapLocation.top, null);
		canvas.drawBitmap(playerBitmap, playerBitmapLocation.left, playerBitmapLocation.top, null);
		canvas.drawBitmap(borderBitmap, location.left, location.top, null);
		
		canvas.drawText(cpuTexts[0], cpuTextLocation1.x, cpuTextLocation1.y, textPaintCpu1);
		canvas.drawText(cpuTexts[1], cpuTextLocation2.x, cpuTextLocation2.y, textPaintCpu2);
		canvas.drawText(cpuTexts[2], cpuTextLocation3.x, cpuTextLocation3.y, textPaintCpu2);
		
		canvas.drawText(playerTexts[0], playerTextLocation1.x, playerTextLocation1.y, textPaintPlayer1);
		canvas.drawText(playerTexts[1], playerTextLocation2.x, playerTextLocation2.y, textPaintPlayer2);
		canvas.drawText(playerTexts[2], playerTextLocation3.x, playerTextLocation3.y, textPaintPlayer2);
	}
	
	/**
	 * Errors from recycle are swallowed and the fields are still cleared in finally; the text
	 * paints and text positions are kept.
	 */
	public void dispose()
	{
		try
		{
			if (borderBitmap != null) borderBitmap.recycle();
			if (cpuBitmap != null) cpuBitmap.recycle();
			if (playerBitmap != null) playerBitmap.recycle();
		}
		catch (Exception e) { }
		finally
		{
			borderBitmap = null;
			cpuBitmap = null;
			playerBitmap = null;
			opacityPaint1 = null;
			opacityPaint2 = null;
			location = null;
			textTypeface = null;
		}
	}
}
