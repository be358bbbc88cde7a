// Stand-in for the Scoreloop result overlay: shows the last score kept, closed by a tap or Back.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

public class ShowResultOverlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Double> scores = ScoreloopManagerSingleton.scores(this);
		ScoreloopManagerSingleton.showMessage(this, scores.isEmpty() ? "No score yet"
				: "Your score: " + ScoreloopManagerSingleton.format(scores.get(scores.size() - 1)));
	}
}
