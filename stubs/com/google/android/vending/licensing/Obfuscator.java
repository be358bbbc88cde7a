// Stand-in for the Google Play licensing obfuscator interface (the refusing checker stores nothing to obfuscate).
package com.google.android.vending.licensing;

public interface Obfuscator {
}
