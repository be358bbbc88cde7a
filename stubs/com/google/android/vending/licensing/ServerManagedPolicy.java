// Stand-in for the Google Play licensing server-managed policy: the refusing checker never consults it.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
