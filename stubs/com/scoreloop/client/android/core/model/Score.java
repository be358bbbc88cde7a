// Stand-in for the Scoreloop score model: a game result handed to the score manager.
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {
	private final Double result;
	private Integer mode;

	public Score(Double result, Map<String, Object> context) {
		this.result = result;
	}

	public Double getResult() {
		return result;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}
}
