/*
 * Holds the player's audio choices, one-time notice flags, chosen deck file name and a license
 * flag, and persists them in one private SharedPreferences file. load builds a fresh instance from
 * stored values with defaults and also pulls in the current game score. Writes are split by topic:
 * each set method flips one flag to true and writes only that key, save writes only music and
 * sound, and saveUserDeck writes only the deck file name. Every write uses commit, which writes to
 * storage before returning.
 */
package com.lanleria.mcardbase.domain;

import android.app.Activity;
import android.content.SharedPreferences;

public class GameSettings
{
    private final static String PREF_NAME = "mcsettingsprefs";
    private final static String PREF_MUSIC_ON = "musicon";
    private final static String PREF_SOUND_ON = "soundon";
    private final static String PREF_TUTORIAL_SHOWN = "tutorshow";
    private final static String PREF_MP_WARNING_SHOWN = "mpwarnshow";
    private final static String PREF_USER_DECK_FILE = "udeckfile";
    /**
     * Backs isLicenseOk even though the key string reads differently; renaming it would make load
     * miss the stored value and fall back to false.
     */
    private final static String PREF_LICENSE_OK = "soundmusic";

    public boolean isMusicOn;
    public boolean isSoundOn;
    public boolean isTutorialShown;
    public boolean isMpWarningShown;
    public CurrentGameScore currentGameScore;
    public String userDeckFileName;
    public boolean isLicenseOk;

    /**
     * Defaults when a key was never written: music and sound on, tutorial, warning and license
     * flags off, deck file name null.
     */
    public static GameSettings load(Activity activity)
    {
        GameSettings settings = new GameSettings();
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        settings.isMusicOn = prefs.getBoolean(PREF_MUSIC_ON, true);
        settings.isSoundOn = prefs.getBoolean(PREF_SOUND_ON, true);
        settings.isTutorialShown = prefs.getBoolean(PREF_TUTORIAL_SHOWN, false);
        settings.isMpWarningShown = prefs.getBoolean(PREF_MP_WARNING_SHOWN, false);
        // The score is read through CurrentGameScore's own load; no method here writes it back.
        settings.currentGameScore = CurrentGameScore.load(activity);
        settings.userDeckFileName = prefs.getString(PREF_USER_DECK_FILE, null);
        settings.isLicenseOk = prefs.getBoolean(PREF_LICENSE_OK, false);

        return settings;
    }

    public void setTutorialShown(Activity activity)
    {
        isTutorialShown = true;
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_TUTORIAL_SHOWN, isTutorialShown);
        // commit returns whether the write succeeded, but the result is ignored, so the in-memory
        // flag stays true even if storage failed.
        editor.commit();
    }

    public void setMpWarningShown(Activity activity)
    {
        isMpWarningShown = true;
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_MP_WARNING_SHOWN, isMpWarningShown);
        editor.commit();
    }

    public void setLicenseOk(Activity activity)
    {
        isLicenseOk = true;
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_LICENSE_OK, isLicenseOk);
        editor.commit();
    }

    /**
     * Writes only isMusicOn and isSoundOn; changes to any other field are lost unless its own
     * method is called.
     */
    public void save(Activity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_MUSIC_ON, isMusicOn);
        editor.putBoolean(PREF_SOUND_ON, isSoundOn);
        editor.commit();
    }

    public void saveUserDeck(Activity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_USER_DECK_FILE, userDeckFileName);
        editor.commit();
    }
}
