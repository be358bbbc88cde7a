/*
 * Runs the multiplayer main screen: each resume resets the page, then chains server lookup, login,
 * updates and server notices through MPClient callbacks. `initView()` calls `ServerInfo()`,
 * `ServerInfoCompleted` stores the address and calls `Login()`, and `LoginCompleted` shows either
 * the player panel or the registration panel. Only one of four panels is visible at a time, and
 * `EnablePage` switches between them. Game start runs through a chain of checks and dialogs:
 * counters, a first-time warning, then the game-length dialog. These dialogs share the
 * `dialogCancelled` flag, which tells a real choice apart from a cancel.
 */
package com.lanleria.mcardbase.multi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanleria.common.common.DeviceUDIDFactory;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.AndHelper;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.controls.OkCancelDialog;
import com.lanleria.mcardbase.game.CharSelectionActivity;
import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.engine.MPClient;
import com.lanleria.mcardbase.multi.entity.BaseResult;
import com.lanleria.mcardbase.multi.entity.InfoMessage;
import com.lanleria.mcardbase.multi.entity.InfoMessagesResult;
import com.lanleria.mcardbase.multi.entity.InfoMessagesStorage;
import com.lanleria.mcardbase.multi.entity.LoginResult;
import com.lanleria.mcardbase.multi.entity.RegisterResult;
import com.lanleria.mcardbase.multi.entity.ServerInfoResult;
import com.lanleria.mcardbase.multi.entity.UpdatePlayerResult;
import com.lanleria.mcardbase.push.PushNotificationsHelper;
import com.lanleria.mcardbase.updates.UpdateContext;

import java.util.Random;

public class MPMainActivity extends BaseActivity implements MPClient.LoginCompletedDelegate, MPClient.InfoMessagesCompletedDelegate, MPClient.RegisterCompletedDelegate, MPClient.UpdatePlayerCompletedDelegate, MPClient.ServerInfoCompletedDelegate {
	
	/**
	 * Client whose completion callbacks all point back to this activity; created once in
	 * `initMp()` and reused for every request.
	 */
	private MPClient mp;
	/**
	 * Name sent in the latest register or rename request, kept so `UpdatePlayerCompleted` can
	 * apply it once the server accepts it.
	 */
	private String editingPlayerName;
	/**
	 * Held so `onPause()` can cancel a running update.
	 */
	private MPUpdateDialog updateDialog;
	/**
	 * Last successful login; null until then, which makes game counters, updates and Find Game
	 * unavailable.
	 */
	private LoginResult loginResult;
	private boolean playerNameTapped;
	/**
	 * Reset before each dialog is shown and set by that dialog's cancel listener. Cancelling also
	 * dismisses, so the dismiss listener reads it to skip the follow-up action.
	 */
	private boolean dialogCancelled;
	/**
	 * Makes the server notice request happen once per activity instance, even though each resume
	 * logs in again.
	 */
	private boolean messagesLoaded;
	
	public MPMainActivity() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	// Any failure during setup goes to `handleInitError` instead of leaving a half-built
    	// screen.
    	try {
    		setContentView(R.layout.mpmain);
    		
    		initMp();
    		setKeepScreenOn();
    		
    		// Push registration is dropped whenever the screen opens; `MPNotificationsDialog`
    		// registers again when the player asks to be notified.
    		PushNotificationsHelper.unregister(this);
    		
    		messagesLoaded = false;
    		
	        // Card updates are loaded only once per process, while `UpdateContext.IsInitialised`
	        // is false.
	        if (! UpdateContext.IsInitialised) {
	        	UpdateContext.loadUpdates(this);
	        }
            
    	} catch (Exception ex) {
    		handleInitError(ex);
    	}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// A running update download is stopped when the screen leaves the foreground.
		if (updateDialog != null)
			updateDialog.cancelUpdate(true);
	}
	
    protected void onResume() {
    	super.onResume();
    	// The whole page is rebuilt and server info is fetched again on every resume, so the
    	// counters and login stay current after returning from another screen.
    	initView();
    	MusicManager.start(this, 0);
    }
    
    private void initMp() {
    	mp = new MPClient();
    	mp.ServerInfoCompleted = this;
    	mp.LoginCompleted = this;
    	mp.InfoMessagesCompleted = this;
    	mp.RegisterCompleted = this;
    	mp.UpdatePlayerCompleted = this;
    	
    	try
    	{
    		// Every multiplayer request needs the device id. Without it the activity shows a
    		// message and finishes, although the remaining lines of this method still run.
    		MPContext.DeviceId = new DeviceUDIDFactory(this).getDeviceUuid().toString();
    	}
    	catch (Exception ex)
    	{
    		Toast.makeText(this, "Cannot retrieve device UDID, cannot continue.", Toast.LENGTH_LONG).show();
    		finish();
    	}
    	
    	MPContext.AppVersion = MCContext.appVersionNumber;
    	// Platform tag plus the Android release string, for example "AND." followed by the value
    	// of `Build.VERSION.RELEASE`.
    	MPContext.OsVersion = "AND." + Build.VERSION.RELEASE;
    }
    
    /**
     * Puts the page back into its pre-login state, rewires all buttons and starts the server-info
     * and login chain. `RegisterCompleted` and `checkUpdates` also call it to log in again.
     */
    private void initView() {
    	
    	initAllFonts();
    	
    	// Join and Find are restored here because `enableJoinGame(false)` may have swapped them
    	// for the Update button.
    	setViewVisibile(R.id.mpmainBtnJoinGame, true);
    	setViewVisibile(R.id.mpmainBtnFindGame, true);
    	setViewVisibile(R.id.mpmainBtnUpdate, false);

    	setTextViewValue(R.id.mpmainOpenValue, "-/-/-");
    	setTextViewValue(R.id.mpmainWaitingValue, "-");
    	
    	Button btnJoinGame = (Button)findViewById(R.id.mpmainBtnJoinGame);
    	// Game buttons stay disabled until `LoginCompleted` receives an OK result.
    	btnJoinGame.setEnabled(false);
    	btnJoinGame.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
   	     		JoinGame();
   	     	}
    	});
    	
    	Button btnFindGame = (Button)findViewById(R.id.mpmainBtnFindGame);
    	btnFindGame.setEnabled(false);
    	btnFindGame.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			FindGame();
       	     	}
        });
    	
    	Button btnGamesHistory = (Button)findViewById(R.id.mpmainBtnGamesHistory);
    	btnGamesHistory.setEnabled(false);
    	btnGamesHistory.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			GamesHistory();
       	     	}
    	});
    	
    	Button btnHighScores = (Button)findViewById(R.id.mpmainBtnHighScores);
    	btnHighScores.setEnabled(false);
    	btnHighScores.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			HighScores();
       	     	}
    	});
    	
    	Button btnRegister = (Button)findViewById(R.id.mpmainBtnRegister);
    	btnRegister.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
   	     		RegisterPlayer();
   	     	}
    	});
    	
    	Button btnEditName = (Button)findViewById(R.id.mpmainBtnChangeName);
    	btnEditName.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			EditName();
       	     	}
        });
    	
    	Button btnUpdate = (Button)findViewById(R.id.mpmainBtnUpdate);
    	btnUpdate.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			checkUpdates();
       	     	}
        });
    	
    	// Only the wait panel shows while the requests run.
    	EnablePage(false, false, false, true);
    	
    	// download the server address
    	mp.ServerInfo();
    }
    
    /**
     * Shows each panel whose flag is true and removes the others from the layout; callers always
     * pass exactly one true flag.
     */
    private void EnablePage(boolean register, boolean player, boolean errors, boolean wait) {
    	View viewPlayerPanel = findViewById(R.id.mpmainPlayerPanel);
        View viewErrorPanel = findViewById(R.id.mpmainErrorPanel);
        View viewWaitPanel = findViewById(R.id.mpmainWaitPanel);
        View viewRegisterPanel = findViewById(R.id.mpmainRegisterPanel);
        
        viewPlayerPanel.setVisibility(player ? View.VISIBLE : View.GONE);
        viewErrorPanel.setVisibility(errors ? View.VISIBLE : View.GONE);
        viewWaitPanel.setVisibility(wait ? View.VISIBLE : View.GONE);
        viewRegisterPanel.setVisibility(register ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Switches to the error panel. An empty or null server message falls back to a generic text,
     * and `showTryAgain` controls the retry hint.
     */
    private void ShowError(BaseResult result, boolean showTryAgain) {
    	if (result.ErrorMessage != null && result.ErrorMessage.length() > 0) {
    		setTextViewValue(R.id.mpmainTxtError, result.ErrorMessage);
    	} else {
    		setTextViewValue(R.id.mpmainTxtError, "A generic error has occurred.");
    	}
    	
    	setViewVisibile(R.id.mpmainTxtTryAgain, showTryAgain);
    	
    	EnablePage(false, false, true, false);
    }
    
    /**
     * First step of the chain; a cancelled request is ignored so a stale response cannot change
     * the page.
     */
    public void ServerInfoCompleted(ServerInfoResult result) {
    	if (result.IsCancelled)
    		return;
    	
    	if (! result.HasError) {
	    	// Only an OK result moves on to login, after the server address is stored for later
	    	// calls.
	    	if (result.IsOk) {
	    		MPContext.ServerAddress = result.ServerAddress;
	    		mp.Login();
	    	} 
	    	
    	} else {
    		ShowError(result, true);
    	}
    }
    
    /**
     * An OK login fills the counters, enables the game buttons, saves the player identity and the
     * result, and shows the player panel. A non-OK login without an error means the device has no
     * player yet, so registration is offered.
     */
    public void LoginCompleted(LoginResult result) {
    	if (result.IsCancelled)
    		return;
    	
    	if (! result.HasError) {
    		if (result.IsOk) {
    			
    			setTextViewValue(R.id.mpmainWaitingValue, result.NotificationsPlayersCount);
    			
    			// Open games by length, shown as quick/medium/long, for example "2/0/5".
    			setTextViewValue(R.id.mpmainOpenValue, result.OpenGameCountQuick + "/" + result.OpenGameCountMedium + "/" + result.OpenGameCountLong);
    			
    			setViewEnabled(R.id.mpmainBtnJoinGame, true);
    			setViewEnabled(R.id.mpmainBtnFindGame, true);
    			setViewEnabled(R.id.mpmainBtnHighScores, true);
    			setViewEnabled(R.id.mpmainBtnGamesHistory, true);
    			
    			MPContext.MyPlayerId = result.PlayerId;
    			MPContext.MyPlayerName = result.PlayerName;
    			
    			// Saved for later checks of game limits, update version and notification settings.
    			loginResult = result;
    			
     			ShowPlayer();
    			
    			// check for updates right away, if an update is available
    			if (result.IsUpdateAvailable)
    				checkUpdates();
    			
    			LoadInfoMessages();
    			
        	} else {
        		ShowRegister();
        	}
    		
    	} else {
    		// The retry hint is hidden when the server sent its own error message.
    		ShowError(result, !result.HasCustomError);
    	}
    }
    
    /**
     * Shows the last stored notice right away, then asks the server for newer ones, passing the
     * last stored number or 0 when none is stored.
     */
    private void LoadInfoMessages() {
		InfoMessage infoMessage = InfoMessagesStorage.getLastMessage(this);
		
		// Number 0 or below means no stored notice to show.
		if (infoMessage != null && infoMessage.MessageNum > 0) {
			LoadInfoMessage(infoMessage.MessageText);
		}
		
		// load the messages only once
		if (! messagesLoaded) {
			messagesLoaded = true;
			if (mp != null)
				mp.GetInfoMessages(infoMessage != null ? infoMessage.MessageNum : 0);
		}
    }
    
    private void LoadInfoMessage(String messageText) {
    	if (messageText != null && messageText.length() > 0)
    		setTextViewValue(R.id.mpmainNotificationValue, messageText);
    }
    
    /**
     * Only an OK result with data is stored locally and replaces the shown notice; a server error
     * or any exception shows a fixed fallback text.
     */
    public void InfoMessagesCompleted(InfoMessagesResult result) {
    	try {
	    	if (! result.HasError) {
	    		if (! result.HasNoData) {
	    			if (result.IsOk) {
	    				
	    				// Storing the notice makes it the last message, so the next
	    				// `LoadInfoMessages` asks only for notices after this number.
	    				InfoMessage storedMessage = new InfoMessage();
	    				storedMessage.MessageNum = result.MessageNum;
	    				storedMessage.MessageText = result.MessageText;
	    				InfoMessagesStorage.storeMessage(this, storedMessage);
	    				
	    				LoadInfoMessage(storedMessage.MessageText);
	    			}
	    		}
	    	} else {
	    		LoadInfoMessage("Could not load server notifications.");
	    	}
    	} catch (Exception ex) {
    		LoadInfoMessage("Could not load server notifications.");
    	}
	}
    
    /**
     * Sends the trimmed nickname from the registration panel; `CheckData` has already rejected a
     * blank one.
     */
    protected void RegisterPlayer() {
		try {
			if (CheckData()) {
				EditText txtPlayerName = (EditText)findViewById(R.id.mpmainTxtEditName);
				editingPlayerName = txtPlayerName.getText().toString().trim();

				mp.Register(editingPlayerName);
			}
		} catch (Exception ex) {
			Toast.makeText(this, "An error has occurred." + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * A taken name leaves the registration panel open for another try. Success rebuilds the page,
     * and the following login then finds the new player.
     */
    public void RegisterCompleted(RegisterResult result) {
    	try {
	    	if (result.IsCancelled)
	    		return;
	    	
	    	if (! result.HasError) {
	    		if (result.AlreadyExists) {
	    			Toast.makeText(this, "This player name already exists, please choose another name.", Toast.LENGTH_LONG).show();
	    			
	    		} else {	    		
	    			if (result.IsOk) {
	    				initView();
	    			}
	    		}
	    	} else {
	    		ShowError(result, true);
	    	}
    	} catch (Exception ex) {
    		Toast.makeText(this, "An error has occurred." + ex.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Valid only when the nickname field has at least one non-space character; otherwise shows a
     * hint.
     */
    private boolean CheckData() {
    	boolean isOk = true;
    	
    	EditText txtPlayerName = (EditText)findViewById(R.id.mpmainTxtEditName);
    	if (txtPlayerName.getText() == null || txtPlayerName.getText().toString().trim().length() == 0) {
    		Toast.makeText(this, "Please choose a nickname.", Toast.LENGTH_LONG).show();
    		isOk = false;
    	}
    	
    	return isOk;
    }
    
    /**
     * Offers a random default name only when the field is blank, so a name the user typed survives
     * a failed attempt.
     */
    private void ShowRegister() {
    	EditText txtPlayerName = (EditText)findViewById(R.id.mpmainTxtEditName);
    	if (txtPlayerName.getText() == null || txtPlayerName.getText().toString().trim().length() == 0) {
    		Random r = new Random();
    		
    		// `nextInt(899999)` gives 0 to 899998, so the suffix always has six digits: 0 gives
    		// Player100000, and 899998 gives Player999998.
    		txtPlayerName.setText("Player" + (100000 + r.nextInt(899999)));
    	}
    	EnablePage(true, false, false, false);
    }
    
    private void ShowPlayer() {
    	setTextViewValue(R.id.mpmainTxtWelcome, MPContext.MyPlayerName);
    	
    	EnablePage(false, true, false, false);
    }
    
    /**
     * Steps run in order: counters, then the first-time warning, then the game-length dialog. The
     * warning dialog resumes the chain itself when it is dismissed.
     */
    protected void JoinGame() {
    	if (! checkGameCounters())
    		return;
    	
    	if (! checkWarning()) {
    		// warning dialog will start the game later after the user confirms
    		return;
    	}
    	
    	continueGame();
	}
    
    /**
     * Picks the hero level by the first chosen length, checking short, then medium, then long;
     * with no choice it does nothing.
     */
    private void startGame(boolean gameShort, boolean gameMedium, boolean gameLong) {
    	if (! gameShort && ! gameMedium && ! gameLong)
    		return;
    	
    	if (gameShort)
    		MPContext.MyHeroLevel = MPConsts.HERO_LEVEL_SHORT_GAME;
    	else if (gameMedium)
    		MPContext.MyHeroLevel = MPConsts.HERO_LEVEL_MEDIUM_GAME;
    	else
    		MPContext.MyHeroLevel = MPConsts.HERO_LEVEL_LONG_GAME;
    	
    	// keep the music playing into the next activity
    	continueMusic = true;
    	
    	// The extra tells character selection that the game is multiplayer.
    	Intent i = new Intent(this, CharSelectionActivity.class);
    	i.putExtra(CharSelectionActivity.EXTRA_FROM_MULTIPLAYER, "yes");
    	startActivity(i);
    }
    
    // checks for and shows game counters modal popup,
    // returns true if the user is allowed to play the game
    private boolean checkGameCounters() {
		// check if the player is blocked
    	if (loginResult != null && loginResult.MaxGameCount > 0) {
    		
    		// For example, with `MaxGameCount` 3, a `CurrentGameCount` of 3 or more blocks play.
    		// Paid versions only get a message; the free version gets the upgrade dialog.
    		if (loginResult.CurrentGameCount >= loginResult.MaxGameCount) {
    			
    			if (MCContext.isPaidAppVersion) {
    				Toast.makeText(this, "The daily games limit has been reached.\nPlease try again tomorrow after 00.00 GMT.", Toast.LENGTH_LONG).show();
    			} else {
    				// free version
    				showGameCounterMessage();
    				return false;
    			}
    			
    			return false;
    		}
    		
   		} else {
   			// A missing login or a limit of 0 or below is treated as counters not loaded, and play
   			// is refused.
   			Toast.makeText(this, "Sorry, could not load the daily game counters. Please go back and try again.", Toast.LENGTH_LONG).show();
			return false;
		}
    	
    	return true;
    }
    
	/**
	 * Limit dialog for the free version; only confirming it, not cancelling, opens the Unleashed
	 * Edition.
	 */
	protected void showGameCounterMessage() {
		dialogCancelled = false;
		OkCancelDialog dialog = new OkCancelDialog(this, "The daily games limit has been reached.\nPlease try again tomorrow after 00.00 GMT.\nTired of waiting? Click OK to get the Unleashed Edition!", false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {   			
			@Override
			public void onDismiss(DialogInterface dlg) {
				if (! dialogCancelled)
					showUnleashed();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogCancelled = true;
			}
		});
		
		dialog.show();
	}  
	
	private void showUnleashed() {
		AndHelper.OpenUnleashed(this);
	}

	
	/**
	 * Rename dialog prefilled with the current name and capped at 20 characters; OK sends the
	 * trimmed text.
	 */
	protected void EditName() {
		final EditText input = new EditText(this);
		
		input.setText(MPContext.MyPlayerName);
		input.setSingleLine(true);
		
		input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		
		(new AlertDialog.Builder(this)).setTitle("Change your nickname").setMessage("Please enter your nickname").setView(input).setPositiveButton("Ok", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// send the change
						updatePlayerName(input.getText().toString().trim());
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				}).show();
	}
	
	/**
	 * A blank name is ignored. Otherwise the wait panel shows until `UpdatePlayerCompleted` runs.
	 */
	private void updatePlayerName(String playerName) {
    	try {
    		if (playerName == null || playerName.length() == 0)
    			return;
    		
    		EnablePage(false, false, false, true);
    		
    		editingPlayerName = playerName;
    		
    		mp.UpdatePlayer(MPContext.MyPlayerId, playerName);
    		
    	} catch (Exception ex) {
    		Toast.makeText(this, "An error has occurred." + ex.getMessage(), Toast.LENGTH_LONG).show();
    		ShowPlayer();
    	}
    }
	

    /**
     * The `finally` block runs `ShowPlayer()` even on the early return for a cancelled request, so
     * the wait panel set by `updatePlayerName` is always replaced.
     */
    public void UpdatePlayerCompleted(UpdatePlayerResult result) {
    	try {
	    	if (result.IsCancelled)
	    		return;
	    	
	    	if (! result.HasError) {
	    		if (result.AlreadyExists) {
	    			Toast.makeText(this, "This player name already exists, please choose another name.", Toast.LENGTH_LONG).show();
	    			
	    		} else {	    		
	    			if (result.IsOk) {
	    				// Applied only after the server accepts the name, so a rejected or failed
	    				// rename keeps the old one.
	    				MPContext.MyPlayerName = editingPlayerName;
	    				Toast.makeText(this, "Name updated.", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	    	} else {
	    		Toast.makeText(this, "An error has occured." + result.ErrorMessage, Toast.LENGTH_LONG).show();
	    	}
    		
    	} catch (Exception ex) {
    		Toast.makeText(this, "An error has occurred." + ex.getMessage(), Toast.LENGTH_LONG).show();
    	} finally {
    		ShowPlayer();
    	}
	}
    
    /**
     * Setting `continueMusic` keeps the music playing into the history screen; `HighScores` does
     * the same.
     */
    private void GamesHistory() {
    	// keep the music playing into the next activity
    	continueMusic = true;
    	
		Intent i = new Intent(this, MPGamesHistoryActivity.class);
		startActivity(i);
	}

    private void HighScores() {
    	// keep the music playing into the next activity
    	continueMusic = true;
    	
		Intent i = new Intent(this, MPHighScoresActivity.class);
		startActivity(i);
	}
    
    @SuppressWarnings("deprecation")
	private void checkUpdates() {
    	try {
    		if (loginResult != null) {
    			if (loginResult.UpdateVersion > 0) {
    				enableJoinGame(false);
    				updateDialog = new MPUpdateDialog(this, loginResult);
    				// The page reloads only after a completed update, which also restores the Join
    				// and Find buttons.
    				updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    					public void onDismiss(DialogInterface dlg)
    					{
    						// reload the page only if the update was completed
    						if (updateDialog.isUpdateCompleted()) {
    							initView();
    						}
    					}
    				});
    				
    				// Cancelling the dialog also stops its download.
    				updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    					public void onCancel(DialogInterface dialog)
    					{
    						updateDialog.cancelUpdate(true);
    					}
    				});
    				
    				updateDialog.show();
    			} else {
    				// no update version means the updates should be removed
    				UpdateContext.clearUpdates(this);
    				Toast.makeText(this, "The server requested to reset previous updates. Updated cards have been removed.", Toast.LENGTH_LONG).show();
    				initView();
    			}
    		}
    	} catch (Exception ex) {
    		
    	}
	}
    
    /**
     * Join and Find are shown together while the Update button is hidden, or the reverse.
     */
    private void enableJoinGame(boolean enable) {
    	setViewVisibile(R.id.mpmainBtnJoinGame, enable);
    	setViewVisibile(R.id.mpmainBtnFindGame, enable);
    	setViewVisibile(R.id.mpmainBtnUpdate, !enable);
    }
    
    /**
     * Opens the notification opt-in. After a successful, uncancelled registration this screen
     * closes, because the player will be notified later.
     */
    private void FindGame() {
    	// show the notifications dialog
    	if (loginResult != null) {
    		dialogCancelled = false;
    		final MPNotificationsDialog notificationsDialog = new MPNotificationsDialog(this, loginResult);
    		notificationsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dlg)
    			{
    				if (! dialogCancelled && notificationsDialog.isSuccess()) {
    					Toast.makeText(MPMainActivity.this, "Success! You will receive a notification when a new game is created.", Toast.LENGTH_LONG).show();
    					finish();
    				}
    			}
    		});
    		
    		notificationsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			public void onCancel(DialogInterface dialog)
    			{
    				dialogCancelled = true;
    			}
    		});
    		
    		notificationsDialog.show();
    	}
    }
    
    /**
     * The warning is considered only once, then marked as shown. It blocks play only when no user
     * deck file is set. Any exception lets the game go ahead.
     */
    private boolean checkWarning() {
    	try {
    		if (! MCContext.settings.isMpWarningShown) {
    			MCContext.settings.setMpWarningShown(this);
    			
    			if (MCContext.settings.userDeckFileName == null || MCContext.settings.userDeckFileName.length() == 0) {
    				showWarningDialog();
    				return false;
    			}
    		}
    	} catch (Exception e) {
    	}
    	
    	return true;
    }
    
    /**
     * Confirming the warning continues to the game-length dialog; cancelling stops the chain.
     */
    private void showWarningDialog() {
		dialogCancelled = false;
		MPWarningDialog warningDialog = new MPWarningDialog(this);
		warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dlg)
			{
				if (! dialogCancelled) {
					continueGame();
				}
			}
		});
		
		warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				dialogCancelled = true;
			}
		});
		
		warningDialog.show();
	}
    
    /**
     * Game-length choice; dismissing after a choice starts the game, while cancelling it starts
     * nothing.
     */
    private void continueGame() {
    	dialogCancelled = false; 
        final MPGameLengthDialog dialog = new MPGameLengthDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dlg)
			{
				if (! dialogCancelled) {						
					startGame(
							dialog.isGameShortChoosen(), 
							dialog.isGameMediumChoosen(), 
							dialog.isGameLongChoosen());
				}
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				dialogCancelled = true;
			}
		});					
		dialog.show();
    }

}
