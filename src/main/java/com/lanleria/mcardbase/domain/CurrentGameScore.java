/*
 * Stores the current run's character, player level, last CPU level and score in a private
 * SharedPreferences file. save writes all four with commit. load builds a new object and fills it
 * from the stored keys with defaults 0, 1, 0 and 0. clear resets the fields to those same values
 * and removes the keys.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CurrentGameScore {
	public int playerCharacter;
	public int playerLevel;
	public int lastCpuLevel;
	public int gameScore;
	
	public void clear(Activity activity) {
		playerCharacter = 0;
		playerLevel = 1;
		lastCpuLevel = 0;
		gameScore = 0;
		
		// Preference errors are ignored here, so the fields are reset even if the stored values
		// remain.
		try {
			SharedPreferences prefs = activity.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(PREF_PLAYER_CHARACTER);
			editor.remove(PREF_PLAYER_LEVEL);
			editor.remove(PREF_CPU_LEVEL);
			editor.remove(PREF_GAME_SCORE);
			editor.commit();
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * Unlike clear and load, save does not catch exceptions, so failures reach the caller.
	 */
	public void save(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_PLAYER_CHARACTER, playerCharacter);
		editor.putInt(PREF_PLAYER_LEVEL, playerLevel);
		editor.putInt(PREF_CPU_LEVEL, lastCpuLevel);
		editor.putInt(PREF_GAME_SCORE, gameScore);
		editor.commit();
	}

	/**
	 * If reading throws partway, the remaining fields keep Java's default of 0, including
	 * playerLevel, rather than the stored default of 1.
	 */
	public static CurrentGameScore load(Activity activity) {
		CurrentGameScore score = new CurrentGameScore();
		
		try {
			SharedPreferences prefs = activity.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			score.playerCharacter = prefs.getInt(PREF_PLAYER_CHARACTER, 0);
			score.playerLevel = prefs.getInt(PREF_PLAYER_LEVEL, 1);
			score.lastCpuLevel = prefs.getInt(PREF_CPU_LEVEL, 0);
			score.gameScore = prefs.getInt(PREF_GAME_SCORE, 0);
		}
		catch(Exception ex)
		{}
		
		return score;
	}

	private static final String PREF_NAME = "mcgameprefers";
    private static final String PREF_PLAYER_CHARACTER = "pchar";
    private static final String PREF_PLAYER_LEVEL = "plevel";
    private static final String PREF_CPU_LEVEL = "cpulevel";
    private static final String PREF_GAME_SCORE = "gscore";
}
