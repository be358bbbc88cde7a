// Stand-in for the Google Play licensing callback interface: how a licence check reports its answer.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
