package com.lanleria.mcardbase.multi;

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
import com.lanleria.mcardbase.multi.engine.MPGameEngine;

/**
 * A SurfaceView that runs MPGameEngine on a background thread. End-of-level results reach the
 * activity through a Handler.
 */
public class MPGameView extends SurfaceView implements SurfaceHolder.Callback {

	class MPGameThread extends Thread {

		private Handler handler;

		private SurfaceHolder mSurfaceHolder;
		private Context context;
		private MPGameEngine gameEngine;
		private volatile boolean running;
		private volatile boolean activityPaused;
		private volatile boolean paused;

		public MPGameThread(SurfaceHolder surfaceHolder, Context context,
				MPGameEngine gameEngine, Handler handler) {
			mSurfaceHolder = surfaceHolder;
			this.handler = handler;
			this.context = context;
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
		public void run() {
			try {

				//initialize frame rate
				long startTime = 0;
				int limitFps = 24;//max 24 fps
				// Integer division gives 1000 / 24 = 41 ms per frame.
				int minLoopTime = 1000 / limitFps;
				long sleepTime = 0;
			
				gameEngine.initLevel();

				// run loop
				boolean doPause = true;//will be true on first run
				// Together these make the pause overlay draw once per pause, and make
				// engine.resume() run on the first unpaused frame after it.
				boolean doResume = false;//will be false on first run, will be true after a pause occurred
				
				int errorCounter = 0;
				
				while (running) {

					// While the surface is gone, the thread polls every 2 s without touching the
					// canvas.
					if (activityPaused) {
						Thread.sleep(2000);
						continue;// do nothing
					}

					if (gameEngine.status == GameEngine.Statuses.LevelComplete
							|| gameEngine.status == GameEngine.Statuses.LevelGameOver)

					// Level finished
						break;// exit loop

					// update game state
					startTime = System.currentTimeMillis();
					Canvas c = null;
					try {
						
						if (!paused) {
							// normal drawing
							
							c = mSurfaceHolder.lockCanvas(null);
							// Engine steps run under the holder lock in a fixed order: input,
							// physics, UI, sound, then finalize.
							synchronized (mSurfaceHolder) {
								
								//check before drawing, if there was a resume request
								if (doResume){
									doResume = false;
									doPause = true;//enable pause for next...
									gameEngine.resume();
								}
								
								gameEngine.updateInput();
								gameEngine.updatePhysics();
								gameEngine.updateUI(c);
								gameEngine.updateSound();
								gameEngine.finalizeLoop();
							}
							
						} else if (doPause) {
							//pause screen drawing
													
							doResume = true;//next drawing cycle will resume
							doPause = false;//disable pause until after the resume occurs
							gameEngine.pause();
							
							c = mSurfaceHolder.lockCanvas(null);
							synchronized (mSurfaceHolder) {					
								// Black at alpha 125 of 255 dims the last frame to about half. It
								// is drawn once, not every loop.
								Paint p = new Paint();
								p.setStyle(Paint.Style.FILL);
								p.setColor(Color.BLACK);
								p.setAlpha(125);
								c.drawRect(0, 0, ScreenManager.screenWidthPx,ScreenManager.screenHeightPx, p);
							}
						}
						
						// Any successful iteration ends the error streak.
						errorCounter = 0;
					} catch (Exception ex) {
						// Up to 10 consecutive failures are tolerated. The 11th stops the loop and
						// rethrows to the outer catch. Only the sixth failure is logged.
						if (errorCounter < 10) {
							if(errorCounter == 5)//so we only log once per error streak
								BugSenseHandler.log("GAMETHREAD_LOOP", ex);
							
							errorCounter++;
						} else {
							running = false;throw ex;
						}
					} finally {
						// The canvas is posted even after an exception, so the surface is not left
						// locked.
						if (c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}

					// sleep for scheduling
					long endTime = System.currentTimeMillis();
					sleepTime = minLoopTime - (endTime - startTime);
					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
					}
				}

				// run loop finished, check if there is a game over
				if (gameEngine.status == GameEngine.Statuses.LevelGameOver) {
					// The status is checked again after the loop, so only a real level end sends a
					// message.
					Message msg = Message.obtain(handler, MSG_GAME_OVER);
					msg.sendToTarget();
				} else if (gameEngine.status == GameEngine.Statuses.LevelComplete) {
					Message msg = Message.obtain(handler, MSG_LEVEL_COMPLETE);
					msg.sendToTarget();
				}
			} catch (Exception ex) {
				running = false;
				Log.e("GAME", "Error!", ex);
				BugSenseHandler.log("GAMETHREAD", ex);
			}

		}
		

	}

	private MPGameEngine gameEngine;
	
	private MPGameThread thread;
    
    private static final int MSG_GAME_OVER = 1;
    
    private static final int MSG_LEVEL_COMPLETE = 2;

	public MPGameView(Context context, AttributeSet attrs) {
		super(context, attrs);	 
		
		initialise();
	}

	protected void initialise(){
		
		try {
			// initialise/create the game engine
			gameEngine = new MPGameEngine((Activity) getContext());
			gameEngine.initGame(this);
			
			// register our interest in hearing about changes to our surface
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);

			thread = new MPGameThread(holder, getContext(), gameEngine,
				new Handler() {
					@Override
					public void handleMessage(Message m) {
						handleThreadMessage(m);
					}
				});

			setFocusable(true); // make sure we get key events
			setFocusableInTouchMode(true);
		
		} catch (Exception ex) {
			BugSenseHandler.log("GAME", ex);
			
			// rethrow the exception to be handled further up the chain
			throw new RuntimeException("Error initialising game view.", ex); 
		}
	}
	
	protected void handleThreadMessage(Message m) {
		// The context must be an MPGameActivity, or these casts fail.
		if (m.what == MSG_GAME_OVER){
			((MPGameActivity)getContext()).showGameOver();
		} else if (m.what == MSG_LEVEL_COMPLETE){
			((MPGameActivity)getContext()).showLevelComplete(gameEngine.getPlayerStatus(), gameEngine.getCpuStatus());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// we don't need to do anything here for this app
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder){
		start();//start the game thread
	}

	/**
	 * Only flags the thread, which stays alive and sleeps until start() clears the flag.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		//Game view is hidden because the game activity is paused or destroyed.
		activityPaused();
	}

	// GAME THREAD METHODS
	////////////////////////////////////////////////////////////

	public void activityPaused() {
		thread.setActivityPaused(true);
	}
	
	public void pause() {
		thread.setPaused(true);
	}
	
	public void resume() {
		thread.setPaused(false);
	}
	
	public void start(){			
		try {
			if (gameEngine == null){
				// game engine not available, exit now
				try {Toast.makeText(this.getContext(), "Game activity has been destroyed. This game is lost.", Toast.LENGTH_LONG).show();
				} catch (Exception ex){}//ignore error
				((Activity) getContext()).finish();
				return;
			}
			
			// start game thread
			thread.setRunning(true);
			// A Thread can be started only once, so on surface recreation the existing thread is
			// unpaused instead.
			if (thread.isActivityPaused())
				thread.setActivityPaused(false);
			else
				thread.start();
		} catch (Exception ex){
			try { Toast.makeText(this.getContext(), "An error has occurred:" + ex.getMessage(), Toast.LENGTH_LONG).show();} catch (Exception eToast) {}//ignore error
			((Activity) getContext()).finish();
		}
	}	

	public void restartLevel() {
		gameEngine.restartLevel();
	}

	public void giveUp(){
		gameEngine.giveUp();
		// Unpausing lets the loop run and reach the end status set by giveUp.
		thread.setPaused(false);
	}
	
	public boolean isMenuEnabled(){
		return gameEngine != null && gameEngine.status != GameEngine.Statuses.InitLevel;
	}

	public void dispose(){
		if (gameEngine != null)
			gameEngine.dispose();
		
		// Stops the loop after its current iteration. The thread is not joined.
		try { thread.setRunning(false); } catch (Exception ex) {}
	}
}
