// Stand-in for the Scoreloop online-score manager: with no score server, scores are kept on the device
// (SharedPreferences of the observer's application) and the observer is told on the main thread.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class ScoreloopManagerSingleton {
	private static final int STATUS_SUBMITTED = 1, STATUS_LOCAL = 4;
	private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();
	private Context app;
	private OnScoreSubmitObserver observer;
	private Integer pending;

	public static ScoreloopManagerSingleton get() {
		return INSTANCE;
	}

	public boolean userRejectedTermsOfService(Continuation<Boolean> notification) {
		return false;
	}

	public void askUserToAcceptTermsOfService(Activity activity, Continuation<Boolean> continuation) {
		continuation.withValue(Boolean.TRUE, null);
	}

	// The observer, when it is a Context, gives the application context the scores are kept in.
	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
		if (observer instanceof Context) app = ((Context) observer).getApplicationContext();
		notifyObserver();
	}

	public void onGamePlayEnded(Score score, Boolean submitLocallyOnly) {
		SharedPreferences prefs = prefs(app);
		String kept = prefs.getString("scores", "");
		prefs.edit().putString("scores", (kept.length() > 0 ? kept + ";" : "") + score.getResult()).apply();
		pending = submitLocallyOnly ? STATUS_LOCAL : STATUS_SUBMITTED;
		notifyObserver();
	}

	// The status waits until an observer is set, and is delivered once.
	private void notifyObserver() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (observer == null || pending == null) return;
			int status = pending;
			pending = null;
			observer.onScoreSubmit(status, null);
		});
	}

	// Kept scores, oldest first.
	static List<Double> scores(Context context) {
		List<Double> list = new ArrayList<Double>();
		for (String s : prefs(context).getString("scores", "").split(";"))
			if (s.length() > 0) list.add(Double.valueOf(s));
		return list;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("scores", Context.MODE_PRIVATE);
	}

	static String format(double score) {
		return NumberFormat.getInstance().format(score);
	}

	static TextView text(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(24);
		view.setGravity(Gravity.CENTER);
		view.setPadding(16, 16, 16, 16);
		return view;
	}

	// Fills the overlay with one message; a tap finishes it (Back does by default).
	static void showMessage(final Activity activity, String message) {
		TextView view = text(activity, message);
		view.setOnClickListener(v -> activity.finish());
		activity.setContentView(view);
	}
}
