/*
 * Shows the result screen after a multiplayer game. On creation it builds an MPClient, registers
 * itself as the stats callback, shows only the wait panel and requests the game stats. When
 * GameStatsCompleted arrives, it either shows the error panel or fills in both players' rows,
 * picks a title from the winner id, and checks for achievements from Player1Wins. Leaving the
 * screen clears the shared MPContext game data.
 */
package com.lanleria.mcardbase.multi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.engine.MPClient;
import com.lanleria.mcardbase.multi.entity.BaseResult;
import com.lanleria.mcardbase.multi.entity.GameStatsResult;

import java.util.ArrayList;

public class MPEndGameActivity extends BaseActivity implements MPClient.GameStatsCompletedDelegate{
	private MPClient mp;
	/**
	 * MPGameActivity sets this extra to "yes" only when the local player won.
	 */
	public static final String EXTRA_GAME_WON = "mpendgmw";	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try {			
			setContentView(R.layout.mpendgame);
			
			// initMp must run before initView, because initView calls mp.GetGameStats() and the
			// callback has to be registered first.
			initMp();
			loadExtras();
			initView();
			
			showAds();
		} catch (Exception ex){
			handleInitError(ex);
		}
	}
	
	private void showAds(){
    	if (!MCContext.isPaidAppVersion) createAndShowInterstitial();
    }

	@Override
	protected void onResume(){
		super.onResume();
		MusicManager.start(this, 2);
	}
	
	private void loadExtras(){

	}
	
	private void initMp(){
		mp = new MPClient();
		// Without this delegate the stats result would never reach GameStatsCompleted.
		mp.GameStatsCompleted = this;
	}
	
	private void initView(){
		initAllFonts();
		
		Button btnExit = (Button)findViewById(R.id.mpendgameBtnExit);
		btnExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				ExitGame();
			}
		});
		
		// Only the wait panel is visible until the result arrives, so the user cannot see empty
		// player rows.
		this.setTextViewValue(R.id.mpendgameTitleLabel, "Fetching result...");
		EnablePage(false,false,true);
		
		// The result comes back through GameStatsCompleted.
		mp.GetGameStats();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//clear all MP data
		MPContext.ResetGameData();
	}

	protected void ExitGame(){
		finish();
	}
	
	/**
	 * Each flag drives one panel. GONE (rather than INVISIBLE) keeps hidden panels from taking
	 * layout space. Every caller in this class passes exactly one true.
	 */
	private void EnablePage(boolean enablePlayer, boolean enableError, boolean enableWait){
		View vPlayer = findViewById(R.id.mpendgamePlayerPanel);
		View vError =  findViewById(R.id.mpendgameErrorPanel);
		View vWait = findViewById(R.id.mpendgameWaitPanel);
		
		vPlayer.setVisibility(enablePlayer ? View.VISIBLE : View.GONE);
		vError.setVisibility(enableError ? View.VISIBLE : View.GONE);
		vWait.setVisibility(enableWait ? View.VISIBLE : View.GONE);
	}

	@Override
	public void GameStatsCompleted(GameStatsResult result){
		try
		{
			// A cancelled request returns without touching the UI, so the wait panel stays shown.
			if (result.IsCancelled) { return; }
			
			// Either an error flag or a not-ok result counts as a failure and shows the error
			// panel.
			if (result.HasError || !result.IsOk)
			{
				ShowError(result);
			}
			else
			{
				LoadPlayersData(result);
				EnablePage(true, false, false);
				
				// Player1Wins is passed as a string, and CheckAchievements parses it.
				CheckAchievements(result.Player1Wins);
			}
		}
		catch (Exception ex)
		{
			// Failures while filling the UI are logged and toasted, and the panels stay as they
			// were.
			BugSenseHandler.log("EndGame", ex);
			Toast.makeText(this, "An error has occurred." + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void LoadPlayersData(GameStatsResult result){
		
		//set title
		if (result.GameResultCancelled){
			// A cancelled game result takes precedence over the winner id. A null winner id falls
			// through to "Game Lost!".
			this.setTextViewValue(R.id.mpendgameTitleLabel, "Draw,no cards played");
		} else if (result.WinnerPlayerId != null && result.WinnerPlayerId.equals(MPContext.MyPlayerId)){
			this.setTextViewValue(R.id.mpendgameTitleLabel, "Game Won!");
		} else{
			this.setTextViewValue(R.id.mpendgameTitleLabel, "Game Lost!");
		}

		setTextViewValue(R.id.mpendgamePlayer1Value, result.Player1Name);
		setTextViewValue(R.id.mpendgameLevel1Value, result.Player1Level);
		setTextViewValue(R.id.mpendgameScore1Value, result.Player1Score);
		// Shows wins and losses, for example 12 wins and 3 losses display as "12/3".
		setTextViewValue(R.id.mpendgameStats1Value, result.Player1Wins + "/" + result.Player1Loss);
		setTextViewValue(R.id.mpendgamePlayer2Value, result.Player2Name);
		setTextViewValue(R.id.mpendgameLevel2Value, result.Player2Level);
		setTextViewValue(R.id.mpendgameScore2Value, result.Player2Score);
		setTextViewValue(R.id.mpendgameStats2Value, result.Player2Wins + "/" + result.Player2Loss);
		
		//android,wp
		ImageView img1 = (ImageView)findViewById(R.id.mpendgameDevice1Image);
		// Android is checked first, then WP; any other device gets the unknown icon.
		if (result.Player1IsAndroid())
			img1.setImageResource(R.drawable.android_icon);
		else if (result.Player1IsWP())
			img1.setImageResource(R.drawable.wp_icon);
		else
			img1.setImageResource(R.drawable.unknown_icon);
		
		ImageView img2 = (ImageView)findViewById(R.id.mpendgameDevice2Image);
		if (result.Player2IsAndroid())
			img2.setImageResource(R.drawable.android_icon);
		else if (result.Player2IsWP())
			img2.setImageResource(R.drawable.wp_icon);
		else
			img2.setImageResource(R.drawable.unknown_icon);
	}
	
	/**
	 * Check for newly unlocked achievements. Will fetch and set a string message
	 * in the UI about the result.
	 */
	private void CheckAchievements(String playerWonStr){
		
		// The default message is set first, so it remains when nothing is unlocked or when a later
		// step throws.
		try {				
			//check for achievements
			setTextViewValue(R.id.mpendgameAchievements, "No achievements unlocked.");
			
			//search by player wins
			int playerWon = 0;
			// A null or non-numeric string leaves playerWon at 0, which skips the achievement
			// check entirely.
			try { playerWon = Integer.parseInt(playerWonStr); } catch (Exception eParse) {}
			
			if (playerWon > 0) {
				ArrayList<Integer> newCardTypes = MCAchievements.checkAchievement(playerWon);
				// A null or empty list means nothing new was unlocked. Two new types, for example,
				// show "Achievement unlocked! 2 new card added!", and the cards are added to every
				// user deck.
				if (newCardTypes != null && newCardTypes.size() > 0) {
					//if we got here there is a new card unlocked!					
					setTextViewValue(R.id.mpendgameAchievements, "Achievement unlocked! " + newCardTypes.size() + " new card added!");
					
					//Also insert into user decks
					StorageHelper.AddCardsToAllUserDecks(this, newCardTypes);		
				}
			}	
		} catch (Exception ex) {
			// Errors are only logged, and the achievements label keeps the last text set.
			BugSenseHandler.log("EndGameAchievements", ex);
		}
	}
	
	private void ShowError(BaseResult result){
		// A null or empty error message falls back to the generic text.
		if (result.ErrorMessage != null && result.ErrorMessage.length() > 0)
			setTextViewValue(R.id.mpendgameTxtError,result.ErrorMessage);
		else
			setTextViewValue(R.id.mpendgameTxtError, "A generic error has occurred.");
		EnablePage(false,true,false);
	}

}
