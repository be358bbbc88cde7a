package com.lanleria.mcardbase.common;

import android.content.Context;
import android.media.MediaPlayer;

import com.lanleria.mcardbase.R;

/**
 * One looping track at a time: 0 menus, 1 level, 2 result screens. Called from the UI thread and
 * from the game thread, hence synchronized.
 */
public class MusicManager {
	
	private static final int[] TRACKS = { R.raw.music_menu, R.raw.music_level, R.raw.music_end };
	
	private static MediaPlayer player;
	private static int currentTrack;

	/**
	 * Keeps playing when the track asked is already playing, resumes it when paused, and switches
	 * when another track is asked. Plays nothing while music is off.
	 */
	public static synchronized void start(Context context, int track) {
		if (MCContext.settings == null || !MCContext.settings.isMusicOn)
			return;
		
		if (player != null && currentTrack == track) {
			if (!player.isPlaying())
				player.start();
			return;
		}
		
		release();
		// null when the track cannot be opened: the game then goes on without music
		player = MediaPlayer.create(context, TRACKS[track]);
		if (player != null) {
			currentTrack = track;
			player.setLooping(true);
			player.start();
		}
	}

	public static synchronized void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	public static synchronized void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
