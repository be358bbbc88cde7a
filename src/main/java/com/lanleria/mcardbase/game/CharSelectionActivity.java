/*
 * Lets the player pick one of three characters and then starts either a single-player game or a
 * multiplayer join. The screen shows each character's starting life and magic with their
 * increments, and the name of the current deck. In single-player mode a tap records the character
 * in the current game score and opens the game. In multiplayer mode a tap stores the hero,
 * optional private key and deck size in MPContext and asks MPClient to join. The JoinGameCompleted
 * callback then opens the waiting room. The isJoiningGame and gameJoined flags make sure only one
 * join request is in flight and only one success is acted on.
 */
package com.lanleria.mcardbase.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.engine.CardsHelper;
import com.lanleria.mcardbase.engine.CharHelper;
import com.lanleria.mcardbase.multi.MPWaitActivity;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.engine.MPClient;
import com.lanleria.mcardbase.multi.entity.JoinGameResult;

import java.text.DecimalFormat;
import java.util.Stack;

/**
 * Implements the join callback so that the MPClient created in initMp can report its result back
 * to this screen.
 */
public class CharSelectionActivity extends BaseActivity implements MPClient.JoinGameCompletedDelegate {
	/**
	 * Multiplayer mode is on only when this extra is present with a non-null string value; its
	 * content is not read.
	 */
	public static final String EXTRA_FROM_MULTIPLAYER = "csa_mp";
	
	/**
	 * Created only in multiplayer mode; joinGame is reached only from the multiplayer branch of
	 * startGame, so the field is set whenever it is used.
	 */
	private MPClient mp;
	
	private boolean fromMultiplayer;
	/**
	 * True while a join request is in flight. It is cleared by the callback or by a failure in
	 * startGame, so taps on other characters meanwhile are ignored.
	 */
	private boolean isJoiningGame;
	/**
	 * Once true, later taps and later callbacks do nothing, so a success can open the waiting room
	 * only once.
	 */
	private boolean gameJoined;
	/**
	 * Null or blank means a public game. The dialog stores the key trimmed.
	 */
	private String privateGameKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charselection);
		
		try
		{
			// Settings are loaded here if missing because loadCurrentDeck and startGame both read
			// them.
			if (MCContext.settings == null)
				MCContext.settings = GameSettings.load(this);
			
			loadExtras();
			
			if (fromMultiplayer)
				initMp();
			
			initView();
			loadCurrentDeck();
		}
		catch (Exception ex)
		{
			this.handleInitError(ex);
		}
	}
	
	private void loadExtras() {
		// Without this extra, fromMultiplayer keeps its default of false.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_FROM_MULTIPLAYER))
			fromMultiplayer = (getIntent().getExtras().getString(EXTRA_FROM_MULTIPLAYER) != null);
	}
	
	private void initMp() {
		mp = new MPClient();
		mp.JoinGameCompleted = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.start(this, 0);
	}

	private void initView() {
		initAllFonts();
		
		// First player
		String playerText = "Life: " + CharHelper.getPlayerStartingLife(0) + " +" + formatNumber(CharHelper.getPlayerIncreaseLife(0));		
		playerText += "\nMagic: " + CharHelper.getPlayerStartingMagic(0) + " +" + formatNumber(CharHelper.getPlayerIncreaseMagic(0));
		setTextViewValue(R.id.charselTxtPlayer0, playerText);
		// Second player
		playerText = "Life: " + CharHelper.getPlayerStartingLife(1) + " +" + formatNumber(CharHelper.getPlayerIncreaseLife(1));		
		playerText += "\nMagic: " + CharHelper.getPlayerStartingMagic(1) + " +" + formatNumber(CharHelper.getPlayerIncreaseMagic(1));
		setTextViewValue(R.id.charselTxtPlayer1, playerText);
		// Third player
		playerText = "Life: " + CharHelper.getPlayerStartingLife(2) + " +" + formatNumber(CharHelper.getPlayerIncreaseLife(2));		
		playerText += "\nMagic: " + CharHelper.getPlayerStartingMagic(2) + " +" + formatNumber(CharHelper.getPlayerIncreaseMagic(2));
		setTextViewValue(R.id.charselTxtPlayer2, playerText);
		
		// Listeners
		View playerButton = findViewById(R.id.charselPlayer0);
		playerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(0);				
			}
		});
		
		playerButton = findViewById(R.id.charselPlayer1);
		playerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(1);				
			}
		});
		
		playerButton = findViewById(R.id.charselPlayer2);
		playerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(2);				
			}
		});
		
		// The private-game buttons get listeners only in multiplayer mode; otherwise
		// enablePrivateGameButtons hides their whole panel.
		if (fromMultiplayer)
		{
			View pvtButton = findViewById(R.id.charselCreatePrivate);
			pvtButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createPrivateKey();				
				}
			});
			
			pvtButton = findViewById(R.id.charselCancelPrivate);
			pvtButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelPrivateKey();				
				}
			});
		}
		
		// Button visibility
		enablePrivateGameButtons();
	}
	
	/**
	 * Shows exactly one of the create and cancel buttons: cancel while a non-blank key is set,
	 * create otherwise.
	 */
	private void enablePrivateGameButtons() {
		
		if (fromMultiplayer)
		{
			setViewVisibile(R.id.charselPrivateGamePanel, true);
			
			if (this.privateGameKey != null && this.privateGameKey.trim().length() > 0)
			{
				setViewVisibile(R.id.charselCancelPrivate, true);
				setViewVisibile(R.id.charselCreatePrivate, false);
			}
			else
			{
				setViewVisibile(R.id.charselCancelPrivate, false);
				setViewVisibile(R.id.charselCreatePrivate, true);
			}
		}
		else
			setViewVisibile(R.id.charselPrivateGamePanel, false);
	}
	
	private void loadCurrentDeck() {
		
		UserDeck userDeck = null;
		
		// An empty file name, or a deck that fails to load, leaves userDeck null, and the label
		// falls back to "Default Set".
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
		
		setTextViewValue(R.id.charselDeckValue, (userDeck == null ? "Default Set" : userDeck.getName()));
	}
	
	/**
	 * Keeps at most one decimal and drops a trailing zero, so 1.5 prints as "1.5" and 2.0 prints
	 * as "2".
	 */
	private String formatNumber(float number) {
		DecimalFormat formatter = new DecimalFormat("0.#");		
		return formatter.format(number);
	}
	
	private void createPrivateKey() {
		try
		{
			final EditText input = new EditText(this);
			input.setSingleLine(true);
		    // Limits the key to 30 characters as the user types.
		    input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });			
			new AlertDialog.Builder(this)
				.setTitle("Join a private game")
				.setMessage("Enter the private key that only you and your friend know:")
			    .setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Storing a blank key is allowed, but enablePrivateGameButtons treats it
						// as no key, so the create button stays visible.
						privateGameKey = input.getText().toString().trim();
						enablePrivateGameButtons();						
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
		}
		catch (Exception ex)
		{
			Toast.makeText(this, "Sorry, an error has occurred.", Toast.LENGTH_LONG).show();
			BugSenseHandler.log("CS", ex);
		}
	}
	
	private void cancelPrivateKey() {
		privateGameKey = null;
		enablePrivateGameButtons();
	}
	
	public void startGame(int characterIndex) {

		try
		{
			if (fromMultiplayer)
			{
				if (!isJoiningGame && !gameJoined)
				{
					isJoiningGame = true;
					
					MPContext.MyHeroIndex = characterIndex;
					// A blank key is stored as null, which also clears a key left from an earlier
					// join attempt.
					if (privateGameKey != null && privateGameKey.trim().length() > 0)
						MPContext.MyPrivateKey = privateGameKey;
					else
						MPContext.MyPrivateKey = null; 
					
					// The deck is built here only so its card count can be stored in MPContext.
					Stack<Integer> playerDeck = CardsHelper.preparePlayerDeck(this, MCContext.settings.userDeckFileName);
					MPContext.MyDeckSize = playerDeck.size();
					
					joinGame();
				}
			}
			else
			{
				// In single-player mode the chosen character is written into the current game
				// score, which GameActivity is then started on.
				MCContext.settings.currentGameScore.playerCharacter = characterIndex;		
				
				Intent i = new Intent(this, GameActivity.class);
		        startActivity(i);
				
				reportEvent("event_new_game_" + characterIndex);
				
				// Finishing removes this screen, so Back from the game does not return to
				// character selection.
				finish();
			}
		}
		catch (Exception ex)
		{
			// Clearing the flag lets the player tap a character again after a failed attempt.
			isJoiningGame = false;
			Toast.makeText(this, "Sorry, an error has occurred.", Toast.LENGTH_LONG).show();
			BugSenseHandler.log("CS", ex);
		}
	}
	
	private void joinGame()
	{
		mp.JoinGame();
	}

	@Override
	public void JoinGameCompleted(JoinGameResult data) {
		// Cleared before any other check, so an error, a failure or a cancelled result all allow a
		// new attempt.
		isJoiningGame = false;
		
		try
		{
			// A cancelled result, or one that arrives after a success, is ignored.
			if (gameJoined || data.IsCancelled)
				return;
			
			if (data.HasError == false)
			{
				if (data.IsOk)
				{
					gameJoined = true;					
					// Game data is reset before GameId is stored, so the reset cannot wipe the new
					// id.
					MPContext.ResetGameData();
					MPContext.GameId = data.GameId;
					continueMusic = true;
					
					// Go to the waiting room!
					reportEvent("event_new_mp_game_" + MPContext.MyHeroIndex);
					Intent i = new Intent(this, MPWaitActivity.class);
					startActivity(i);				
					finish();
				}
				else
				{
					Toast.makeText(this, "A generic error has occurred.\nPlease try again. If the error persists, contact support@studio.example", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// When the result reports an error, its message is shown, followed by the retry
				// hint.
				Toast.makeText(this, data.ErrorMessage + "\nPlease try again. If the error persists, contact support@studio.example", Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception ex)
		{
			Toast.makeText(this, "A generic error has occurred.\nPlease try again. If the error persists, contact support@studio.example", Toast.LENGTH_LONG).show();
			BugSenseHandler.log("MP", ex);
		}
	}
	
	@Override
	public void onBackPressed() {
		// continueMusic is set when leaving by Back, as it is before opening the waiting room.
		super.onBackPressed();
		
		continueMusic = true;
	}
}
