// Stand-in for the Scoreloop leaderboards screen: lists the scores kept on the device, best first.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardsScreenActivity extends Activity {
	private static final int LOCAL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Double> scores = ScoreloopManagerSingleton.scores(this);
		Collections.sort(scores, Collections.reverseOrder());
		List<String> rows = new ArrayList<String>();
		for (Double s : scores) rows.add((rows.size() + 1) + ".  " + ScoreloopManagerSingleton.format(s));
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ScoreloopManagerSingleton.text(this,
				getIntent().getIntExtra("leaderboard", 0) == LOCAL ? "Local high scores" : "High scores"));
		layout.addView(list);
		setContentView(layout);
	}
}
