/*
 * Hosts the multiplayer game view and its in-game menu. The back key and onPause both open the
 * options menu. Opening the menu pauses the view, and closing it without a choice resumes the
 * view. The surrender item asks for confirmation: confirming calls giveUp and cancelling resumes
 * play. When the view reports the end of the game, showEndGame converts won or lost into the
 * winner's player index and sends it through MPClient.GameEnd. The callback then opens
 * MPEndGameActivity and finishes this activity.
 */
package com.lanleria.mcardbase.multi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.controls.OkCancelDialog;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.engine.MPClient;
import com.lanleria.mcardbase.multi.entity.GameEndResult;

public class MPGameActivity extends BaseActivity implements MPClient.GameEndCompletedDelegate {
	private MPGameView gameView;
	
	/**
	 * Tells a cancel apart from a confirm, since both end in a dismiss. It is reset each time the
	 * dialog opens.
	 */
	private boolean dialogCancelled;
	/**
	 * Records whether a menu item was chosen, so that closing the menu does not resume the game
	 * under the surrender dialog.
	 */
	private boolean menuItemSelected;
	/**
	 * Once set, onPause no longer opens the menu, which matters while the end screen is launching.
	 */
	private boolean disablePauseListener;
	
	private boolean isGameWon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try {
	    	ScreenManager.init(this);
	    	setContentView(R.layout.mpgame);
	    	setKeepScreenOn();

	    	gameView = (MPGameView)findViewById(R.id.gameView);
	    	
	    } catch (Exception ex){
			handleInitError(ex);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		gameView.dispose();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){		
		try {
			Toast.makeText(this, "Game activity has been destroyed. This game is lost.", Toast.LENGTH_LONG).show();
		} catch (Exception ex){}
		
		try {
			if (gameView != null) 
				gameView.dispose();
		} catch (Exception ex){}
		
		try { MCContext.settings = GameSettings.load(this); } catch (Exception ex){}
		
		finish();
	}
	
	@Override
	public void onBackPressed(){
		openOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.mpgamemenu, menu);
	        return true;
	    } catch (Exception ex) {
	        Log.e("MENU","Error creating menu.",ex);
	        return false;
	    }		
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu){
		menuItemSelected = false;
		// Pausing sets the thread's paused flag, so the view draws its dimmed overlay.
		gameView.pause();
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public void onOptionsMenuClosed (Menu menu){
		// A selected item handles resume or surrender itself, so only a bare close resumes here.
		if (!menuItemSelected)
			resumeGame();
			
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mpgamemenuResume){
			menuItemSelected = true;
			resumeGame();
		} else if (item.getItemId() == R.id.mpgamemenuGiveup){
			menuItemSelected = true;
			// Opens the surrender confirmation. The game stays paused until the dialog closes.
			pauseGame();
		}
		else return super.onOptionsItemSelected(item);
		
		return true;
	}
	
	private void pauseGame(){		
		dialogCancelled = false;	
		OkCancelDialog dialog = new OkCancelDialog(this, "Do you want to surrender?", false);
		// Android runs the cancel listener before dismissing, so a cancel sets dialogCancelled
		// first. Only a plain dismissal gives up.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!dialogCancelled){
					giveUp();
				}
			}});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogCancelled = true;
				resumeGame();
			}});
		dialog.show();		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		try { if (!disablePauseListener) openOptionsMenu(); } catch (Exception eScreen){}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MusicManager.start(this, 1);
	}
	
	private void resumeGame(){
		gameView.resume();
	}	
	
	private void giveUp(){
		gameView.giveUp();
	}

	public void showGameOver() {
		showEndGame(false);
	}

	public void showLevelComplete(PlayerStatus playerStatus, PlayerStatus cpuStatus) {
		showEndGame(true);
	}

	/**
	 * The winner index is taken from the local side. For example, winning as player 2 sends 2, and
	 * losing as player 1 also sends 2.
	 */
	public void showEndGame(boolean gameWon) {
		
		try {
			isGameWon = gameWon;
			
			//call GameEnd
			int winnerPlayerIdx;//1=player1, 2=player2
			if (gameWon) {
				if (MPContext.IsPlayer1())
					winnerPlayerIdx = 1;
				else
					winnerPlayerIdx = 2;
			} else {
				if (MPContext.IsPlayer1())
					winnerPlayerIdx = 2;
				else
					winnerPlayerIdx = 1;
			}
			MPClient mp = new MPClient();	
			mp.GameEndCompleted = this;
			mp.GameEnd(winnerPlayerIdx);
		} catch (Exception ex){
			Toast.makeText(this, "Error registering game stats.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void GameEndCompleted(GameEndResult result){
		try{
			// Set before startActivity, so the onPause triggered by leaving does not reopen the
			// menu.
			disablePauseListener = true;
			Intent i = new Intent(this, MPEndGameActivity.class);
			
			if (isGameWon) i.putExtra(MPEndGameActivity.EXTRA_GAME_WON, "yes");
			
			startActivity(i);//open up end game activity
			// Finishing keeps the ended game off the back stack.
			finish();
		}catch(Exception ex){
			Toast.makeText(this, "Error registering game stats.", Toast.LENGTH_LONG).show();
		}
	}

}
