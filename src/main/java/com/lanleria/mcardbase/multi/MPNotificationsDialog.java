/*
 * Offers push notifications for new games, with the server's login result deciding whether the
 * player may opt in. When allowed, Confirm shows a wait label and registers on a background task.
 * That task checks the registration once a second for up to five tries, then reports back on the
 * UI thread. Success sets a flag and dismisses the dialog; failure restores the buttons and shows
 * the error. When not allowed, the dialog shows the server's explanation and an Unleashed Edition
 * button.
 */
package com.lanleria.mcardbase.multi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.AndHelper;
import com.lanleria.mcardbase.common.BaseDialog;
import com.lanleria.mcardbase.multi.entity.LoginResult;
import com.lanleria.mcardbase.push.PushNotificationsHelper;

public class MPNotificationsDialog extends BaseDialog {
	
	private LoginResult loginResult;
	/**
	 * Read by the caller after dismissal; true only after a completed registration.
	 */
	private boolean success;
	
	public MPNotificationsDialog(Context context, LoginResult loginResult) {
    	super(context, R.style.MPNotificationsDialogStyle);
    	this.loginResult = loginResult;
    }
	
	public boolean isSuccess() {
		return this.success;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpnotifications_dialog);
		
		initAllFonts();
        
		// States the notification length sent by the server, in minutes.
		setTextViewValue(R.id.mpndLabelInfo, "After " + loginResult.NotificationLengthMins + " minutes, you'll stop receiving notifications.");
		
		enableFindGameConfirmation();

        Button confirmButton = (Button)findViewById(R.id.mpndButtonConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v) {
     			findGame();
     		}
        });
        
        Button getUnleashedButton = (Button)findViewById(R.id.mpndButtonGetUnleashed);
        getUnleashedButton.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v) {
     			getUnleashed();
     		}
        });

        Button cancelButton = (Button)findViewById(R.id.mpndButtonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v) {
     			cancelFindGame();
     		}
        });
        
        // Back and outside taps cancel the dialog, which the caller tells apart from a successful
        // dismiss.
        setCancelable(true);
    }
	
	
	private void enableFindGameConfirmation() {
    	setViewVisibile(R.id.mpndLabelWait, false);
    	if (loginResult.NotificationsAllowed) {
	    	setViewVisibile(R.id.mpndButtonConfirm, true);
	    	setViewVisibile(R.id.mpndButtonCancel, true);
	    	setViewVisibile(R.id.mpndButtonGetUnleashed, false);
	    	setViewVisibile(R.id.mpndLabelNotAllowed, false);
	    	
    	} else {
	    	setViewVisibile(R.id.mpndButtonConfirm, false);
	    	setViewVisibile(R.id.mpndButtonCancel, false);
	    	
	    	setTextViewValue(R.id.mpndLabelNotAllowed, loginResult.NotificationsAllowedMessage);
	    	
	    	setViewVisibile(R.id.mpndButtonGetUnleashed, true);
	    	setViewVisibile(R.id.mpndLabelNotAllowed, true);
    	}
    }

	/**
	 * Hides the Confirm and Cancel buttons while the wait label shows, so the task cannot be
	 * started twice.
	 */
	private void enableWait(boolean enabled) {
    	setViewVisibile(R.id.mpndButtonConfirm, !enabled);
    	setViewVisibile(R.id.mpndButtonCancel, !enabled);
    	setViewVisibile(R.id.mpndLabelWait, enabled);
    }
    
    public void cancelFindGame() {
    	cancel();
    }
    
    protected void getUnleashed() {
    	AndHelper.OpenUnleashed(getActivity());
	}

    protected void findGame() {
    	enableWait(true);
    	// on the pool, so the push service's registerpush task it waits for is not queued behind it
    	(new FindGameTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    /**
     * A null message means success; any other value is shown, and the buttons come back for a
     * retry.
     */
    protected void findGameCompleted(String errorMessage) {
    	if (errorMessage == null) {
    		success = true;
			dismiss();
    	} else {
    		enableWait(false);
    		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    	}
    }
    
    private class FindGameTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Starts as the failure text so an exception in registration or polling still reports
			// failure.
			String errorMessage = "Could not complete the registration. Please try again.";
			
			try {
				PushNotificationsHelper.register(getActivity());
				
				boolean registered = false;
				int count = 0;
				// At most five checks, each after a one-second sleep, so failure is reported after
				// about five seconds; the first check happens only after the first sleep.
				while (! registered && count < 5) {
					count++;
					Thread.sleep(1000);
					registered = PushNotificationsHelper.isRegistered(getActivity());
				}
				
				errorMessage = registered ? null : "Could not complete the registration. Please try again.";
					
			} catch (Exception e) {				
			}
			
			return errorMessage;
		}
		
		@Override
		protected void onPostExecute(String errorMessage) {
			findGameCompleted(errorMessage);
		}
    }
}
