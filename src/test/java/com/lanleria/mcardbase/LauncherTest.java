/*
 * Starts the manifest's launcher activity, lets both real time and main-looper time pass, then
 * starts whatever screen the splash opened. It checks that the screen is the main menu and that
 * its version label shows the installed package's versionName.
 */
package com.lanleria.mcardbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanleria.mcardbase.main.MainActivity;

/** The start: launches the app as a launcher does, lets the splash pass, and reports the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherEndsOnMainMenu() throws Exception {
		Activity splash = TestApp.launch(null);
		Thread.sleep(3500);
		TestApp.idle(Duration.ofSeconds(3));
		// Null here means the splash started no activity within the waits.
		Activity screen = TestApp.follow(splash);
		assertNotNull("the splash opened no screen", screen);
		// The screen's visible texts and a PNG of it are written out, to be inspected when the
		// assertions fail.
		System.out.println("Screen: " + screen.getClass().getName() + "\n" + TestApp.texts(screen.getWindow().getDecorView())
				+ "Saved: " + TestApp.savePng(screen, "screen.png"));

		assertEquals(MainActivity.class, screen.getClass());
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		assertEquals(version, ((TextView) screen.findViewById(R.id.mainLabelVersion)).getText().toString());
	}
}
