/*
 * Shows the credits screen with four buttons: one opens a terms-of-service dialog whose text comes
 * from EulaUtils, and the other three call launchWebSite, launchTwitter and launchFacebook.
 * Inflating the layout and wiring the buttons run in one try, so any failure goes to
 * handleInitError. Music is started on every resume, and back navigation sets continueMusic after
 * the parent has handled it.
 */
package com.lanleria.mcardbase.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.EulaUtils;
import com.lanleria.mcardbase.common.MusicManager;

public class CreditsActivity extends BaseActivity {
	
	// ------------------------------------------------------------------------
	// CONSTANTS
	// ------------------------------------------------------------------------ 

	private static final int DIALOG_TOS_ID = 1;

	// ------------------------------------------------------------------------
	// EVENTS
	// ------------------------------------------------------------------------

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    
	    try{
	    	// The layout must be set before initView, since every findViewById there would
	    	// otherwise return null and the button setup would throw.
	    	setContentView(R.layout.credits);
		    initView();
		}catch (Exception ex){
			handleInitError(ex);
		}		
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		MusicManager.start(this, 0);
	}	
	
	// ------------------------------------------------------------------------
	// INITIALIZE
	// ------------------------------------------------------------------------ 

	private void initView(){
		initAllFonts();
		
		Button creditsTosButton = (Button)findViewById(R.id.creditsTos);
		creditsTosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				showToS();
			}
		});
		
		Button creditsWwwButton = (Button)findViewById(R.id.creditsWww);
		creditsWwwButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				launchWebSite();
			}
		});
		
		Button creditsTwitterButton = (Button)findViewById(R.id.creditsTwitter);
		creditsTwitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				launchTwitter();
			}
		});
		
		Button creditsFacebookButton = (Button)findViewById(R.id.creditsFacebook);
		creditsFacebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				launchFacebook();
			}
		});
	}
	
	@Override
	public void onBackPressed() {		
		super.onBackPressed();			
		continueMusic = true;
	}	
	
	// ------------------------------------------------------------------------
	// DIALOGS
	// ------------------------------------------------------------------------ 

	@SuppressWarnings("deprecation")
	private void showToS(){
		// Uses the deprecated managed-dialog API: the activity builds the dialog once through
		// onCreateDialog for this id and reuses it on later calls.
		showDialog(DIALOG_TOS_ID);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id){
		case DIALOG_TOS_ID:
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setTitle("Terms of Service");
    	    builder.setMessage(EulaUtils.getEulaMessage(this));
    	    builder.setCancelable(true);
    	    dialog = builder.create();
    	    break;
		default:
			// Unknown ids yield null, which showDialog treats as no dialog, so each new dialog id
			// needs its own case.
			dialog = null;
			break;
		}
		
		return dialog;
	}
}
