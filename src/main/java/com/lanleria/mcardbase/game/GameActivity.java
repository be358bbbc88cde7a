/*
 * Hosts the game surface and turns menu, back-key and lifecycle events into pause, resume, restart
 * and exit calls on the GameView. Opening the options menu pauses the game, and closing it resumes
 * play only when no item was chosen, because each item handler does its own follow-up. The exit
 * item shows an OK/Cancel dialog: cancelling resumes play, while any other dismissal stops the
 * view and finishes. GameView calls showGameOver or showLevelComplete when a level ends, and both
 * set disablePauseListener so the onPause that follows does not reopen the menu.
 */
package com.lanleria.mcardbase.game;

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

public class GameActivity extends BaseActivity 
{
	/**
	 * Found in the inflated layout; it stays null if setup throws first, which is why onDestroy
	 * and onRestoreInstanceState check it.
	 */
	private GameView gameView;

	/**
	 * Set by the cancel listener and read by the dismiss listener, which also runs after a cancel
	 * because cancelling a dialog dismisses it.
	 */
	private boolean dialogCancelled;
	private boolean disablePauseListener;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		try
		{
			// init core
			ScreenManager.init(this);

			setContentView(R.layout.game);

			setKeepScreenOn();
			
			gameView = (GameView)findViewById(R.id.gameView);
		}
		catch (Exception ex)
		{
			// Any failure in ScreenManager.init, inflation or the view lookup ends up here.
			handleInitError(ex);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (gameView != null) {
			gameView.dispose();
		}
	}

	/**
	 * Runs only when the activity is being recreated after being destroyed, and no game state is
	 * restored. Each step therefore has its own try, so that a failing toast, dispose or settings
	 * load never skips finish().
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		try
		{
			Toast.makeText(this, "Game activity has been destroyed. You need to restart your game.", Toast.LENGTH_LONG).show();
		}
		catch (Exception ex)
		{
		}

		try
		{
			if (gameView != null) {
				gameView.dispose();
			}
		}
		catch (Exception ex)
		{
		}
		
		try 
		{
			MCContext.settings = GameSettings.load(this);
		}
		catch (Exception ex)
		{
		}	
		
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// The back key never leaves the game directly; it opens the menu, and onMenuOpened then
		// pauses play.
		openOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean retValue = false;
		
		try
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.gamemenu, menu);
			
			retValue = true;;
		}
		catch (Exception ex)
		{
			Log.e("MENU", "Error creating menu.", ex);
		}
		
		return retValue;
	}
	
	@Override 
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		// Reset on every opening so the flag reflects only the current menu session.
		menuItemSelected = false;
		gameView.pause();
		
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) 
	{
	    // When an item was chosen, its handler has already resumed, restarted or shown the exit
	    // dialog, so resuming here would restart play behind that dialog.
	    if (!menuItemSelected)
	    {
	    	resumeGame();	    
	    }
	    
	    super.onOptionsMenuClosed(menu);
	}

	private boolean menuItemSelected;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retValue = true;
		
		if (item.getItemId() == R.id.gamemenuResume)
		{
			menuItemSelected = true;
			resumeGame();
		}
		else if (item.getItemId() == R.id.gamemenuRestartLevel)
		{
			menuItemSelected = true;
			restartLevel();
		}
		else if (item.getItemId() == R.id.gamemenuExitGame)
		{
			menuItemSelected = true;
			// Play stays paused until the confirmation dialog closes.
			pauseGame();
		}
		else
		{
			retValue = super.onOptionsItemSelected(item);
		}
		
	    return retValue;
	}
	
	private void resumeGame() {
		gameView.resume();
	}
	
	private void restartLevel() {
		gameView.restartLevel();
		// The thread is still paused from the menu opening, so a restart alone would leave the new
		// level frozen.
		gameView.resume();
	}
	
	protected void exitGame() {
		// stop() ends the game thread and disposes the engine before the activity goes away.
		gameView.stop();
		finish();				
	}
	
	private void pauseGame() {
	
		dialogCancelled = false;
		
		OkCancelDialog dialog = new OkCancelDialog(this,  null, false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Without this flag, a cancel, which is followed by a dismiss, would both resume
				// the game and exit it.
				if (!dialogCancelled) {
					exitGame();
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogCancelled = true;
				resumeGame();
			}
		});
		
		dialog.show();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		try
		{
			if (!disablePauseListener)
			{
				// Leaving the activity, for example with the home key, opens the menu so that the
				// game is paused when the user returns.
				openOptionsMenu();
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MusicManager.start(this, 1);
	}

	public void showGameOver()
	{
		disablePauseListener = true;
		
		// navegate to game over page
		Intent i = new Intent(this, GameEndActivity.class);
		startActivity(i);

		this.finish();
	}

	public void showLevelComplete(PlayerStatus playerStatus, PlayerStatus cpuStatus)
	{
		disablePauseListener = true;
		
		Intent i = new Intent(this, EndLevelActivity.class);
		
		i.putExtra(EndLevelActivity.EXTRA_VALUE_LIFE, playerStatus.getValueLife());
		i.putExtra(EndLevelActivity.EXTRA_VALUE_MAGIC, playerStatus.getValueMagic());
		i.putExtra(EndLevelActivity.EXTRA_VALUE_PLAYER_LEVEL, playerStatus.getLevelNumber());
		i.putExtra(EndLevelActivity.EXTRA_VALUE_CPU_LEVEL, cpuStatus.getLevelNumber());
		// Damage done by the player is the damage the CPU took, and damage taken is the player's
		// own figure.
		i.putExtra(EndLevelActivity.EXTRA_VALUE_DAMAGE_DONE, cpuStatus.getDamageTaken());
		i.putExtra(EndLevelActivity.EXTRA_VALUE_DAMAGE_TAKEN, playerStatus.getDamageTaken());
		
		startActivity(i);

		this.finish();
	}
}
