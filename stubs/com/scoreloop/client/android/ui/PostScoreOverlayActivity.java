// Stand-in for the Scoreloop post-score overlay: confirms the score was posted, closed by a tap or Back.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;

public class PostScoreOverlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScoreloopManagerSingleton.showMessage(this, "Your score was posted");
	}
}
