/*
 * Shows an end-of-level banner, a "complete" or "lost" image centred on a dimmed screen, that
 * grows from a small rectangle to full size, stays for a while, then is released. initEndGame
 * picks the image and sets the start time, update(gameTimeMs) moves status through Appearing,
 * Appeared and Complete, and draw paints only while a bitmap and rectangle exist. Errors are
 * caught everywhere; in update the catch still advances the status, so the sequence cannot stall
 * on a failure.
 */
package com.lanleria.mcardbase.domain;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.ScreenManager;

public class LevelTexts 
{	
	/**
	 * Callers read this to learn when the banner has finished.
	 */
	public TextStatuses status;

	protected Bitmap textBitmap;
	protected Paint opacityPaint;
	protected Rect currentLocation;
	protected Rect targetLocation;
	protected long textZoomingStartTimeMs;
	protected long textAppearedStartTimeMs;	

	public void initEndGame(Resources resources, boolean isLevelCompleted)
	{
		try
		{
			status = TextStatuses.Appearing;
			
			if (isLevelCompleted)
				this.textBitmap = BitmapHelper.getUnscaledBitmapByWidth(resources, R.drawable.level_complete, ScreenManager.levelTextsWidth);
			else
				this.textBitmap = BitmapHelper.getUnscaledBitmapByWidth(resources, R.drawable.level_lost, ScreenManager.levelTextsWidth);
			
			int left = (ScreenManager.screenWidthPx - this.textBitmap.getWidth()) / 2;
			int top = (ScreenManager.screenHeightPx - this.textBitmap.getHeight()) / 2;
			this.targetLocation = new Rect(left, top, left + this.textBitmap.getWidth(), top + this.textBitmap.getHeight());
			this.currentLocation = new Rect(this.targetLocation.left, this.targetLocation.top, this.targetLocation.right, this.targetLocation.bottom);
			// The starting rectangle is the target shrunk by the helper, so the banner begins
			// small at the centre.
			ShapesHelper.addInnerMarginPct(this.currentLocation, 95, 95);
			
			this.opacityPaint = new Paint();
			this.opacityPaint.setStyle(Paint.Style.FILL);
			this.opacityPaint.setColor(Color.BLACK);
			this.opacityPaint.setAlpha(125);
		}
		catch (Throwable e)
		{
		}
		finally
		{
			// Set in finally so timing starts even if loading failed; it uses
			// System.currentTimeMillis, so the gameTimeMs passed to update must come from the same
			// clock.
			this.textZoomingStartTimeMs = System.currentTimeMillis();
		}
	}
	
	public void update(long gameTimeMs)
	{
		try
		{
			if (this.status == TextStatuses.Appearing)
			{
				if (this.textZoomingStartTimeMs > 0)
				{
					long elapsedTime = gameTimeMs - this.textZoomingStartTimeMs;
					
					// After 1000 ms the banner snaps to its full target rectangle and the hold
					// period begins.
					if (elapsedTime > 1000)
					{
						this.currentLocation = new Rect(this.targetLocation.left, this.targetLocation.top, this.targetLocation.right, this.targetLocation.bottom);
						this.status = TextStatuses.Appeared;
						this.textAppearedStartTimeMs = gameTimeMs;
					}
					else
					{
						// Each edge moves by elapsed/600 of its remaining gap to the target,
						// measured from the current rectangle; e.g. a 100 px gap at 300 ms moves
						// 50 px this frame.
						int finalZoomTop = this.targetLocation.top - this.currentLocation.top;
						int zoomMoveTop = (int)((float)finalZoomTop * (float)elapsedTime / 600f);
						int finalZoomBottom = this.targetLocation.bottom - this.currentLocation.bottom;
						int zoomMoveBottom = (int)((float)finalZoomBottom * (float)elapsedTime / 600f);
						
						int finalZoomLeft = this.targetLocation.left - this.currentLocation.left;
						int zoomMoveLeft = (int)((float)finalZoomLeft * (float)elapsedTime / 600f);
						int finalZoomRight = this.targetLocation.right - this.currentLocation.right;
						int zoomMoveRight = (int)((float)finalZoomRight * (float)elapsedTime / 600f);
						
						this.currentLocation = new Rect(this.currentLocation.left + zoomMoveLeft, this.currentLocation.top + zoomMoveTop, 
								this.currentLocation.right + zoomMoveRight, this.currentLocation.bottom + zoomMoveBottom);
					}
				}
			}
			else if (this.status == TextStatuses.Appeared)
			{
				// The full-size banner is held for 2500 ms, then marked Complete and its bitmap is
				// recycled.
				if (gameTimeMs - this.textAppearedStartTimeMs > 2500)
				{
					this.status = TextStatuses.Complete;
					this.dispose();
				}
			}
		}
		catch (Throwable e)
		{
			// On any error the status jumps one stage ahead.
			if (this.status == TextStatuses.Appearing)
			{
				this.status = TextStatuses.Appeared;
				this.textAppearedStartTimeMs = gameTimeMs;
			}
			else if (this.status == TextStatuses.Appeared)
			{
				this.status = TextStatuses.Complete;
				this.dispose();
			}
		}
	}
	
	public void draw(Canvas canvas)
	{
		try
		{
			// Nothing is drawn after dispose or after a failed init, because the bitmap or
			// rectangle is null.
			if (this.textBitmap != null && this.currentLocation != null)
			{
				canvas.drawRect(0, 0, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx, this.opacityPaint);
				canvas.drawBitmap(this.textBitmap, null, this.currentLocation, null);
			}
		}
		catch (Throwable e)
		{
		}
	}
	
	public void dispose()
	{
		try
		{
			if (this.textBitmap != null) this.textBitmap.recycle();
		}
		catch (Throwable e)
		{
		}
		finally
		{		
			this.textBitmap = null;
		}
	}
	
	/**
	 * Stages in order: growing, held at full size, finished.
	 */
	public enum TextStatuses 
	{
		Appearing,
		Appeared,
		Complete;
	}
}
