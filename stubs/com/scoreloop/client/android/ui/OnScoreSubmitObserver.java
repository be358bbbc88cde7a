// Stand-in for the Scoreloop score-submission observer: told how a submitted score was handled.
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
