/*
 * Offers to continue or restart a saved single-player game. onCreate fills in the hero, levels and
 * score from MCContext.settings.currentGameScore and the chosen deck's name; the two buttons then
 * either resume in GameActivity or clear the saved score and open character selection. Both paths
 * call finish, so backing out of the next screen does not return here.
 */
package com.lanleria.mcardbase.main;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.controls.OkCancelDialog;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.engine.CharHelper;
import com.lanleria.mcardbase.game.CharSelectionActivity;
import com.lanleria.mcardbase.game.GameActivity;

public class SingleSelectionActivity extends BaseActivity {

	/**
	 * Reset before each confirmation and set by its cancel listener, so the dismiss listener
	 * starts a new game only on confirm.
	 */
	private boolean dialogCancelled;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try
        {
	        setContentView(R.layout.singleselection);
	        
	        initView();
	        loadValues();        
	        loadCurrentDeck();
        }
        catch (Exception ex)        
        {
        	handleInitError(ex);
        }
    }

	private void initView(){
		
		initAllFonts();

        // Continue game
        Button btnContinue = (Button) findViewById(R.id.singleBtnContinueGame);
        btnContinue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				continueGame();
			}
		});
                
       // new game
        Button btnNewGame = (Button) findViewById(R.id.singleBtnNewGame);
        btnNewGame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				newGame();
			}
		});
	}
	
	/**
	 * A null or empty deck file name, or a load that throws, shows "Default Set" instead of a deck
	 * name.
	 */
	private void loadCurrentDeck(){
		UserDeck userDeck = null;
		if (MCContext.settings.userDeckFileName != null && MCContext.settings.userDeckFileName.length() > 0)
		{
			try
			{
				userDeck = StorageHelper.LoadUserDeck(this, MCContext.settings.userDeckFileName);
			}
			catch (Exception ex)
			{
			}		
		}
		
		setTextViewValue(R.id.singleDeckValue, (userDeck == null)? "Default Set" : userDeck.getName());
	}
	
	/**
	 * The CPU level shown is the next opponent, lastCpuLevel + 1, so a saved 4 reads "CPU Level:
	 * 5". The hero image is looked up by the name "player_<character>_sel"; getIdentifier returns
	 * 0 when none exists, which keeps the layout's image. Any error leaves the layout's default
	 * text.
	 */
	private void loadValues() {
		try {
			if (MCContext.settings != null) {
				if (MCContext.settings.currentGameScore != null) {
					setTextViewValue(R.id.singleTxtHeroName, CharHelper.getPlayerName(MCContext.settings.currentGameScore.playerCharacter));
					setTextViewValue(R.id.singleTxtLevel, "Level: " + MCContext.settings.currentGameScore.playerLevel);
					setTextViewValue(R.id.singleTxtCpuLevel, "CPU Level: " + (MCContext.settings.currentGameScore.lastCpuLevel + 1));
					setTextViewValue(R.id.singleTxtScore, "Score: " + String.valueOf(MCContext.settings.currentGameScore.gameScore));				

					int resId = getResources().getIdentifier("player_" + MCContext.settings.currentGameScore.playerCharacter + "_sel", "drawable", MCContext.packageName);
					if (resId > 0) {
						ImageView imgHero = (ImageView) findViewById(R.id.singleHeroImage);
						imgHero.setImageResource(resId);
					}
				}
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Finishing after the start means leaving the game does not come back to this screen.
	 */
	protected void continueGame() {
		Intent i = new Intent(this, GameActivity.class);
		startActivity(i);
		
		reportEvent("event_continue_game");
		
		finish();
	}
	
	/**
	 * Confirmation is asked only when progress exists, meaning lastCpuLevel above 0; cancel keeps
	 * the progress, any other dismiss starts over. Errors show a message rather than crash.
	 */
	protected void newGame() {
		try {
			if (MCContext.settings.currentGameScore != null && MCContext.settings.currentGameScore.lastCpuLevel > 0) {
				dialogCancelled = false;
				OkCancelDialog dialog = new OkCancelDialog(this, "Start a new game?\nCurrent progress will be lost.", false);
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!dialogCancelled) {
							startNewGame();
						}
					}
				});

				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogCancelled = true;
					}
				});

				dialog.show();
			} else {
				startNewGame();
			}
		} catch (Exception ex) {
			logAndMessageError("Single", ex, "An error has occurred. Please try again.");
		}
	}
	
	/**
	 * The saved score is cleared before character selection opens, so the old run cannot be
	 * continued afterwards.
	 */
	private void startNewGame() {
		continueMusic = true; 
		
		reportEvent("event_new_game");
		
		// clear current game settings
		MCContext.settings.currentGameScore.clear(this);
		
		// start the single player game
		Intent i = new Intent(this, CharSelectionActivity.class);
		startActivity(i);
		
		finish();
	}
}
