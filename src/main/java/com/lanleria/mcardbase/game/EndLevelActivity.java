/*
 * Shows the results of a finished level and works out the player's new level. It also stores any
 * unlocked cards and counts the level and game totals up on screen before allowing the player to
 * continue. On a fresh start, values come from the intent. When the CPU level is beyond the last
 * one recorded, increaseLevel awards levels, saves the game score and adds achievement cards to
 * every user deck. After a restore, values come from the saved bundle instead and nothing is
 * awarded again. UpdateValuesTask counts the totals up on a background thread, posting text
 * updates to the UI thread. When it finishes, showHideControls(true) shows the upgrade text, the
 * new card and the continue button.
 */
package com.lanleria.mcardbase.game;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.domain.GameSettings;

import java.util.ArrayList;

public class EndLevelActivity extends BaseActivity {

	/**
	 * These keys are used both for intent extras and for the saved instance state. The INST_ keys
	 * exist only in saved state.
	 */
	public static final String EXTRA_VALUE_LIFE = "endlev_life";
	public static final String EXTRA_VALUE_MAGIC = "endlev_magic";
	public static final String EXTRA_VALUE_DAMAGE_DONE = "endlev_damdone";
	public static final String EXTRA_VALUE_DAMAGE_TAKEN = "endlev_damtake";
	public static final String EXTRA_VALUE_PLAYER_LEVEL = "pllevel";
	public static final String EXTRA_VALUE_CPU_LEVEL = "cpulevel";
	
	public static final String INST_NEW_PLAYER_LEVEL = "endlev_newpllev";
	public static final String INST_NEW_CARD_TYPE = "endlev_newcardt";
	public static final String INST_TOP_LEVEL_REACHED = "endlev_toplev";

	/**
	 * The level score is life plus magic plus damage done minus damage taken, floored at 0. For
	 * example, 20 + 10 + 15 - 30 gives 15.
	 */
	private int valueLevelTotal;
	private int valueGameTotal;
	private int currentPlayerLevel;
	private int currentCpuLevel;
	private int newPlayerLevel;
	/**
	 * The two tmp fields are the counters shown during the count-up. They rise by one per step
	 * toward valueLevelTotal and valueGameTotal.
	 */
	private int tmpValueLevelTotal;
	private int tmpValueGameTotal;
	private int valueLife;
	private int valueMagic;
	private int valueDamageInflicted;
	private int valueDamageTaken;
	private boolean topLevelReached;
	/**
	 * Holds the card types unlocked by this level. It is null or empty when nothing was unlocked.
	 */
	private ArrayList<Integer> newCardTypes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.endlevel);
			// The continue button and result texts stay hidden until the count-up completes.
			showHideControls(false);
			
			loadSettings();		
			loadValues(savedInstanceState);
			initView();
			
			showAds();
		}
		catch (Exception ex)
		{
			handleInitError(ex);
		}
	}
	
	private void showAds() {
		// Show Ads!
		if (!MCContext.isPaidAppVersion)
			createAndShowInterstitial();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(EXTRA_VALUE_LIFE, valueLife);
		outState.putInt(EXTRA_VALUE_MAGIC, valueMagic);
		outState.putInt(EXTRA_VALUE_DAMAGE_DONE, valueDamageInflicted);
		outState.putInt(EXTRA_VALUE_DAMAGE_TAKEN, valueDamageTaken);
		outState.putInt(EXTRA_VALUE_PLAYER_LEVEL, currentPlayerLevel);
		outState.putInt(EXTRA_VALUE_CPU_LEVEL, currentCpuLevel);
		outState.putInt(INST_NEW_PLAYER_LEVEL, newPlayerLevel);
		outState.putBoolean(INST_TOP_LEVEL_REACHED, topLevelReached);
		// Only the first new card type is kept. On restore, a stored value of 0 is read back as no
		// new card.
		outState.putInt(INST_NEW_CARD_TYPE, newCardTypes != null && newCardTypes.size() > 0 ? newCardTypes.get(0) : 0);
		
		super.onSaveInstanceState(outState);
	}
	
	private void loadSettings() {
		
		// The settings are reloaded if either they or their game score are missing, because the
		// game score is dereferenced just below.
		if (MCContext.settings == null || MCContext.settings.currentGameScore == null) {
			MCContext.settings = GameSettings.load(this);
		}
		
		valueGameTotal = MCContext.settings.currentGameScore.gameScore;
		newPlayerLevel = MCContext.settings.currentGameScore.playerLevel;
	}
	
	private void saveCurrentGame() {
		MCContext.settings.currentGameScore.playerLevel = newPlayerLevel;
		MCContext.settings.currentGameScore.lastCpuLevel = currentCpuLevel;
		MCContext.settings.currentGameScore.gameScore = valueGameTotal;
		MCContext.settings.currentGameScore.save(this);		
	}
	
	private void loadValues(Bundle savedInstanceState) {
		
		// This is captured before increaseLevel adds the level score, so on a fresh start the game
		// total counts up from its old value. On restore, valueGameTotal already includes the
		// saved addition, so no game count-up happens.
		this.tmpValueGameTotal = this.valueGameTotal;
		
		// A restored bundle keeps newPlayerLevel and topLevelReached as they were, so rotating the
		// screen does not award levels or cards a second time.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_VALUE_LIFE))
		{
			try {				
				valueLife = savedInstanceState.getInt(EXTRA_VALUE_LIFE, 0);
				valueMagic = savedInstanceState.getInt(EXTRA_VALUE_MAGIC, 0);
				valueDamageInflicted = savedInstanceState.getInt(EXTRA_VALUE_DAMAGE_DONE, 0);
				valueDamageTaken = savedInstanceState.getInt(EXTRA_VALUE_DAMAGE_TAKEN, 0);
				currentPlayerLevel = savedInstanceState.getInt(EXTRA_VALUE_PLAYER_LEVEL, 0);
				currentCpuLevel = savedInstanceState.getInt(EXTRA_VALUE_CPU_LEVEL, 0);
				newPlayerLevel = savedInstanceState.getInt(INST_NEW_PLAYER_LEVEL, 0);
				topLevelReached = savedInstanceState.getBoolean(INST_TOP_LEVEL_REACHED, false);
				
				newCardTypes = new ArrayList<Integer>();
				int newCardType = savedInstanceState.getInt(INST_NEW_CARD_TYPE, 0);
				if (newCardType > 0)
					newCardTypes.add(newCardType);
	
				valueLevelTotal = valueLife + valueMagic + valueDamageInflicted - valueDamageTaken;
				if (valueLevelTotal < 0)
					valueLevelTotal = 0;
				
				// On restore, the level counter starts at its final value, so no level count-up
				// runs again.
				this.tmpValueLevelTotal = valueLevelTotal;
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			valueLife = getIntent().getIntExtra(EXTRA_VALUE_LIFE, 0);
			valueMagic = getIntent().getIntExtra(EXTRA_VALUE_MAGIC, 0);
			valueDamageInflicted = getIntent().getIntExtra(EXTRA_VALUE_DAMAGE_DONE, 0);
			valueDamageTaken = getIntent().getIntExtra(EXTRA_VALUE_DAMAGE_TAKEN, 0);
			// The player and CPU levels default to 1 when the intent lacks them.
			currentPlayerLevel = getIntent().getIntExtra(EXTRA_VALUE_PLAYER_LEVEL, 1);
			currentCpuLevel = getIntent().getIntExtra(EXTRA_VALUE_CPU_LEVEL, 1);
			
			valueLevelTotal = valueLife + valueMagic + valueDamageInflicted - valueDamageTaken;
			if (valueLevelTotal < 0)
				valueLevelTotal = 0;
			
			// Increase player level?
			if (MCContext.settings.currentGameScore.lastCpuLevel < currentCpuLevel)
				this.increaseLevel();
		}
		
		setTextViewValue(R.id.endLevelTxtLife, valueLife);
		setTextViewValue(R.id.endLevelTxtMagic, valueMagic);
		setTextViewValue(R.id.endLevelTxtDamage, valueDamageInflicted + "/" + valueDamageTaken);
		// A gain of 2 shows "Awesome". A gain of 1 shows "Good". No gain shows the top-level text
		// if the cap was hit, and "Bad" otherwise.
		if (newPlayerLevel - currentPlayerLevel > 1) {
			setTextViewValue(R.id.endLevelTxtUpgrade, "Awesome! You are now level " + newPlayerLevel + "!");
		}
		else if (newPlayerLevel > currentPlayerLevel)
		{
			setTextViewValue(R.id.endLevelTxtUpgrade, "Good! You are now level " + newPlayerLevel + "!");
		}
		else if (this.topLevelReached)
			setTextViewValue(R.id.endLevelTxtUpgrade, "Top level reached: " + newPlayerLevel + "!");
		else
			setTextViewValue(R.id.endLevelTxtUpgrade, "Bad! You are still level " + newPlayerLevel + "!");
	}
	
	private void increaseLevel() {
		valueGameTotal += valueLevelTotal;
		
		// The level gap to the CPU adjusts the score; two levels at once need
		// a high score, level 5 or more and at most one level above the CPU
		boolean canIncrease2Levels = (currentPlayerLevel - currentCpuLevel <= 1);
		// The modifier is 5 points per level the CPU is above the player, clamped to the range -10
		// to 20. For example, player 3 against CPU 6 gives +15, so a level score of 12 checks as
		// 27, and 27 is at least 25, which gives level 4.
		int modifier = (currentCpuLevel - currentPlayerLevel) * 5;
		if (modifier > 20)
			modifier = 20;
		if (modifier < -10)
			modifier = -10;
		
		int valueToCheck = valueLevelTotal + modifier;
		
		if (canIncrease2Levels && currentPlayerLevel >= 5 && valueToCheck >= 60)
			newPlayerLevel = currentPlayerLevel + 2;
		else if (valueToCheck >= 25)
			newPlayerLevel = currentPlayerLevel + 1;
		else
			newPlayerLevel = currentPlayerLevel;
		
		// The level is capped at 25. If the formula goes past 25, topLevelReached is set so the
		// screen can say so.
		if (newPlayerLevel > 25) {
			this.topLevelReached = true;		
			newPlayerLevel = 25;
		}
		
		// The game is saved before the achievement check, so the level and score are kept even if
		// storing the cards fails.
		saveCurrentGame();
		
		// New card (if any)
		try {
			// The achievement check is based on the new level and the updated game total.
			newCardTypes = MCAchievements.checkAchievement(newPlayerLevel, valueGameTotal);		
				
			if (newCardTypes != null && newCardTypes.size() > 0) {
				StorageHelper.AddCardsToAllUserDecks(this, newCardTypes);
			}
		}
		catch (Exception ex) {
			logAndMessageError("EndLevel", ex, "Error storing achievements. Please contact the support.");
		}
	}
	
	private void initView() {
		initAllFonts();
		
		// Load button
		Button btn = (Button) findViewById(R.id.endLevelBtnContinue);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				continueGame();				
			}
		});
		
		new UpdateValuesTask().execute();
	}
	
	private void showHideControls(boolean loadComplete) {
		if (loadComplete) {
			if (this.newCardTypes != null && this.newCardTypes.size() > 0) {
				setTextViewValue(R.id.endLevelTxtNewCard, (this.newCardTypes.size() == 1 ? "New card added!" :  this.newCardTypes.size() + " cards added!"));
				
				// The image is looked up by name, "card" plus the first new type plus "_zoom",
				// among the drawables of MCContext.packageName.
				int resId = getResources().getIdentifier("card" + String.valueOf(this.newCardTypes.get(0)) + "_zoom", "drawable", MCContext.packageName);
				
				ImageView img = (ImageView) findViewById(R.id.endLevelCardImage);
				img.setImageResource(resId);
			}
			else
				setTextViewValue(R.id.endLevelTxtNewCard, "No new cards");
		}		
		findViewById(R.id.endLevelBtnContinue).setVisibility(loadComplete ? View.VISIBLE : View.GONE);
		findViewById(R.id.endLevelTxtUpgrade).setVisibility(loadComplete ? View.VISIBLE : View.GONE);
		findViewById(R.id.endLevelTxtNewCard).setVisibility(loadComplete ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.endLevelCardImage).setVisibility((loadComplete && this.newCardTypes != null && this.newCardTypes.size() > 0)  ? View.VISIBLE : View.GONE);		
		// The placeholder holder is shown whenever the card image is hidden, and the card image is
		// hidden whenever the holder is shown.
		findViewById(R.id.endLevelCardHolder).setVisibility((!loadComplete || this.newCardTypes == null || this.newCardTypes.size() <= 0) ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		// This starts another count-up. When the counters are already at their targets,
		// updateValues reports complete at once and the final values and controls are shown again.
		new UpdateValuesTask().execute();		
	}
	
	/**
	 * Each call moves both counters one step toward their targets and posts the new text to the UI
	 * thread. It returns true only when neither counter moved.
	 */
	private boolean updateValues() {		
		boolean complete = true;
		
		if (tmpValueLevelTotal < valueLevelTotal) {
			tmpValueLevelTotal++;
			complete = false;
		}
		
		if (this.tmpValueGameTotal < valueGameTotal) {
			tmpValueGameTotal++;
			complete = false;
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTextViewValue(R.id.endLevelTxtLevelTotal, tmpValueLevelTotal);
				setTextViewValue(R.id.endLevelTxtGameTotal, tmpValueGameTotal);
			}
		});
		
		return complete;
	}
	
	/**
	 * This sets the exact final totals and reveals the controls. It runs on the UI thread after
	 * the task ends, including when the count-up was skipped.
	 */
	private void updateValuesComplete() {
		try {
			setTextViewValue(R.id.endLevelTxtLevelTotal, valueLevelTotal);
			setTextViewValue(R.id.endLevelTxtGameTotal, valueGameTotal);
			
			showHideControls(true);
		}
		catch (Exception ex) {}
	}
	
	private class UpdateValuesTask extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {
	    	// A level score of 0 skips the loop, which also avoids dividing by zero below.
	    	if (valueLevelTotal == 0)
	    		return null;
	    	
	    	// Spread the level total count-up over about two seconds
	    	int sleepTime = 2000 / valueLevelTotal;
	    	while (!updateValues()) {
	    		try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
	    	}
	    	
	    	return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	    	updateValuesComplete();
	    }
	}
	
	protected void continueGame() {
		
		// Complete game?
		if (currentCpuLevel < 30) {
			Intent i = new Intent(this, GameActivity.class);
	        startActivity(i);
		}
		else {
			continueMusic = true;
			Intent i = new Intent(this, GameEndActivity.class);
			i.putExtra(GameEndActivity.EXTRA_GAME_COMPLETE, true);
	        startActivity(i);
		}
		
		// Either way this screen is finished, so Back does not return to the results.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is reset on every resume, so only the path to the game-complete screen leaves it
		// set when leaving.
		this.continueMusic = false;
		MusicManager.start(this, 2);
	}
}
