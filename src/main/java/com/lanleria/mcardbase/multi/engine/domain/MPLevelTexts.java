/*
 * Prepares the end-of-match banner. It picks the won, won-by-give-up or lost image, centres it on
 * screen and marks the text as appearing. The current rectangle starts as a shrunken copy of the
 * centred target. Any exception is swallowed, but the zoom start time is still recorded.
 */
package com.lanleria.mcardbase.multi.engine.domain;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.domain.LevelTexts;

public class MPLevelTexts extends LevelTexts {
	
	public void initEndGame(Resources resources, boolean iWon, boolean enemyGiveUp)
	{
		try
		{
			status = TextStatuses.Appearing;
			
			// Give-up only matters when this side won; a loss shows the same image either way.
			if (iWon)
			{
				if (enemyGiveUp)
				{
					textBitmap = BitmapHelper.getUnscaledBitmapByWidth(
							resources, R.drawable.game_won_giveup, 
							ScreenManager.levelTextsWidth);
				}
				else
				{
					textBitmap = BitmapHelper.getUnscaledBitmapByWidth(
							resources, R.drawable.game_won, 
							ScreenManager.levelTextsWidth);
				}
			}
			else
			{
				textBitmap = BitmapHelper.getUnscaledBitmapByWidth(
						resources, R.drawable.game_lost, 
						ScreenManager.levelTextsWidth);					
			}
			
			// The banner is centred, so an 800 px screen with a 600 px bitmap gives left = 100.
			int left = (ScreenManager.screenWidthPx - textBitmap.getWidth()) / 2;
			int top = (ScreenManager.screenHeightPx - textBitmap.getHeight()) / 2;
			
			targetLocation = new Rect(
					left, top,
					left + textBitmap.getWidth(), top + textBitmap.getHeight());

			currentLocation = new Rect(
					targetLocation.left, targetLocation.top,
					targetLocation.right, targetLocation.bottom);

			ShapesHelper.addInnerMarginPct(currentLocation, 95, 95);
			
			opacityPaint = new Paint();
			opacityPaint.setStyle(Paint.Style.FILL);
			opacityPaint.setColor(Color.BLACK);
			opacityPaint.setAlpha(125);
		}
		catch (Throwable e) 
		{
		}
		finally
		{
			// This runs in finally, so the zoom clock starts even when loading failed; fields set
			// before a failure keep their values.
			textZoomingStartTimeMs = System.currentTimeMillis();
		}
	}
	
}
