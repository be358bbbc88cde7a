/*
 * Returns the maximum life (40) and magic (30) for levels 0 and 1. Any other level gets 0.
 */
package com.lanleria.mcardbase.engine;

public class LevelHelper {
	public static int getPlayerMaxLife(int playerLevel) {
		int maxLife = 0;
		switch (playerLevel) {
		case 0:
		case 1:
			maxLife = 40;
			break;
		}
		return maxLife;
	}
	public static int getPlayerMaxMagic(int playerLevel) {
		int maxMagic = 0;
		switch (playerLevel) {
		case 0:
		case 1:
			maxMagic = 30;
			break;
		}
		return maxMagic;
	}
}
