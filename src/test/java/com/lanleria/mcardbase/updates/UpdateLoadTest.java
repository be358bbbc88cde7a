/*
 * Simulates a restart after an installed update. MainActivity is started with UpdateContext's
 * static fields cleared, and the test checks that the update comes back from storage with its
 * cards, formulas and quantities. It then appends a byte to the descriptor and expects the next
 * start to refuse it with error 580 and leave UpdateContext empty. The other update tests reuse
 * forget, folder, install and restart to reach the same state.
 */
package com.lanleria.mcardbase.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.main.MainActivity;

/** Job 2: the next start loads the stored update, and refuses a descriptor whose size changed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLoadTest {

	@Before
	public void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		forget();
	}

	@After
	public void after() {
		forget();
	}

	/** Nothing loaded in memory (also after each test, so later tests in this JVM start without the update). */
	static void forget() {
		UpdateContext.IsInitialised = false;
		UpdateContext.UpdateVersion = 0;
		UpdateContext.UpdateFolder = null;
		UpdateContext.UpdateData = null;
	}

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), UpdateDownloadTest.FOLDER);
	}

	/** What Download leaves behind: the server's package in its folder, finalised. */
	static void install(Activity a) throws Exception {
		folder().mkdirs();
		for (File f : new File("stubs/mpserver/update").listFiles())
			Files.copy(f.toPath(), new File(folder(), f.getName()).toPath());
		UpdateContext.finalizeUpdate(a, 1, "upd1");
	}

	/** A new process: nothing in memory, MainActivity starts. */
	static Activity restart() throws Exception {
		forget();
		return TestApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@Test
	public void startLoadsStoredUpdateAndRefusesChangedDescriptor() throws Exception {
		// restart supplies the Activity that finalizeUpdate needs; the second restart checks what
		// a fresh start reads back.
		install(restart());

		restart();
		assertEquals(1, UpdateContext.UpdateVersion);
		assertEquals("upd1", UpdateContext.UpdateFolder);
		assertEquals(501, UpdateContext.UpdateData.Cards.get(1).cardId);
		assertEquals("f/3+1", UpdateContext.getCardByType(501).decreaseEnemyMagicAmountFormula);
		assertEquals(6, UpdateContext.GetQuantityByType(31).maxQuantity);
		assertNull(ShadowToast.getLatestToast());

		// Append mode adds one byte, so the file's length no longer equals the FileSize finalised
		// with it.
		try (FileOutputStream out = new FileOutputStream(new File(folder(), "upd1.upd"), true)) {
			out.write(' ');
		}
		restart();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Error code: 580"));
		assertNull(UpdateContext.UpdateData);
		assertNull(UpdateContext.UpdateFolder);
		assertEquals(0, UpdateContext.UpdateVersion);
		assertFalse(UpdateContext.IsInitialised);
	}
}
