// Stand-in for the Google Play licensing AES obfuscator: the refusing checker caches no licence, so there is nothing to encrypt.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
