/*
 * Gives every screen shared start-up, music, error, font, progress and link-launching behaviour.
 * onCreate records the application context for achievements and reads the app version once per
 * process; onResume clears continueMusic, and onPause pauses MusicManager unless the flag was set
 * in between. Error helpers log to BugSense and show a toast, and launch methods go through
 * AndHelper so a missing handler app only shows a message.
 */
package com.lanleria.mcardbase.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.ui.ActivityHelper;

/**
 * Base of every screen. Music goes on into the next screen only when continueMusic is set after
 * onResume; otherwise onPause pauses it.
 */
public class BaseActivity extends Activity {
	
	private static final String WEB_SITE_URL = "http://www.studio.example/";
	private static final String FACEBOOK_URL = "http://facebook.example/studio";
	private static final String TWITTER_URL = "http://twitter.example/studio";
	
	/**
	 * Must be set after onResume and before onPause for the music to keep playing.
	 */
	protected boolean continueMusic;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any MCAchievements call, which reads its preferences through this
		// context.
		MCAchievements.context = getApplicationContext();
		// Filled once per process; later screens find appVersionNumber set and skip the lookup. If
		// the lookup fails both stay null and the next screen tries again.
		if (MCContext.appVersionNumber == null) {
			try {
				MCContext.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				MCContext.appVersionNumber = MCContext.appVersion;
			} catch (PackageManager.NameNotFoundException ex) {
				BugSenseHandler.log("VERSION", ex);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		continueMusic = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!continueMusic)
			MusicManager.pause();
	}
	
	/**
	 * For failures in onCreate: logs, tells the player and closes the screen.
	 */
	protected void handleInitError(Exception ex) {
		BugSenseHandler.log(getClass().getSimpleName(), ex);
		Toast.makeText(this, "An error has occurred. Please try again.", Toast.LENGTH_LONG).show();
		finish();
	}
	
	/**
	 * For recoverable errors: logs and tells the player, the screen stays open.
	 */
	protected void logAndMessageError(String tag, Exception ex, String userMessage) {
		BugSenseHandler.log(tag, ex);
		Toast.makeText(this, userMessage, Toast.LENGTH_LONG).show();
	}
	
	// no analytics service in this build: events go to the Android log
	protected void reportEvent(String event) {
		Log.i("EVENT", event);
	}
	
	protected void reportEvent(String category, String action, int value) {
		Log.i("EVENT", category + " " + action + " " + value);
	}
	
	// the free edition's ad network is not part of this build
	protected void createAndShowInterstitial() {
		Log.i("ADS", "An interstitial ad would show here.");
	}
	
	protected void initAllFonts() {
		// Loads the font from assets on each call and applies it to every TextView under the
		// window's root view.
		ActivityHelper.initAllFonts(getWindow().getDecorView(), Typeface.createFromAsset(getAssets(), "el.ttf"));
	}
	
	protected void setTextViewValue(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}
	
	protected void setTextViewValue(int viewId, int value) {
		setTextViewValue(viewId, String.valueOf(value));
	}
	
	protected void setViewVisibile(int viewId, boolean visible) {
		findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	protected void setViewEnabled(int viewId, boolean enabled) {
		findViewById(viewId).setEnabled(enabled);
	}
	
	protected void setKeepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	protected void openProgress(String message) {
		// Indeterminate and not cancelable, so it stays until closeProgress runs.
		progressDialog = ProgressDialog.show(this, null, message, true, false);
	}
	
	protected void closeProgress() {
		// Does nothing when no dialog is open, so it may be called more than once.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	protected void launchRate() {
		// Opens this app's store page, found by MCContext.packageName.
		launchUrl("market://details?id=" + MCContext.packageName);
	}
	
	protected void launchShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "I'm playing a great card battle game! " + WEB_SITE_URL);
		// The chooser lets the player pick the app to share with; AndHelper shows a message when
		// none can take it.
		AndHelper.startActivity(this, Intent.createChooser(intent, "Share"));
	}
	
	protected void launchFacebook() {
		launchUrl(FACEBOOK_URL);
	}
	
	protected void launchTwitter() {
		launchUrl(TWITTER_URL);
	}
	
	protected void launchWebSite() {
		launchUrl(WEB_SITE_URL);
	}
	
	private void launchUrl(String url) {
		AndHelper.startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
