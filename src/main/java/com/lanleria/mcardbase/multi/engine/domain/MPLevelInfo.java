/*
 * Lays out the pre-match info panel for a two-player game. It fills each side's name and two-line
 * quote, then loads the border and both character images. The opponent's image goes in the
 * top-left corner and the local player's in the bottom-right. Font sizes shrink until the longest
 * text fits. Every rectangle, point and paint the base class draws with is created here, so init
 * must run before any of them is read.
 */
package com.lanleria.mcardbase.multi.engine.domain;

import android.app.Activity;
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
import com.lanleria.mcardbase.domain.LevelInfo;
import com.lanleria.mcardbase.engine.CharHelper;
import com.lanleria.mcardbase.multi.common.MPContext;

public class MPLevelInfo extends LevelInfo {

	@Override
	public void init(Activity activity, int playerCharacterIndex,
			int cpuCharacterIndex, int playerLevelNumber, 
			int cpuLevelNumber) {
		
		playerTexts = new String[3];
		
		// The local player's name is PlayerName1 when this device is player 1 and PlayerName2
		// otherwise; cpuTexts[0] takes the other name.
		playerTexts[0] = (MPContext.IsPlayer1()
				? MPContext.PlayerName1
				: MPContext.PlayerName2);
		
		// The quote is split over two lines, with the opening quote mark on the first and the
		// closing mark on the second; getPlayerQuote must return at least two entries.
		playerTexts[1] = 
			"\"" + CharHelper.getPlayerQuote(playerCharacterIndex)[0];

		playerTexts[2] = 
			CharHelper.getPlayerQuote(playerCharacterIndex)[1] + "\"";

		cpuTexts = new String[3];

		cpuTexts[0] = (MPContext.IsPlayer1()
				? MPContext.PlayerName2
				: MPContext.PlayerName1);
		
		cpuTexts[1] = 
			"\"" + CharHelper.getPlayerQuote(cpuCharacterIndex)[0];
		
		cpuTexts[2] = 
			CharHelper.getPlayerQuote(cpuCharacterIndex)[1] + "\"";

		borderBitmap = BitmapHelper.getUnscaledBitmap(
				activity.getResources(), R.drawable.menuborder, 
				ScreenManager.initInfoArea.width(), ScreenManager.initInfoArea.height());
		
		location = new Rect(ScreenManager.initInfoArea);

		// The margin is 2% of the panel height, so a 500 px panel gives 10 px.
		int imagesMargin = (int)(((double)location.height() / 100.0) * 2.0);
		
		// Each image is 48% of the height, 240 px for 500 px. The opponent's image spans 10 to 250
		// from the top and the player's spans 250 to 490, so they meet at the middle without
		// overlapping.
		int infoCpuPlayerHeight = (int)(((double)location.height() / 100.0) * 48.0);
		
		int bitmapIndex;

		// cpu's and player's images and locations
		bitmapIndex = activity.getResources().getIdentifier(
				"player_" + cpuCharacterIndex, 
				"drawable", MCContext.packageName);
		
		cpuBitmap = BitmapHelper.getUnscaledBitmapByHeight(
				activity.getResources(), bitmapIndex, 
				infoCpuPlayerHeight);
		
		bitmapIndex = activity.getResources().getIdentifier(
				"player_" + playerCharacterIndex, 
				"drawable", MCContext.packageName);
		playerBitmap = BitmapHelper.getUnscaledBitmapByHeight(
				activity.getResources(), bitmapIndex, 
				infoCpuPlayerHeight);

		cpuBitmapLocation = new Rect(
				location.left + imagesMargin,
				location.top + imagesMargin,
				location.left + imagesMargin + cpuBitmap.getWidth(),
				location.top + imagesMargin + cpuBitmap.getHeight());

		playerBitmapLocation = new Rect(
				location.right - imagesMargin - playerBitmap.getWidth(),
				location.bottom - imagesMargin - playerBitmap.getHeight(),
				location.right - imagesMargin,
				location.bottom - imagesMargin);

		// This band to the right of the opponent's image, as tall as the image, sets the width and
		// line-height limits for both sides' texts.
		Rect bothTextLocation = new Rect(
				cpuBitmapLocation.right,
				cpuBitmapLocation.top,
				location.right,
				cpuBitmapLocation.bottom);

		ShapesHelper.addInnerMarginPct(bothTextLocation, 10, 10);
		
		final Rect textMeasureRect = new Rect();

		// level text		
		
		int measureTestTextSize = 40;

		String measureTestText;
		
		// The name font is fitted to the longer of the two names, so both names share one size.
		measureTestText = playerTexts[0];
		if (cpuTexts[0].length() > measureTestText.length()) {
			measureTestText = cpuTexts[0];
		}
		
		// This is the gap from the band's right edge to the panel edge, reused as each text's
		// horizontal offset from its image.
		int texXOffset = location.right - (bothTextLocation.right);
		// The vertical gap is 5% of the band height, so a 200 px band gives 10 px.
		int texYOffset = (int)((double)bothTextLocation.height() / 100.0 * 5.0);
		// Each of three lines may be as tall as the band minus four gaps, divided by three: (200 -
		// 40) / 3 = 53 px.
		int texYOffset2 = (bothTextLocation.height() - texYOffset * 4) / 3;

		// all paints
		textPaintCpu1 = new Paint();
        textPaintCpu1.setAntiAlias(true);
        textPaintCpu1.setColor(Color.YELLOW);
        textPaintCpu1.setTextAlign(Paint.Align.LEFT);
        
		textTypeface = Typeface.createFromAsset(activity.getAssets(), "el.ttf");
		
		textPaintCpu1.setTypeface(textTypeface);

		textPaintCpu2 = new Paint();
		textPaintCpu2.setAntiAlias(true);
		textPaintCpu2.setColor(Color.WHITE);
		textPaintCpu2.setTextAlign(Paint.Align.LEFT);

		textPaintCpu2.setTypeface(textTypeface);
		
		textPaintCpu1.setTextSize(measureTestTextSize);
		textPaintCpu1.getTextBounds(measureTestText, 0, measureTestText.length(), textMeasureRect);

		// The size drops by 2 from 40 until the text fits both the band width and the line height.
		// It stops at 12 even if the text still overflows.
		while (measureTestTextSize > 12 && 
				(textMeasureRect.width() > bothTextLocation.width() ||
						textMeasureRect.height() > texYOffset2)) {
			measureTestTextSize -= 2;
			textPaintCpu1.setTextSize(measureTestTextSize);
			textPaintCpu1.getTextBounds(measureTestText, 0, measureTestText.length(), textMeasureRect);
		}
		
		// The first line's y is one gap plus the measured text height below the top of the image.
		cpuTextLocation1 = new Point(
				cpuBitmapLocation.right + texXOffset,
				cpuBitmapLocation.top + texYOffset + 
				textMeasureRect.height());

		// Player lines are anchored left of the player's image and drawn right-aligned, which
		// mirrors the opponent's side.
		playerTextLocation1 = new Point(
				playerBitmapLocation.left - texXOffset,
				playerBitmapLocation.top + texYOffset + 
				textMeasureRect.height());

		// A second pass fits the quote font, starting at 36, to the longest of the four quote
		// lines.
		measureTestTextSize = 36;
		
		measureTestText = playerTexts[1];
		if (playerTexts[2].length() > measureTestText.length()) {
			measureTestText = playerTexts[2];
		}
		if (cpuTexts[1].length() > measureTestText.length()) {
			measureTestText = cpuTexts[1];
		}
		if (cpuTexts[2].length() > measureTestText.length()) {
			measureTestText = cpuTexts[2];
		}

		textPaintCpu2.setTextSize(measureTestTextSize);
		textPaintCpu2.getTextBounds(measureTestText, 0, measureTestText.length(), textMeasureRect);

		while (measureTestTextSize > 12 && 
				(textMeasureRect.width() > bothTextLocation.width() ||
						textMeasureRect.height() > texYOffset2)) {
			measureTestTextSize -= 2;
			textPaintCpu2.setTextSize(measureTestTextSize);
			textPaintCpu2.getTextBounds(measureTestText, 0, measureTestText.length(), textMeasureRect);
		}

		// Each following line steps down by one gap plus the quote height measured by the second
		// loop.
		cpuTextLocation2 = new Point(
				cpuTextLocation1.x, 
				cpuTextLocation1.y + texYOffset + 
				textMeasureRect.height()); 
		
		cpuTextLocation3 = new Point(
				cpuTextLocation2.x, 
				cpuTextLocation2.y + texYOffset + 
				textMeasureRect.height());

		playerTextLocation2 = new Point(
				playerTextLocation1.x, 
				playerTextLocation1.y + texYOffset + 
				textMeasureRect.height()); 
		
		playerTextLocation3 = new Point(
				playerTextLocation2.x, 
				playerTextLocation2.y + texYOffset + 
				textMeasureRect.height());
		
		textPaintPlayer1 = new Paint();
		textPaintPlayer1.setAntiAlias(true);
		textPaintPlayer1.setColor(Color.YELLOW);
		textPaintPlayer1.setTextAlign(Paint.Align.RIGHT);
		
		textPaintPlayer1.setTypeface(textTypeface);

		// The player paints copy the sizes fitted on the opponent paints, so both sides match.
		textPaintPlayer1.setTextSize(textPaintCpu1.getTextSize());

		textPaintPlayer2 = new Paint();
		textPaintPlayer2.setAntiAlias(true);
		textPaintPlayer2.setColor(Color.WHITE);
		textPaintPlayer2.setTextAlign(Paint.Align.RIGHT);

		textPaintPlayer2.setTypeface(textTypeface);
		
		textPaintPlayer2.setTextSize(textPaintCpu2.getTextSize());

		// The two overlay fills are black at alpha 125, about half of 255, and a dark blue at 245,
		// nearly opaque.
		opacityPaint1 = new Paint();
		opacityPaint1.setStyle(Paint.Style.FILL);
		opacityPaint1.setColor(Color.BLACK);
		opacityPaint1.setAlpha(125);

		opacityPaint2 = new Paint();
		opacityPaint2.setStyle(Paint.Style.FILL);
		opacityPaint2.setColor(Color.parseColor("#0e1b3a"));
		opacityPaint2.setAlpha(245);

	}

}
