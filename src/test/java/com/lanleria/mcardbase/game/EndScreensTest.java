/*
 * Checks the end-of-level and end-of-game screens under Robolectric, with the engine and domain
 * packages instrumented. It borrows SinglePlayerTest's helpers: endLevel builds the intent that
 * opens EndLevelActivity with a level's figures, awaitContinue waits for the background count-up
 * to show the continue button, and next follows the activity that was started. Each check first
 * sets the saved score in the shared settings, then reads the screen's text and the score reloaded
 * from storage. Achievements are checked straight through MCAchievements, with no screen.
 */
package com.lanleria.mcardbase.game;

import static com.lanleria.mcardbase.game.SinglePlayerTest.awaitContinue;
import static com.lanleria.mcardbase.game.SinglePlayerTest.endLevel;
import static com.lanleria.mcardbase.game.SinglePlayerTest.next;
import static com.lanleria.mcardbase.game.SinglePlayerTest.settings;
import static com.lanleria.mcardbase.game.SinglePlayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.TestApp;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.domain.CurrentGameScore;
import com.lanleria.mcardbase.engine.CardsHelper;
import com.lanleria.mcardbase.main.HelpActivity;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

/** The rules behind the end screens: level-up, achievement cards, the end of the 30 levels. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.lanleria.mcardbase.engine", "com.lanleria.mcardbase.domain" })
public class EndScreensTest {

	@Before
	public void reset() {
		// Settings, the online flag and the unlocked cards are static and outlive a test, so
		// clearing them makes settings() load afresh, keeps the game offline and starts with no
		// cards unlocked.
		MCContext.settings = null;
		MCContext.isOnLine = false;
		MCAchievements.unlockedCards.clear();
	}

	// Saves the player level and a last CPU level one below cpuLevel, ends a level worth
	// levelTotal points with the other figures at zero, and checks both the upgrade text and the
	// level saved back to storage.
	private void assertLevelUp(int playerLevel, int cpuLevel, int levelTotal, String text, int newLevel) throws Exception {
		CurrentGameScore score = settings().currentGameScore;
		score.playerLevel = playerLevel;
		score.lastCpuLevel = cpuLevel - 1;
		Activity end = TestApp.start(endLevel(levelTotal, 0, 0, 0, playerLevel, cpuLevel));
		awaitContinue(end);
		assertEquals(text, text(end, R.id.endLevelTxtUpgrade));
		assertEquals(newLevel, CurrentGameScore.load(end).playerLevel);
	}

	@Test
	public void levelUp() throws Exception {
		// two levels: from level 5, at most one above the CPU, 60 points with 5 a CPU level above
		assertLevelUp(6, 7, 55, "Awesome! You are now level 8!", 8);
		// more than one level above the CPU: the modifier is -10 and one level is the most
		assertLevelUp(10, 4, 75, "Good! You are now level 11!", 11);
		// the level stops at 25
		assertLevelUp(25, 30, 5, "Top level reached: 25!", 25);
		// the modifier stops at 20, and under 25 points nothing changes
		assertLevelUp(3, 10, 4, "Bad! You are still level 3!", 3);
	}

	@Test
	public void achievementCards() throws Exception {
		Robolectric.buildActivity(HelpActivity.class).create();
		List<Integer> none = new ArrayList<Integer>();
		for (int i = 0; i < MCAchievements.PLAYER_LEVELS.length; i++) {
			assertEquals(none, MCAchievements.checkAchievement(MCAchievements.PLAYER_LEVELS[i] - 1, 0));
			// Below each threshold nothing is unlocked, and exactly at it one card is. Cards are
			// numbered across the three lists in turn: player levels first, then game scores, then
			// multiplayer wins.
			assertEquals(Arrays.asList(achievementCard(i + 1)), MCAchievements.checkAchievement(MCAchievements.PLAYER_LEVELS[i], 0));
		}
		int first = MCAchievements.PLAYER_LEVELS.length;
		for (int i = 0; i < MCAchievements.GAME_SCORES.length; i++) {
			assertEquals(none, MCAchievements.checkAchievement(1, MCAchievements.GAME_SCORES[i] - 1));
			assertEquals(Arrays.asList(achievementCard(first + i + 1)), MCAchievements.checkAchievement(1, MCAchievements.GAME_SCORES[i]));
		}
		first += MCAchievements.GAME_SCORES.length;
		for (int i = 0; i < MCAchievements.MP_WINS.length; i++) {
			// Multiplayer wins go through the one-argument overload.
			assertEquals(none, MCAchievements.checkAchievement(MCAchievements.MP_WINS[i] - 1));
			assertEquals(Arrays.asList(achievementCard(first + i + 1)), MCAchievements.checkAchievement(MCAchievements.MP_WINS[i]));
		}
		// Every card has been earned by now, so even figures past every threshold return nothing:
		// a card already earned is not handed out again.
		assertEquals(none, MCAchievements.checkAchievement(25, 99999));

		// all 14 cards, each once, kept for the next start
		HashSet<Integer> all = new HashSet<Integer>();
		for (int i = 1; i <= 14; i++)
			all.add(achievementCard(i));
		// Replacing the list with an empty one before the load shows that the cards were saved,
		// not just held in memory.
		MCAchievements.unlockedCards = new ArrayList<Integer>();
		MCAchievements.loadUnlockedCards();
		assertEquals(14, MCAchievements.unlockedCards.size());
		assertEquals(all, new HashSet<Integer>(MCAchievements.unlockedCards));
	}

	private static int achievementCard(int n) {
		// Achievement ids carry n as three digits, so 1 gives 001 and 14 gives 014.
		return CardsHelper.getCardByAchievement(String.format("com.lanleria.scall.%03d", n));
	}

	@Test
	public void gameComplete() throws Exception {
		// A last CPU level of 29 and a CPU level of 30 make this the final level, so continue
		// leads to the game's end rather than to another level.
		settings().currentGameScore.lastCpuLevel = 29;
		settings().currentGameScore.gameScore = 1200;
		Activity end = TestApp.start(endLevel(0, 0, 0, 10, 20, 30));
		awaitContinue(end);
		end.findViewById(R.id.endLevelBtnContinue).performClick();
		Activity gameEnd = next(end, GameEndActivity.class);
		assertTrue(gameEnd.getIntent().getBooleanExtra("gamecomplete", false));
		assertEquals("1200", text(gameEnd, R.id.gameendScoreValue));
		// A completed game has no level to retry, so the retry button is hidden.
		assertEquals(View.GONE, gameEnd.findViewById(R.id.gameendRetryLevel).getVisibility());

		// offline the score is kept and only the result is shown
		View submit = gameEnd.findViewById(R.id.gameendSubmitScore);
		submit.performClick();
		TestApp.idle(Duration.ZERO);
		// Submitting first opens the result overlay for a result. Offline, returning OK from it
		// does not go on to the post-score overlay.
		Intent result = shadowOf(gameEnd).getNextStartedActivityForResult().intent;
		assertEquals(ShowResultOverlayActivity.class.getName(), result.getComponent().getClassName());
		shadowOf(gameEnd).receiveResult(result, Activity.RESULT_OK, null);
		assertNotEquals(PostScoreOverlayActivity.class.getName(),
				shadowOf(gameEnd).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(View.VISIBLE, submit.getVisibility());
		assertEquals(View.GONE, gameEnd.findViewById(R.id.gameendViewScore).getVisibility());

		gameEnd.findViewById(R.id.gameendMenu).performClick();
		assertTrue(gameEnd.isFinishing());
	}
}
