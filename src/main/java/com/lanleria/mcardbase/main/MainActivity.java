/*
 * Runs the main menu: onCreate loads the shared MCContext.settings, wires each menu view to a
 * handler that opens another screen, and starts a license check for paid builds whose settings are
 * not yet marked licensed. Menu handlers set continueMusic before starting the next screen; music
 * starts on each resume and is released on destroy or when toggled off. The public callbacks
 * setLicenseOk, displayResult and displayDialog post their UI work to mHandler, which only
 * checkLicense creates, so a check must have begun first. progressClosed lets a result arriving
 * within a second stop the delayed progress popup from opening.
 */
package com.lanleria.mcardbase.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.AndHelper;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.UELicenseHelper;
import com.lanleria.mcardbase.controls.OkCancelDialog;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.game.CharSelectionActivity;
import com.lanleria.mcardbase.multi.MPMainActivity;
import com.lanleria.mcardbase.updates.UpdateContext;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class MainActivity extends BaseActivity {

	/**
	 * Created on the first license check and reused on retries; onDestroy destroys it only if a
	 * check ever ran.
	 */
	private UELicenseHelper licenseHelper;
	/**
	 * Created by checkLicense on the main thread; displayResult and displayDialog post to it, so
	 * they depend on a prior check.
	 */
	private Handler mHandler;
	/**
	 * Reset before each exit dialog and set by its cancel listener, so the dismiss listener can
	 * tell a cancel from a confirm.
	 */
	private boolean dialogCancelled;
	/**
	 * False while a license check is pending; set once a result is shown so the delayed progress
	 * popup is skipped.
	 */
	private boolean progressClosed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Settings are loaded before initView and the license test because both read
		// MCContext.settings, for example the sound icon state; any failure goes to
		// handleInitError.
		try {
			setContentView(R.layout.main);
			setupBugsense();

			initSettings();
			initView();
			initAchievements();
			
			// Only paid builds not already marked licensed are checked, so once setLicenseOk
			// records the flag later launches skip the check.
			if (MCContext.isPaidAppVersion && !MCContext.settings.isLicenseOk) {
				checkLicense();
			}
			
			if (!UpdateContext.IsInitialised) {
				UpdateContext.loadUpdates(this);
			}
			
			// Runs last so a push notification opens multiplayer only after the menu is fully set
			// up.
			checkNavigationFrom();
		} catch (Exception ex) {
			handleInitError(ex);
		}
	}

	/**
	 * An extra "navfrom" equal to "push" jumps straight to the multiplayer screen; missing extras
	 * or any other value leave the menu showing, and errors are ignored.
	 */
	private void checkNavigationFrom() {
		try {
			// check if navigated from a push notification
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("navfrom")) {
				String navFrom = getIntent().getExtras().getString("navfrom");
				if ("push".equals(navFrom)) {
					startMultiplayerGame();
				}
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * A failure setting up error reporting is swallowed so it cannot stop the menu from loading.
	 */
	private void setupBugsense(){
		try {
			BugSenseHandler.setup(this, MCContext.bugSenseApikey);
		} catch (Exception ex) {

		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music restarts every time the menu comes back to the foreground.
		MusicManager.start(this, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicManager.release();

		if (licenseHelper != null) {
			licenseHelper.destroy();
		}
	}

	/**
	 * Reloads unlocked cards; it is called again before single player, multiplayer and high scores
	 * so they see unlocks made since launch. Errors are ignored.
	 */
	private void initAchievements() {
		try {
			MCAchievements.loadUnlockedCards();
		} catch (Exception ex) {

		}
	}

	private void initSettings() {
		// Load app settings
		MCContext.settings = GameSettings.load(this);

		// check if music is already playing
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// When another app is already playing music, both music and sound are switched off in the
		// loaded settings; nothing here saves that change.
		if (manager.isMusicActive()) {
			MCContext.settings.isMusicOn = false;
			MCContext.settings.isSoundOn = false;
		}
	}

	private void initView() {

		initAllFonts();

		// Paid version
		if (MCContext.isPaidAppVersion) {
			// Paid builds swap the background and hide the upgrade link; free builds make that
			// link open the upgrade instead.
			View view = (View) findViewById(R.id.mainMainPanel);
			view.setBackgroundResource(R.drawable.main_back_ue);
			view = (View) findViewById(R.id.mainUnleashed);
			view.setVisibility(View.GONE);
		} else {
			// Un-leashed
			TextView mainUnleashed = (TextView) findViewById(R.id.mainUnleashed);
			mainUnleashed.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showUnleashed();
				}
			});
		}

		// High scores
		View mainEndHighScores = findViewById(R.id.mainHighScores);
		mainEndHighScores.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showHighScores();
			}
		});
		
		// Single player game
		View mainSinglePlayer = findViewById(R.id.mainSinglePlayer);
		mainSinglePlayer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startSinglePlayerGame();
			}
		});

		// Multiplayer game
		View mainMultiplayer = findViewById(R.id.mainMultiplayer);
		mainMultiplayer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startMultiplayerGame();
			}
		});

		// Customise
		View btnInfo = findViewById(R.id.mainCustomise);
		btnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				customiseDeck();
			}
		});

		// Credits
		btnInfo = findViewById(R.id.mainBtnInfo);
		btnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCredits();
			}
		});

		// help
		btnInfo = findViewById(R.id.mainBtnHelp);
		btnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showHelp();
			}
		});

		// Music and sound
		btnInfo = findViewById(R.id.mainBtnToggleSound);
		btnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggleMusicAndSound();
			}
		});

		// Rate
		View mainBtnRate = findViewById(R.id.mainBtnRate);
		mainBtnRate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				launchRate();
			}
		});

		// Share
		View mainBtnShare = findViewById(R.id.mainBtnShare);
		mainBtnShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				launchShare();
			}
		});
		
		// Facebook
		Button btnFacebook = (Button) findViewById(R.id.mainBtnFacebook);
		btnFacebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				launchFacebook();
			}
		});

		// version
		setTextViewValue(R.id.mainLabelVersion, MCContext.appVersion);

		updateButtonIcons();
	}

	protected void customiseDeck() {
		continueMusic = true; 
		
		// show customise screen
		Intent i = new Intent(this, DeckBuilderListActivity.class);
		startActivity(i);
		
		reportEvent("event_customise");
	}

	protected void startMultiplayerGame() {
		doStartMultiplayerGame();
	}
	
	private void doStartMultiplayerGame(){
		initAchievements();
		
		reportEvent("event_multiplayer");
		
		continueMusic = true; 
		
		// show multiplayer screen
		Intent i = new Intent(this, MPMainActivity.class);
		startActivity(i);
	}

	/**
	 * A saved game whose lastCpuLevel is 1 to 29 goes to the continue-or-restart screen; level 0,
	 * level 30 or above, or no saved score starts fresh. For example lastCpuLevel 12 offers to
	 * continue, while 30 starts a new game.
	 */
	protected void startSinglePlayerGame() {
		initAchievements();

		boolean continueGame = false;
		if (MCContext.settings.currentGameScore != null && MCContext.settings.currentGameScore.lastCpuLevel > 0) {
			if (MCContext.settings.currentGameScore.lastCpuLevel < 30) {
				continueGame = true;
			}
		}

		if (continueGame) {

			// show the selection screen
			continueMusic = true;
			Intent i = new Intent(this, SingleSelectionActivity.class);
			startActivity(i);

		} else {

			// start a new game
			continueMusic = true; 
			
			reportEvent("event_new_game");

			// clear current game settings
			MCContext.settings.currentGameScore.clear(this);

			// show start screen
			if (MCContext.settings.isTutorialShown) {
				Intent i = new Intent(this, CharSelectionActivity.class);
				startActivity(i);
			} else {
				// show help screen the first time, before anything else
				MCContext.settings.setTutorialShown(this);
				Intent i = new Intent(this, HelpActivity.class);
				i.putExtra(HelpActivity.EXTRA_VALUE_IS_TUTORIAL, true);
				startActivity(i);
			}
		}
	}

	protected void showCredits() {
		continueMusic = true; 
		
		// show credits screen
		Intent i = new Intent(this, CreditsActivity.class);
		startActivity(i);
		
		reportEvent("event_credits");
	}

	protected void showHelp() {
		continueMusic = true; 
		
		// show help screen
		Intent i = new Intent(this, HelpActivity.class);
		startActivity(i);

		reportEvent("event_help");
	}

	/**
	 * Offline, the leaderboard screen opens at once with the "leaderboard" extra. Online,
	 * Scoreloop is asked whether the user rejected its terms; if so, the user is asked to accept
	 * them, and either continuation re-enters this method when it reports true, so the screen
	 * opens only after acceptance.
	 */
	protected void showHighScores() {
		boolean showScores = false;

		initAchievements();

		if (MCContext.isOnLine) {
			boolean scoresEnabled = !ScoreloopManagerSingleton.get().userRejectedTermsOfService(new Continuation<Boolean>() {
				@Override
				public void withValue(Boolean value, Exception e) {
					if (value != null && value) {
						showHighScores();
					}
				}
			});

			if (!scoresEnabled) {
				ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(this, new Continuation<Boolean>() {
					@Override
					public void withValue(Boolean value, Exception e) {
						if (value != null && value) {
							showHighScores();
						}
					}
				});
			} else {
				showScores = true;
			}
		} else {
			showScores = true;
		}

		if (showScores) {
			Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
			if (!MCContext.isOnLine) {
				intent.putExtra("leaderboard", 3);
			}
			startActivity(intent);

			reportEvent("event_high_scores");
		}
	}

	private void showUnleashed() {
		AndHelper.OpenUnleashed(this);
	}
	
	/**
	 * Closing the confirmation any way other than cancel finishes the activity; cancelling sets
	 * dialogCancelled first and keeps the menu.
	 */
	protected void exitGame() {

		dialogCancelled = false;
		OkCancelDialog dialog = new OkCancelDialog(this, null, true);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!dialogCancelled) {
					finish();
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
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of leaving directly.
		exitGame();
	}

	/**
	 * One toggle drives both settings: sound always copies the new music value. Music on and sound
	 * off becomes both off; music off and sound on becomes both on. The result is saved, the icon
	 * refreshed, and music started or released.
	 */
	protected void toggleMusicAndSound() {
		MCContext.settings.isMusicOn = !MCContext.settings.isMusicOn;
		MCContext.settings.isSoundOn = MCContext.settings.isMusicOn;
		MCContext.settings.save(this);

		updateButtonIcons();

		// reset music if being updated
		if (MCContext.settings.isMusicOn) {
			MusicManager.start(this, 0);
		} else {
			MusicManager.release();
		}
	}

	private void updateButtonIcons() {
		ImageView btn = (ImageView) findViewById(R.id.mainBtnToggleSound);
		btn.setImageResource(MCContext.settings.isSoundOn ? R.drawable.soundmusic_on : R.drawable.soundmusic_off);
	}

	/**
	 * Each call, including a retry, resets progressClosed and reuses the existing handler and
	 * helper.
	 */
	private void checkLicense() {
		// not checked yet
		progressClosed = false;

		if (mHandler == null) {
			mHandler = new Handler();
		}

		if (licenseHelper == null) {
			licenseHelper = new UELicenseHelper(this);
		}

		// The progress popup appears only if no result has closed it within 1000 ms; both run on
		// the main thread, so a fast result sets progressClosed first.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!progressClosed) {
					openProgress("Checking license..."); 
				}
			}
		}, 1000);

		licenseHelper.checkLicense();
	}

	public void setLicenseOk() {
		MCContext.settings.setLicenseOk(this);
	}

	/**
	 * The result text is not used; posting to mHandler keeps the popup work on the main thread.
	 */
	public void displayResult(String result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				progressClosed = true;
				closeProgress();
			}
		});
	}

	/**
	 * showRetry picks dialog id 1, the retry variant, or 0, the buy variant, which onCreateDialog
	 * builds.
	 */
	public void displayDialog(boolean showRetry) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				progressClosed = true;
				closeProgress();
				showDialog(showRetry ? 1 : 0);
			}
		});
	}

	/**
	 * Id 1 builds a retry dialog whose positive button reruns checkLicense; any other id builds a
	 * buy dialog whose positive button opens launchRate. The negative button quits, and
	 * setCancelable(false) forces a choice. showDialog caches dialogs per id, so each variant is
	 * built once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final boolean bRetry = id == 1;
		return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setCancelable(false).setMessage(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
				.setPositiveButton(bRetry ? R.string.retry_button : R.string.buy_button, new DialogInterface.OnClickListener() {

					boolean mRetry = bRetry;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mRetry) {
							checkLicense();
						} else {
							launchRate();
						}
					}
				}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
	}
}
