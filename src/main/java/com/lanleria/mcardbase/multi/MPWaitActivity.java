/*
 * Runs the waiting screen for a multiplayer match. Each resume starts a one-second countdown and
 * asks the client to check whether the game is ready. A ready result copies both players into
 * MPContext, shows a start countdown, then opens MPGameActivity. Timeout, the back key, five
 * errors in a row or an exception all go through timeExpired, which stops the timers and sends a
 * check-or-cancel request whose reply either still starts the game or closes the screen. The flags
 * gameStarted, gameCancelled and timeIsExpired block late callbacks, and onDestroy cancels the
 * game on the server unless it started.
 */
package com.lanleria.mcardbase.multi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.engine.MPClient;
import com.lanleria.mcardbase.multi.entity.CheckGameReadyResult;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MPWaitActivity extends BaseActivity implements MPClient.CheckGameReadyCompletedDelegate, MPClient.CheckGameReadyOrCancelCompletedDelegate {

	private MPClient mp;
	
	/**
	 * Start of the wait; StartTimeTimer keeps it while a countdown timer exists and resets it once
	 * StopTimers has nulled the timer.
	 */
	private long waitStartTimeMs;
	private Timer timeTimer;
	private Timer startTimer;
	private boolean gameStarted;
	private boolean gameCancelled;
	private boolean timeIsExpired;
	/**
	 * Seconds left in the start countdown; decremented by each start timer tick.
	 */
	private int startGameCounter;
	private boolean backKeyPressed;
	private CheckGameReadyResult checkResult;
	/**
	 * The latest result from each client callback is kept in a field so that the Runnable posted
	 * to the UI thread can read it.
	 */
	private CheckGameReadyResult checkOrCancelResult;
	/**
	 * Message shown as a toast when the screen closes after timeExpired; null or empty means no
	 * toast.
	 */
	private String messageBeforeExit;
	/**
	 * Counts failed checks in a row; any successful check resets it.
	 */
	private int errorCounter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        try {
	        setContentView(R.layout.mpwait);
	        this.setKeepScreenOn(); //keep screen on
	        this.initMp();
	        
        } catch (Exception ex) {
        	this.handleInitError(ex);
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		this.initView();
		MusicManager.start(this, 0);
	}
    
    @Override
    public void onBackPressed() {
    	//back key cancels the wait only once
    	if (!this.gameStarted && !this.backKeyPressed) {
    		this.backKeyPressed = true;
    		// Passing null closes without a toast unless the final check starts the game.
    		this.timeExpired(null);
    	}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.StopTimers(true);

		// Only an unstarted game is cancelled on the server and has its shared data reset; a
		// started game keeps MPContext for MPGameActivity.
		if (!this.gameStarted) {
			if (!this.gameCancelled) {
				this.gameCancelled = true;
				try {
					this.mp.CancelGame(MPContext.GameId);
				} catch (Exception ignore) { }
			}
			
			MPContext.ResetGameData();
		}

		this.mp = null;
	}
    
    private void initMp() {
    	this.mp = new MPClient();
    	this.mp.CheckGameReadyCompleted = this;
    	this.mp.CheckGameReadyOrCancelCompleted = this;
    }
    
    private void initView() {
    	//set fonts
	    this.initAllFonts();
	    
	    //set info message
	    this.setTextViewValue(R.id.mpwaitInfoLabel, "Waiting on other players...");
	    this.setTextViewValue(R.id.mpwaitInfoValue, "");
	    
	    //wait time visible
	    this.findViewById(R.id.mpwaitWaitTime).setVisibility(View.VISIBLE);
	    
	    //clear players data
	    this.ClearPlayersData();
	    
	    //start time timer
	    this.StartTimeTimer();
	    
	    //check if game is ready
	    this.mp.StopCheckTimer();
	    // This runs on every resume, so the client's check timer is stopped before a new check is
	    // requested.
	    this.mp.CheckGameReady();
    }
 
    public void CheckGameReadyCompleted(CheckGameReadyResult result) {
		// Once the wait has ended in any way, late poll results are dropped and the
		// check-or-cancel reply decides the outcome.
		if (!this.gameCancelled && !this.gameStarted && !timeIsExpired) {
			this.checkResult = result;
			this.runOnUiThread(this.CheckGameReadyCompletedRun);
		}
	}
    
    /**
     * Not gated by the flags, because this reply is the final answer after timeExpired.
     */
    public void CheckGameReadyOrCancelCompleted(CheckGameReadyResult result) {
		this.checkOrCancelResult = result;
		this.runOnUiThread(this.CheckGameReadyOrCancelCompletedRun);
	}
    
    private Runnable CheckGameReadyCompletedRun = new Runnable() {
        public void run() {
        	try {
        		if (!checkResult.HasError) {
        			errorCounter = 0;
        		
        			if (checkResult.IsNotFound) {
        				//cancelled
        				gameCancelled = true;
        				continueMusic = true;
        				finish();
        			} else if (checkResult.IsOk) {
        				//start game
        				LoadPlayersData(checkResult);
        				StartGame(checkResult);
        			}
        		} else {
        			// For example, four errors followed by a success reset the count to zero, but
        			// five errors in a row end the wait with the last error message.
        			errorCounter++;
        			if (errorCounter >= 5) {
        				timeExpired(checkResult.ErrorMessage);
        			}
        		}
        	} catch (Exception ex) {
        		BugSenseHandler.log("Wait", ex);
        		timeExpired("Sorry, an error has occurred.");
        	}
        }
    };
    
    private Runnable CheckGameReadyOrCancelCompletedRun = new Runnable() {
        public void run() {
        	// Starts as true, so every outcome except IsOk closes the screen in finally, including
        	// a cancelled reply, an unrecognised reply and an exception.
        	boolean quitError = true;
        	try {
        		if (checkOrCancelResult.IsOk) {
        			quitError = false;
    				LoadPlayersData(checkOrCancelResult);
    				StartGame(checkOrCancelResult);
    			} else if (checkOrCancelResult.IsCancelled) {
    				//cancelled
    				gameCancelled = true;
    			} 
     
        	} catch (Exception ex) { 
        		BugSenseHandler.log("Wait", ex);
        		
        	} finally {
        		if (quitError) {
        			if (messageBeforeExit != null && messageBeforeExit.length() > 0)
        				Toast.makeText(MPWaitActivity.this, messageBeforeExit, Toast.LENGTH_LONG).show();
	    			continueMusic = true;
	    			finish();
	    		}
        	}
        }
    };
    
    //time timer 1 sec interval
    private void StartTimeTimer() {
    	// Also resets when the start time is still zero, so the first resume always starts the
    	// wait from now.
    	if (this.timeTimer == null || this.waitStartTimeMs == 0) {
    		this.waitStartTimeMs = System.currentTimeMillis();
    	}
    	
    	if (this.timeTimer != null)
    		this.timeTimer.cancel();
    	this.timeTimer = new Timer();
        this.timeTimer.schedule(new TimerTask() {          
	        @Override
	        public void run() {
	        	timeTimer_TickTask();
	        }
        }, 0, 1000);
    }
    
	private void timeTimer_TickTask() {
		this.runOnUiThread(this.timeTimer_Tick);
	}
	
	private Runnable timeTimer_Tick = new Runnable() {
	    public void run() {
	    	if (!gameCancelled && !gameStarted && !timeIsExpired) {
	    		long now = System.currentTimeMillis();
	    		// Elapsed time is rounded to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
	    		// The remaining time is shown with at least two digits, so 7 displays as "07".
	    		long elapsedTimeSec = Math.round((now - waitStartTimeMs) / 1000.0);
	    		long remainingTime = MPConsts.TIME_GAME_READY_MAX_WAIT_SEC - elapsedTimeSec;
	    		if (elapsedTimeSec >= MPConsts.TIME_GAME_READY_MAX_WAIT_SEC) {
	    			timeExpired("Sorry, could not find any player. Try again later.");
	    		} else {
	    			DecimalFormat formatter = new DecimalFormat("00");
	    			String strTime = formatter.format(remainingTime);
	    			setTextViewValue(R.id.mpwaitWaitTime, strTime);
	    		}
	    	}
	    }
	};
	
	private void timeExpired(String message) {
		try {
			this.messageBeforeExit = message;
			// Set before the timers stop, so any tick or poll result already queued on the UI
			// thread does nothing.
			this.timeIsExpired = true;
			
			this.StopTimers(false);
			this.setTextViewValue(R.id.mpwaitWaitTime, "Wait...");	
			
			//close
			this.mp.CheckGameReadyOrCancel();
		
		} catch (Exception ex) {
			// If the request cannot be sent, the screen closes right away with the same message.
			if (this.messageBeforeExit != null && this.messageBeforeExit.length() > 0)
				Toast.makeText(MPWaitActivity.this, messageBeforeExit, Toast.LENGTH_LONG).show();
			this.continueMusic = true;
			this.finish();
		}
	}
    
    //stop timers
	private void StopTimers(boolean hideWaitTime) {
		try {
			if (this.timeTimer != null) {
				this.timeTimer.cancel();
				this.timeTimer.purge();
			}
		} catch (Exception ignore) {
		} finally {
			// Nulling the field makes the next StartTimeTimer reset waitStartTimeMs.
			this.timeTimer = null;
			
			if (hideWaitTime) {
				try {
					this.findViewById(R.id.mpwaitWaitTime).setVisibility(View.GONE);
				} catch (Exception ignore) { }
			}
		}
		
		try {
			if (this.startTimer != null) {
				this.startTimer.cancel();
				this.startTimer.purge();
			}
		} catch (Exception ignore) {
		} finally {
			this.startTimer = null;
		}
		
		try {
			if (this.mp != null)
				this.mp.StopCheckTimer();
		} catch (Exception ignore) { }
	}
	
	//start game
	private void StartGame(CheckGameReadyResult result) {
		//stop timers
		this.gameStarted = true;
		// gameStarted is set before this call, so queued ticks are ignored and onDestroy leaves
		// MPContext intact.
		this.StopTimers(true);
		
		MPContext.PlayerId1 = result.Player1Id;
		MPContext.PlayerName1 = result.Player1Name;
		MPContext.PlayerHeroIndex1 = result.Player1Hero;
		MPContext.PlayerDeckSize1 = result.Player1DeckSize;
		MPContext.PlayerId2 = result.Player2Id;
		MPContext.PlayerName2 = result.Player2Name;
		MPContext.PlayerHeroIndex2 = result.Player2Hero;
		MPContext.PlayerDeckSize2 = result.Player2DeckSize;
		MPContext.PlayersHeroesLevel = result.PlayersHeroesLevel;
		// Computed after both player ids are stored in MPContext.
		MPContext.MyPlayerIndex = (MPContext.IsPlayer1() ? 1 : 2);
		
		// The label first shows the full count. With a count of 3, the ticks at 1, 2 and 3 seconds
		// display 3, 2 and 1 and decrement the count to 2, 1 and 0, and the last tick starts the
		// game.
		this.startGameCounter = MPConsts.TIME_START_GAME_SEC;
		this.setTextViewValue(R.id.mpwaitInfoLabel, "Game Ready... Starting in");
		this.setTextViewValue(R.id.mpwaitInfoValue, String.valueOf(this.startGameCounter));
		
		//set start timer
		this.startTimer = new Timer();
        this.startTimer.schedule(new TimerTask() { 		          
	        @Override
	        public void run() {
	        	startTimer_TickTask();
	        }
        }, 1000, 1000);
	}

	private void startTimer_TickTask() {
		this.runOnUiThread(this.startTimer_Tick);
	}
	
	private Runnable startTimer_Tick = new Runnable() {
	    public void run() {
	    	setTextViewValue(R.id.mpwaitInfoValue, String.valueOf(startGameCounter));
	    	startGameCounter--;
	    	if (startGameCounter == 0)
	    		DoStartGame();
	    }
	};
	
	private void DoStartGame() {
		// Stops the start timer so no further ticks can call this again.
		this.StopTimers(true);
		this.gameStarted = true;
		
		Intent i = new Intent(this, MPGameActivity.class);
		startActivity(i);
		finish();
	}
	
	private void ClearPlayersData() {
		setTextViewValue(R.id.mpwaitPlayer1Value, "---");
		setTextViewValue(R.id.mpwaitPlayer2Value, "---");
	}
	
	private void LoadPlayersData(CheckGameReadyResult result) {
		this.setTextViewValue(R.id.mpwaitPlayer1Value, result.Player1Name);
    	this.setTextViewValue(R.id.mpwaitPlayer2Value, result.Player2Name);
    	
    	//device images
    	ImageView img1 = (ImageView) this.findViewById(R.id.mpwaitDevice1Image);
    	// The device icon is Android, Windows Phone or unknown, tested in that order.
    	if (result.Player1IsAndroid())
    		img1.setImageResource(R.drawable.android_icon);
    	else if (result.Player1IsWP())
    		img1.setImageResource(R.drawable.wp_icon);
    	else
    		img1.setImageResource(R.drawable.unknown_icon);
    	
    	ImageView img2 = (ImageView) this.findViewById(R.id.mpwaitDevice2Image);
    	if (result.Player2IsAndroid())
    		img2.setImageResource(R.drawable.android_icon);
    	else if (result.Player2IsWP())
    		img2.setImageResource(R.drawable.wp_icon);
    	else
    		img2.setImageResource(R.drawable.unknown_icon);
	}
}
