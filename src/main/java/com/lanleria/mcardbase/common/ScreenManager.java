package com.lanleria.mcardbase.common;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen size and the game areas. Areas are designed for a 800x480 landscape screen and scaled
 * to the real one: left column with the cpu hand, cpu status bar, the status line, player status
 * bar and player hand from top to bottom; right column with the cpu summon above the player
 * summon. The zoomed card and its actions show side by side over the dimmed board.
 */
public class ScreenManager {
	
	public static int screenWidthPx, screenHeightPx;
	
	public static Rect cpuCardsArea, playerCardsArea, singleCardArea, singleCardInnerArea;
	public static Rect cpuStatusBarArea, playerStatusBarArea, middleArea;
	public static Rect cpuSummonArea, cpuSummonCardArea, playerSummonArea, playerSummonCardArea;
	public static Rect cpuEffectsArea, playerEffectsArea, cpuCurseArea, playerCurseArea;
	public static Rect cpuInfoArea, playerInfoArea, initInfoArea;
	public static Rect zoomCardArea, actionsArea;
	public static int levelTextsWidth;

	public static void init(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidthPx = metrics.widthPixels;
		screenHeightPx = metrics.heightPixels;
	}
	
	public static void initGame() {
		// hands: 5 frames of 100x136 side by side, cards of 88x124 centred in them
		cpuCardsArea = area(10, 8, 510, 144);
		playerCardsArea = area(10, 336, 510, 472);
		singleCardArea = area(0, 0, 100, 136);
		singleCardInnerArea = area(0, 0, 88, 124);
		
		// 12 cells of 32 px with square icons
		cpuStatusBarArea = area(10, 150, 510, 186);
		playerStatusBarArea = area(10, 294, 510, 330);
		middleArea = area(10, 192, 510, 288);
		
		cpuSummonArea = area(578, 8, 742, 232);
		cpuSummonCardArea = area(585, 15, 735, 225);
		playerSummonArea = area(578, 248, 742, 472);
		playerSummonCardArea = area(585, 255, 735, 465);
		
		// a side of the board: status bar and hand
		cpuEffectsArea = area(10, 8, 510, 186);
		playerEffectsArea = area(10, 294, 510, 472);
		cpuCurseArea = area(10, 8, 510, 186);
		playerCurseArea = area(10, 294, 510, 472);
		
		// overlays
		cpuInfoArea = area(10, 150, 510, 330);
		playerInfoArea = area(10, 150, 510, 330);
		initInfoArea = area(80, 40, 720, 440);
		levelTextsWidth = screenWidthPx * 60 / 100;
		
		// actions: 3 buttons scaled to 160 px wide, stacked with half-height gaps
		zoomCardArea = area(188, 71, 428, 409);
		actionsArea = area(452, 71, 612, 409);
	}
	
	private static Rect area(int left, int top, int right, int bottom) {
		return new Rect(left * screenWidthPx / 800, top * screenHeightPx / 480, 
				right * screenWidthPx / 800, bottom * screenHeightPx / 480);
	}
}
