/*
 * Drives the multiplayer update flow against a TestServer. The main menu opens the multiplayer
 * screen, Register signs in, and the offered update opens an MPUpdateDialog. The single test then
 * takes that one dialog through a cancelled download, a failed fetch, a failed write and a
 * completed install. After each failure it checks that the dialog stays open on its first panel,
 * so Download can be pressed again. UpdateContext's fields are static and outlive a test in the
 * same JVM, so reset and after both clear them through UpdateLoadTest.forget.
 */
package com.lanleria.mcardbase.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.TestServer;
import com.lanleria.mcardbase.main.MainActivity;
import com.lanleria.mcardbase.multi.MPUpdateDialog;

/** Job 1: the multiplayer sign-in offers the server's update package, and Download installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

	/**
	 * Path of the package folder relative to external storage. Its last part is the folder name
	 * the tests finalise as version 1, and UpdateLoadTest.folder builds on it.
	 */
	static final String FOLDER = "Android/data/com.lanleria.mcardbase/files/upd1";

	@Before
	public void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateLoadTest.forget();
	}

	@After
	public void after() {
		UpdateLoadTest.forget();
	}

	static void waitFor(String what, BooleanSupplier cond) throws Exception {
		// Checks cond first and returns at once if it is already true. Otherwise it fails once 15
		// s of wall time have passed, or else idles 100 ms through TestApp, sleeps 20 ms and
		// checks again.
		for (long end = System.currentTimeMillis() + 15000; !cond.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			TestApp.idle(Duration.ofMillis(100));
		}
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	static void click(Dialog d, int id) {
		// Unlike the bare performClick calls in the test, this one is followed by TestApp.idle
		// with zero duration before the next assertion runs.
		d.findViewById(id).performClick();
		TestApp.idle(Duration.ZERO);
	}

	@Test
	public void signInOffersUpdateAndDownloadInstallsIt() throws Exception {
		try (TestServer server = new TestServer()) {
			Activity menu = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
			menu.findViewById(R.id.mainMultiplayer).performClick();
			Activity mp = TestApp.follow(menu);
			waitFor("register panel", () -> shown(mp, R.id.mpmainBtnRegister));
			mp.findViewById(R.id.mpmainBtnRegister).performClick();
			waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MPUpdateDialog);
			// While an update is offered, Update is visible and Join is not; the last step checks
			// the reverse.
			assertTrue(shown(mp, R.id.mpmainBtnUpdate));
			assertFalse(shown(mp, R.id.mpmainBtnJoinGame));

			// Cancel stops the download: nothing is installed and the Update button stays
			Dialog dlg = ShadowDialog.getLatestDialog();
			// Download is pressed without the idle that click adds, so Cancel comes while the
			// download has only just been started.
			dlg.findViewById(R.id.mpudButtonDownload).performClick();
			click(dlg, R.id.mpudButtonCancel);
			assertFalse(dlg.isShowing());
			assertEquals(0, UpdateContext.UpdateVersion);

			// a failed fetch (the server out of reach) shows the engine's error, and Download can be tried again
			mp.findViewById(R.id.mpmainBtnUpdate).performClick();
			TestApp.idle(Duration.ZERO);
			Dialog dlg2 = ShadowDialog.getLatestDialog();
			// Port 0 asks the OS for a free port. The socket is closed as the try ends, so nothing
			// listens there and a proxy connection to that port is refused.
			try (ServerSocket closed = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			}
			click(dlg2, R.id.mpudButtonDownload);
			// String.valueOf turns a missing toast text into "null", so the wait keeps polling
			// instead of throwing.
			waitFor("fetch error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("No error code."));
			System.setProperty("http.proxyPort", String.valueOf(server.port));
			assertTrue(dlg2.isShowing());
			assertEquals(View.VISIBLE, dlg2.findViewById(R.id.mpudPanelStep1).getVisibility());

			// a file that cannot be written (a folder in its place, made once Download has cleaned the folder) gives
			// error 600, and Download can be tried again
			File blocker = new File(Environment.getExternalStorageDirectory(), FOLDER + "/c500.png");
			dlg2.findViewById(R.id.mpudButtonDownload).performClick();
			// mkdirs returns true only if it created the directory, so this also proves c500.png
			// was not there yet.
			assertTrue(blocker.mkdirs());
			waitFor("error 600", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Error code 600"));
			assertTrue(dlg2.isShowing());
			assertEquals(View.VISIBLE, dlg2.findViewById(R.id.mpudPanelStep1).getVisibility());
			assertEquals(0, UpdateContext.UpdateVersion);

			assertTrue(blocker.delete());
			// a file left in the folder by an earlier download is cleaned away
			File stale = new File(Environment.getExternalStorageDirectory(), FOLDER + "/old.png");
			// createNewFile returns false if the file already exists, so this proves the stale
			// file is really present before Download runs.
			assertTrue(stale.createNewFile());
			click(dlg2, R.id.mpudButtonDownload);
			waitFor("update completed", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Update completed!"));
			assertFalse(dlg2.isShowing());
			assertEquals("Finalizing update...", ((TextView) dlg2.findViewById(R.id.mpudLabelLog)).getText().toString());
			// The descriptor plus two pictures for each of the cards 500 and 501 must all be plain
			// files in the folder.
			for (String f : new String[] { "upd1.upd", "c500.png", "c500z.png", "c501.png", "c501z.png" })
				assertTrue(f, new File(Environment.getExternalStorageDirectory(), FOLDER + "/" + f).isFile());
			assertFalse("stale file cleaned", stale.exists());
			assertEquals(1, UpdateContext.UpdateVersion);
			assertEquals(2, UpdateContext.UpdateData.Cards.size());

			// the screen signs in again with u=1: no update line, so Join is back
			waitFor("sign-in with the new version", () -> shown(mp, R.id.mpmainBtnJoinGame));
			assertFalse(shown(mp, R.id.mpmainBtnUpdate));
		}
	}
}
