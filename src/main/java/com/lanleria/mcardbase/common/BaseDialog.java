/*
 * Adds to Dialog the font and view helpers the screens have, plus access to the Activity the
 * dialog was built with.
 */
package com.lanleria.mcardbase.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lanleria.common.ui.ActivityHelper;

/**
 * Base of the multiplayer dialogs, which are always built with their Activity.
 */
public class BaseDialog extends Dialog {
	
	private Activity activity;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity; any other context fails this cast.
		activity = (Activity) context;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	protected void initAllFonts() {
		// Fonts come from the dialog context's assets and are applied to each TextView in the
		// dialog's window.
		ActivityHelper.initAllFonts(getWindow().getDecorView(), Typeface.createFromAsset(getContext().getAssets(), "el.ttf"));
	}
	
	protected void setTextViewValue(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}
	
	protected void setViewVisibile(int viewId, boolean visible) {
		findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
