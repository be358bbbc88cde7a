/*
 * Turns game results into card unlocks. Each checkAchievement reloads the unlocked list from
 * preferences, unlocks the card of every achievement whose threshold is met, then writes the full
 * list back only when something new was added. The index in each threshold array, offset by the
 * lengths of the arrays before it, gives the achievement number.
 */
package com.lanleria.mcardbase.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanleria.mcardbase.engine.CardsHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 14 achievements, aliases com.lanleria.scall.001 to 014, each unlocking one card: 001-008 by
 * player level, 009-011 by the score of the current game, 012-014 by multiplayer wins. Unlocked
 * cards are kept in private preferences.
 */
public class MCAchievements {

	/**
	 * Ascending thresholds: entry i of PLAYER_LEVELS is achievement i+1, GAME_SCORES follow from 9
	 * and MP_WINS from 12.
	 */
	public static final int[] PLAYER_LEVELS = { 2, 4, 6, 8, 11, 14, 18, 25 };
	public static final int[] GAME_SCORES = { 250, 750, 1500 };
	public static final int[] MP_WINS = { 1, 5, 10 };
	
	private final static String PREF_NAME = "mcachievprefs";
	private final static String PREF_UNLOCKED_CARDS = "unlcards";
	
	public static ArrayList<Integer> unlockedCards = new ArrayList<Integer>();
	
	/**
	 * Application context used to persist the cards, set by BaseActivity.onCreate.
	 */
	static Context context;
	
	public static void loadUnlockedCards() {
		ArrayList<Integer> cards = new ArrayList<Integer>();
		// stored as "11,26,30"
		for (String card : getPrefs().getString(PREF_UNLOCKED_CARDS, "").split(","))
			if (card.length() > 0)
				cards.add(Integer.valueOf(card));
		unlockedCards = cards;
	}
	
	/**
	 * Returns the cards unlocked by this result only (empty when none).
	 */
	public static ArrayList<Integer> checkAchievement(int newPlayerLevel, int gameTotalScore) {
		loadUnlockedCards();
		ArrayList<Integer> newCards = new ArrayList<Integer>();
		for (int i = 0; i < PLAYER_LEVELS.length; i++)
			if (newPlayerLevel >= PLAYER_LEVELS[i])
				unlock(1 + i, newCards);
		for (int i = 0; i < GAME_SCORES.length; i++)
			if (gameTotalScore >= GAME_SCORES[i])
				unlock(1 + PLAYER_LEVELS.length + i, newCards);
		return saveUnlockedCards(newCards);
	}
	
	public static ArrayList<Integer> checkAchievement(int mpWins) {
		loadUnlockedCards();
		ArrayList<Integer> newCards = new ArrayList<Integer>();
		for (int i = 0; i < MP_WINS.length; i++)
			if (mpWins >= MP_WINS[i])
				unlock(1 + PLAYER_LEVELS.length + GAME_SCORES.length + i, newCards);
		return saveUnlockedCards(newCards);
	}
	
	private static void unlock(int achievement, ArrayList<Integer> newCards) {
		// The alias is zero-padded to three digits: 12 becomes com.lanleria.scall.012.
		int card = CardsHelper.getCardByAchievement(String.format(Locale.US, "com.lanleria.scall.%03d", achievement));
		if (!unlockedCards.contains(card)) {
			unlockedCards.add(card);
			newCards.add(card);
		}
	}
	
	private static ArrayList<Integer> saveUnlockedCards(ArrayList<Integer> newCards) {
		if (newCards.size() > 0) {
			StringBuilder cards = new StringBuilder();
			for (Integer card : unlockedCards)
				cards.append(card).append(',');
			SharedPreferences.Editor editor = getPrefs().edit();
			editor.putString(PREF_UNLOCKED_CARDS, cards.toString());
			editor.commit();
		}
		return newCards;
	}
	
	private static SharedPreferences getPrefs() {
		// Needs context to have been set by BaseActivity.onCreate first.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
