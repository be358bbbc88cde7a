/*
 * Shows the final score after a game ends and offers submit, leaderboard, main-menu and, for a
 * game over only, retry buttons, reporting one end-of-game event on creation. The score comes from
 * MCContext.settings.currentGameScore, and the settings are reloaded from storage when they are
 * missing. Submitting disables the button, shows a non-cancelable progress dialog and passes the
 * score to Scoreloop; this activity is registered as the submit observer in onResume and cleared
 * in onPause. onScoreSubmit closes the progress dialog, stores the status and chains the result
 * overlay, then the post overlay through onActivityResult, after which the submit button is
 * replaced by the view button.
 */
package com.lanleria.mcardbase.game;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.controls.MenuButtonView;
import com.lanleria.mcardbase.domain.GameSettings;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

public class GameEndActivity extends BaseActivity implements OnScoreSubmitObserver 
{
	
	/**
	 * Boolean intent extra; when absent the screen treats the game as lost.
	 */
	public static final String EXTRA_GAME_COMPLETE = "gamecomplete";
	
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS = 12; 

	/**
	 * Request codes that let onActivityResult tell the two overlays apart.
	 */
	private static final int SHOW_RESULT	= 0;
	private static final int POST_SCORE	= 1;
	
	private int valueGameTotal;	
	/**
	 * Becomes true only when a submission returns status 1, and changes which leaderboard
	 * viewScore opens.
	 */
	private boolean isOnlineScoresAvailable;
	private boolean isGameComplete;
	/**
	 * Status from the last onScoreSubmit, read once the result overlay returns.
	 */
	private int submitStatus;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Must run before reportEvents and initView, which both branch on isGameComplete.
			checkGameComplete();

			setContentView(R.layout.gameend);
			
			// Runs before reportEvents because the event carries the score value.
			initScore();
			reportEvents();
	
			initView();
		}
		catch(Exception ex)
		{
			handleInitError(ex);
		}
	}

	private void reportEvents() 
	{
		if (isGameComplete)
		{
			reportEvent("END_GAME", "event_game_complete", valueGameTotal);
		}
		else
		{
			reportEvent("END_GAME", "event_game_over", valueGameTotal);
		}
	}
	
	private void checkGameComplete()
	{
		isGameComplete = getIntent().getBooleanExtra(EXTRA_GAME_COMPLETE, false);
	}
	
	private void initScore() 
	{
		// The shared settings can be null or lack a current score, for example after the process
		// was recreated. If the reloaded settings still have no currentGameScore, the next line
		// throws and onCreate passes the error to handleInitError.
		if (MCContext.settings == null || MCContext.settings.currentGameScore == null)
		{
			MCContext.settings = GameSettings.load(this);
		}
		valueGameTotal = MCContext.settings.currentGameScore.gameScore;
	}

	private void initView() {
		initAllFonts();
		
		// score
		setTextViewValue(R.id.gameendScoreValue, valueGameTotal);
		
		// submit score
		MenuButtonView submitScoreButton = (MenuButtonView)findViewById(R.id.gameendSubmitScore);		
		submitScoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				submitScore();				
			}
		});
		
		// view score
		MenuButtonView viewScoreButton = (MenuButtonView)findViewById(R.id.gameendViewScore);		
		viewScoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				viewScore();				
			}
		});
	
		// menu
		MenuButtonView menuButton = (MenuButtonView)findViewById(R.id.gameendMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				showMainMenu();				
			}
		});
		
		// retry level
		MenuButtonView retryLevelButton = (MenuButtonView)findViewById(R.id.gameendRetryLevel);	
		
		// A completed game has no level left to retry, so the button is removed from the layout
		// instead of wired.
		if (isGameComplete)
		{
			retryLevelButton.setVisibility(View.GONE);
		}
		else
		{
			retryLevelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					retryLevel();				
				}
			});		
		}
	}

	protected void retryLevel() 
	{
		Intent i = new Intent(this, GameActivity.class);
		startActivity(i);
		// Finishing removes this screen from the back stack, so leaving the new game does not
		// return here.
		finish();
		
		reportEvent("event_retry_level");	
	}
		
	
	protected void submitScore() 
	{
		MenuButtonView submitScoreButton = (MenuButtonView)findViewById(R.id.gameendSubmitScore);			
		// Disabled so that a second tap cannot submit again while the first submission is pending.
		submitScoreButton.setEnabled(false);
		
		showDialog(DIALOG_PROGRESS);

		Score score = new Score(Double.valueOf(valueGameTotal), null); 
        score.setMode(null);
		// The score carries no extra data or mode, and the flag passed is the negation of
		// MCContext.isOnLine.
		ScoreloopManagerSingleton.get().onGamePlayEnded(score,
				!MCContext.isOnLine);   

		reportEvent("event_submit_score");	
	}

	protected void viewScore() 
	{
		// open the leaderboards screen
		Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
		
		if (!isOnlineScoresAvailable)
		{
			// When no score has gone online in this session, the leaderboard screen is opened with
			// a leaderboard extra of 3 instead of its default.
			intent.putExtra("leaderboard", 3);
		}
		
		startActivity(intent);	
		
		reportEvent("event_highscores_end");	
	}

	protected void showMainMenu() 
	{
		// Leaves by finishing; no menu activity is started here.
		finish();
	}
	
	@Override
	public void onScoreSubmit(int status, Exception error) {
		
		// The progress dialog is closed before the result overlay starts, so the two never stack.
		dismissDialog(DIALOG_PROGRESS);

		submitStatus = status;
		
		startActivityForResult(new Intent(this, ShowResultOverlayActivity.class), SHOW_RESULT);
	}

    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog;
    	
        switch (id)
        {
	        case DIALOG_PROGRESS:
	            dialog = createProgressDialog();
	            break;
	        default:
	        	// Only DIALOG_PROGRESS is known; any other id yields no dialog.
	        	dialog = null;
        }
        
        return dialog;
    } 

    private Dialog createProgressDialog() 
    {
        final ProgressDialog dialog = new ProgressDialog(this);
        // Not cancelable, so the user waits until onScoreSubmit dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage("Please wait..");
        
        return dialog;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {
        switch (requestCode) 
        {
	        case SHOW_RESULT: 
	        	// 4: score cached locally, no internet connection
	        	if (submitStatus != 4) 
	        	{
		            // 1: score submitted online
		            if (submitStatus == 1)
		            {
		            	isOnlineScoresAvailable = true;
		            }
		
		            startActivityForResult(new Intent(this, PostScoreOverlayActivity.class), POST_SCORE);
	        	}
	           break;
	        case POST_SCORE: 

        		MenuButtonView submitScoreButton = (MenuButtonView)findViewById(R.id.gameendSubmitScore);			
        		MenuButtonView viewScoreButton = (MenuButtonView)findViewById(R.id.gameendViewScore);			
        		
        		// After posting, the submit button is replaced by the view button, which prevents
        		// a repeat submission.
        		submitScoreButton.setVisibility(View.GONE);
        		viewScoreButton.setVisibility(View.VISIBLE);
        		
	           break;
        }
    }


	/**
	 * Empty on purpose: the back key does nothing here, so the screen can only be left through its
	 * buttons.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);

		// Music keeps playing only when continueMusic was set to true after the last onResume,
		// which resets it.
		if (!continueMusic)
		{
			MusicManager.pause();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
		
		continueMusic = false;
		MusicManager.start(this, 2);
	}

}
