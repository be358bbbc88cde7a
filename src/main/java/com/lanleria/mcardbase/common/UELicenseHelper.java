package com.lanleria.mcardbase.common;

import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.main.MainActivity;

public class UELicenseHelper {

	private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private MainActivity activity;
    
    public UELicenseHelper(MainActivity activity){
    	this.activity = activity;
    	
    	final String deviceId = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);    	
        // Construct the LicenseChecker with Base64-encoded public key and application salt
        mChecker = new LicenseChecker(
            this.activity, new ServerManagedPolicy(this.activity,
                new AESObfuscator(UELicenseHelper.LICENSE_SALT, MCContext.packageName, deviceId)),
            UELicenseHelper.LICENSE_BASE64_PUBLIC_KEY);
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
    }
    
    /**
     * The result arrives later through MyLicenseCheckerCallback, not as a return value.
     */
    public void checkLicense() {
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    /**
     * Any exception from the checker during teardown is ignored.
     */
    public void destroy(){
    	try {
    		mChecker.onDestroy();
    	}
    	catch(Exception e) { }
    }
	
    // implementacja LicenseCheckerCallback
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        /**
         * The license is recorded before the finishing check, so it is kept even when no UI is
         * updated.
         */
        public void allow(int policyReason) {
        	activity.setLicenseOk();
            if (activity.isFinishing()) {
                // don't update UI if Activity is finishing
                return;
            }
            activity.displayResult(activity.getString(R.string.allow));
        }

        public void dontAllow(int policyReason) {
            if (activity.isFinishing()) {
                // don't update UI if Activity is finishing
                return;
            }
            // Should not allow access. In most cases, the app should assume
            // the user has access unless it encounters this. If it does,
            // the app should inform the user of their unauthorized license
            // and temporarily grant access to the app or shut down the app.
            activity.displayResult(activity.getString(R.string.dont_allow));
            // True only when the policy says to retry, as opposed to a definite denial.
            activity.displayDialog(policyReason == Policy.RETRY);
        }

        public void applicationError(int errorCode) {
            if (activity.isFinishing()) {
                // don't update UI if Activity is finishing
                return;
            }
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the license checker library.
            // Please examine the error code and fix the error.
            String result = String.format(activity.getString(R.string.application_error), errorCode);
            activity.displayResult(result);
        }
    }
    
    
    private static final String LICENSE_BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // 20 losowosci
    public static final byte[] LICENSE_SALT = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
}
