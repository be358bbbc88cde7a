/*
 * Opens an OkDialog over a bare Activity and checks its title, its OK label and the font loaded
 * from the el.ttf asset. It then clicks OK and checks that the dialog has closed.
 */
package com.lanleria.mcardbase.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;

@RunWith(RobolectricTestRunner.class)
public class OkDialogTest {

	@Test
	public void showsTitleAndOkInGameFontAndOkCloses() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		OkDialog d = new OkDialog(a, "Deck saved");
		d.show();
		// Running the main looper lets work posted by show complete before the views are read.
		TestApp.idle(Duration.ZERO);

		TextView title = d.findViewById(R.id.odLabelTitle);
		Button ok = d.findViewById(R.id.odButtonOk);
		assertEquals("Deck saved", title.getText().toString());
		assertEquals("OK", ok.getText().toString());
		Typeface el = Typeface.createFromAsset(a.getAssets(), "el.ttf");
		// assertSame needs the very object created here, so this passes only if createFromAsset
		// returns one shared Typeface for the asset.
		assertSame(el, ok.getTypeface());
		assertSame(el, title.getTypeface());

		ok.performClick();
		// Dismissal may be posted to the looper, so it is run before isShowing is checked.
		TestApp.idle(Duration.ZERO);
		assertFalse(d.isShowing());
	}
}
