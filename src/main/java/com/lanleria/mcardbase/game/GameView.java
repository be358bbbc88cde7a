/*
 * A SurfaceView that owns the GameEngine and runs it on a GameThread at no more than 24 frames per
 * second. The thread is created in the constructor and started by the first surfaceCreated; later
 * surfaceCreated calls only clear its activityPaused flag, because a Thread cannot be started
 * twice. Each frame locks the canvas and, while holding the holder's monitor, runs the engine's
 * input, physics, drawing, sound and finalize steps. When paused, it pauses the engine and draws
 * one translucent black overlay, then idles. When the engine reports level complete or game over,
 * the loop ends and a message to the Handler made in the constructor calls back into GameActivity.
 * stop() ends and joins the thread and disposes the engine, after which start() only finishes the
 * activity.
 */
package com.lanleria.mcardbase.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.engine.GameEngine;

public class GameView extends SurfaceView implements SurfaceHolder.Callback 
{
	class GameThread extends Thread 
	{
		private SurfaceHolder mSurfaceHolder;
		
		/**
		 * The three flags are volatile because the UI thread writes them and the game thread reads
		 * them in every iteration. running ends the loop, activityPaused makes it sleep without
		 * touching the surface, and paused switches it to the overlay branch.
		 */
		private volatile boolean running;
		private volatile boolean activityPaused;
		private volatile boolean paused;
		
		private GameEngine gameEngine;
		private Handler handler;
		
		public GameThread(SurfaceHolder surfaceHolder, GameEngine gameEngine, Handler handler) 
		{
			this.mSurfaceHolder = surfaceHolder;
			this.handler = handler;
			
			this.gameEngine = gameEngine;
	   }
	
		public boolean isRunning() {
			return running;
		}
	
		public void setRunning(boolean running) {
			this.running = running;
		}
	
		public boolean isActivityPaused() {
			return activityPaused;
		}
	
		public void setActivityPaused(boolean activityPaused) {
			this.activityPaused = activityPaused;
		}

		public boolean isPaused() {
			return paused;
		}
	
		public void setPaused(boolean paused) {
			this.paused = paused;
		}
					
		@Override
		public void run() 
		{
			try
			{
				// initialise once per level
				
				final int limitFps = 24;
	
				// Integer division gives 1000 / 24 = 41 ms, the shortest time one iteration may
				// take.
				final int minLoopTime = 1000 / limitFps;	
				Canvas c;
								
				// Runs on the game thread once per thread run, before the first frame.
				gameEngine.initLevel();
	
				// The two flags alternate, so engine.pause() and the overlay happen once when a
				// pause starts and engine.resume() happens once on the first frame after it;
				// doPause starts true so the first pause is handled.
				boolean doPause = true;
				boolean doResume = false;
				int nrExceptions = 0;
				
				while (running) 
				{
					// While the surface is gone, nothing is locked; the loop polls every 2 seconds
					// until start() clears the flag or running goes false.
					if (this.activityPaused)
					{
						Thread.sleep(2000);						
					}
					else if (gameEngine.status == GameEngine.Statuses.LevelComplete
						|| gameEngine.status == GameEngine.Statuses.LevelGameOver)
						{
							
							// The loop is left with running still true, and the status check after
							// the loop sends the matching message.
							break;
						} // level complete
					else
					{
						long startTime = System.currentTimeMillis();
						c = null;
						
						try
						{
							if (!paused)
							{						
								c = mSurfaceHolder.lockCanvas(null);
	
								synchronized (mSurfaceHolder) 
								{
									if (doResume)
									{
										doResume = false;
										doPause = true;
	
										// only resume graphics AFTER the lock
										gameEngine.resume();
									}
									
									gameEngine.updateInput();
									
									gameEngine.updatePhysics();
									
									gameEngine.updateUI(c);
									
									gameEngine.updateSound();
									
									gameEngine.finalizeLoop();
								}
	
							} // pause thread
							else
							{
								// Later paused iterations lock nothing, so nothing new is posted
								// and the surface keeps showing the overlay frame.
								if (doPause)
								{
									doResume = true;
									doPause = false;
	
									gameEngine.pause();
									
									c = mSurfaceHolder.lockCanvas(null);
									
									synchronized (mSurfaceHolder) 
									{
										Paint p = new Paint();
										p.setStyle(Paint.Style.FILL);
										int pausedcolor = Color.BLACK;
										p.setColor(pausedcolor);
										// An alpha of 125 out of 255 makes the black fill about
										// half transparent.
										p.setAlpha(125);
										c.drawRect(0, 0,
												ScreenManager.screenWidthPx, ScreenManager.screenHeightPx,
												p);
									}						
								}
							}
							
							// no exceptions
							nrExceptions = 0;
						}
						catch (Exception ex)
						{
							// Up to 10 failing frames in a row are tolerated, and the counter
							// returns to 0 after any good frame. The error is reported once, on
							// the sixth failure, when the count is 5. The eleventh failure in a
							// row is rethrown to the outer catch, which logs it and ends the
							// thread without sending any message.
							if (nrExceptions < 10)
							{
								if (nrExceptions == 5)
								{
									BugSenseHandler.log("GAMETHREAD_LOOP", ex);
								}
								// give opportunity to overcome some exceptions
								nrExceptions++;
								// release the canvas here so it is not posted twice
								if (c != null)
								{
									// Posted here and set to null so that the finally block does
									// not unlock the same canvas a second time.
									mSurfaceHolder.unlockCanvasAndPost(c);
									c = null;
								}
							}
							else
							{
								running = false;
								
								// not overcome so in the end throw exception
								throw ex;
							}
						}
						finally
						{
							// do this in a finally so that if an exception is thrown
							// during the above, we don't leave the Surface in an
							// inconsistent state
							
							if (c != null) 
							{
								mSurfaceHolder.unlockCanvasAndPost(c);
							}
						}
	
						long endTime = System.currentTimeMillis();					
						// For example, a 15 ms frame sleeps 41 - 15 = 26 ms, while a frame of 41
						// ms or more does not sleep at all.
						long sleepTime = minLoopTime - (endTime - startTime);
						
						if (sleepTime > 0)
						{
							try 
							{
								Thread.sleep(sleepTime);
							} catch (InterruptedException ex) 
							{
							}					
						}					
					} // game playing
				}
	
				// A loop ended by stop() sends a message only if the engine had already reached
				// one of these two states.
				if (gameEngine.status == GameEngine.Statuses.LevelGameOver) 
				{
					// The message goes to the Handler made in the constructor, so
					// handleThreadMessage runs on the looper of the thread that built the view
					// rather than on the game thread.
					Message msg = Message.obtain(handler, MSG_GAME_OVER);
					msg.sendToTarget();
				}
				else
				if (gameEngine.status == GameEngine.Statuses.LevelComplete) 
				{
					Message msg = Message.obtain(handler, MSG_LEVEL_COMPLETE);
					msg.sendToTarget();
				} // level complete			
			}
			catch (Exception ex)
			{
				running = false;

				Log.e("GAME", "Error!", ex);
				
				BugSenseHandler.log("GAMETHREAD", ex);
			}
		}
	}

	private static final int MSG_GAME_OVER = 1;
	private static final int MSG_LEVEL_COMPLETE = 2;
		
	private GameThread thread;

	private GameEngine gameEngine;
	
	public GameView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialise();
	}
	
	
	protected void initialise()
	{
		try
		{
			// The context must be an Activity, and handleThreadMessage further requires it to be a
			// GameActivity.
			gameEngine = new GameEngine((Activity)getContext());
			gameEngine.initGame(this);
					
			// register our interest in hearing about changes to our surface
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
	
			// create thread only; it's started in surfaceCreated()
			thread = new GameThread(holder, gameEngine, new Handler() {
				@Override
				public void handleMessage(Message m) {
					handleThreadMessage(m);
				}
			});
	
			setFocusable(true); // make sure we get key events
			setFocusableInTouchMode(true);
		}
		catch (Exception ex)
		{
			BugSenseHandler.log("GAME", ex);
			
			// Rethrown so that building the view fails, which reaches GameActivity.onCreate as an
			// exception from setContentView.
			throw new RuntimeException("Error initialising game view.", ex);
		}
	}
	
	protected void handleThreadMessage(Message m) 
	{
		if (m.what == MSG_GAME_OVER)
		{
			// show game over
			((GameActivity)getContext()).showGameOver();
		} 
		else if (m.what == MSG_LEVEL_COMPLETE)
		{
			// show level complete
			((GameActivity)getContext()).showLevelComplete(gameEngine.getPlayerStatus(), gameEngine.getCpuStatus());
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		// configuration changes are not supported
	}
	
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
		start();
	}
	
	
	/**
	 * A destroyed surface does not stop the thread; it only idles it until surfaceCreated calls
	 * start() again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		activityPaused();
	}
	

	public void activityPaused()
	{
		// need to pause thread when activity goes into background
		thread.setActivityPaused(true);
	}
	
	/**
	 * Only a flag is set here; the engine itself is paused by the game thread on its next
	 * iteration.
	 */
	public void pause() 
	{
		thread.setPaused(true);
	}

	public void resume() 
	{
		thread.setPaused(false);
	}
	
	
	public void start()
	{
		try
		{
			// stop() sets gameEngine to null
			if(gameEngine == null) 
			{
				try 
				{
					Toast.makeText(getContext(),
						"Game activity has been destroyed. You need to restart your game.",
							Toast.LENGTH_LONG).show();
				}
				catch (Exception ex)
				{
				}

				((Activity)getContext()).finish(); 
			}
			else
			{
				thread.setRunning(true);
				
				// A second surfaceCreated must wake the idle thread instead of starting it,
				// because starting a Thread twice throws IllegalThreadStateException.
				if (thread.isActivityPaused())
				{
					thread.setActivityPaused(false);
				}
				else
				{
					thread.start();						
				}
			}
		}
		catch (Exception ex)
		{
			try 
			{
				 Toast.makeText(
						 getContext(), "An error has occurred:" + ex.getMessage(), Toast.LENGTH_LONG).show();							
			}
			catch (Exception exi)
			{
			}
			
			((Activity)getContext()).finish(); 			
		}
	}
	
	
	public void restartLevel() 
	{
		gameEngine.restartLevel();
	}
	
	public boolean isMenuEnabled()
	{
		// The menu counts as usable once the engine exists and has moved past InitLevel.
		return (gameEngine != null
					&& gameEngine.status != GameEngine.Statuses.InitLevel);
	}
		
	public void dispose()
	{
		stop();
	}
	
	public void stop() 
	{	
		try
		{
			// errors while stopping the thread are ignored
			thread.setRunning(false);
			boolean retry = true;
			while (retry) 
			{
				try 
				{
					// Waits at most 500 ms and retries only when interrupted, so a thread still
					// running after that is not waited for any longer before the engine is
					// disposed.
					thread.join(500);
					retry = false;
				} catch (InterruptedException e) 
				{
				}
			}
		}
		catch (Exception ex)
		{
		}
		
		if (gameEngine != null)
		{
			gameEngine.dispose();
			// Setting the engine to null is what makes a later start() treat this view as
			// destroyed.
			gameEngine = null;					
		}
	}
}
