/*
 * Shows a splash screen for SHOW_TIME ms on a background thread while connectivity is checked and
 * MCContext.isOnLine is set, then opens MainActivity, passing on any "navfrom" extra, and
 * finishes. Back is ignored while the splash is showing.
 */
package com.lanleria.mcardbase.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.lanleria.common.common.DeviceHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;

public class SplashActivity extends BaseActivity implements Runnable {
	
	/**
	 * Splash duration in milliseconds, used by Thread.sleep in run.
	 */
	private final static int SHOW_TIME = 3000;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try
        {
        	setContentView(R.layout.splash);
	         
	        // check internet connnection
	        checkInternetConnection();
	        
	        Thread bgThread = new Thread(this);
	        bgThread.start();
        }
        catch (Exception ex)        
        {
           handleInitError(ex);
        }
    }
	
	/**
	 * Runs on the background thread started in onCreate; an interrupt just ends the wait early.
	 */
	@Override
	public void run() {
		
		try
		{
			Thread.sleep(SHOW_TIME);
		}
		catch (InterruptedException ex)
		{
			
		}
		
		// A splash recreated for a configuration change leaves the opening to its new instance.
		if (isChangingConfigurations())
			return;
		
		Intent i = new Intent(this, MainActivity.class);
		
		// if navigated from push, pass this on
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("navfrom")){
			i.putExtra("navfrom", getIntent().getExtras().getString("navfrom"));
		}
		
		startActivity(i);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		// do nothing
	}
	
	/**
	 * With no network the app is marked offline at once; otherwise an asynchronous check replies
	 * to a Handler created on the main thread, where message what 0 means offline and any other
	 * value online.
	 */
	private void checkInternetConnection() {
		 // check for network
       if (DeviceHelper.isNetworkAvailable(this)) {
			DeviceHelper.isInternetAvailableASync(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						MCContext.isOnLine = false;
					} else {
						MCContext.isOnLine = true;
					}
					checkOnlineStatus();
				}
			}, 2000);
		} else {
			MCContext.isOnLine = false;
			checkOnlineStatus();
		}
	}

	/**
	 * Warns with a short toast at the top of the screen only when offline.
	 */
	private void checkOnlineStatus(){
		if (!MCContext.isOnLine)
    	{
	    	Toast t = Toast.makeText(this, getString(R.string.main_offline_alert), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.TOP, 0, 0);
			t.show();
    	}
	}
}
