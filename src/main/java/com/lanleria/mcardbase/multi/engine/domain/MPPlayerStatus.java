/*
 * Resets one side's status for a multiplayer match. It clears damage, attack, defense, poison and
 * invulnerability, then derives life and magic from the character's starting values plus a
 * per-level increase.
 */
package com.lanleria.mcardbase.multi.engine.domain;

import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.engine.CharHelper;

public class MPPlayerStatus extends PlayerStatus {

	public MPPlayerStatus(boolean isPlayer) {
		super(isPlayer);
	}
	
	public void initLevel(int charIndex, int levelIndex)
	{
		status = PlayerStatusStatuses.Normal;

		this.chracterIndex = charIndex;
		this.levelNumber = levelIndex;
		this.damageTaken = 0;
		this.valueAttack = 0;
		this.valueDefense = 0;
		this.valuePoison = 0;
		this.isInvulerable = false;

		// At level 1 only the starting value applies, and each later level adds the increase, cast
		// to int. For example, start 30 with increase 2 at level 5 gives 30 + 8 = 38. Both totals
		// are capped at 99.
		valueLife = CharHelper.getPlayerStartingLife(charIndex);
		valueLife += (int)((levelIndex - 1) * (CharHelper.getPlayerIncreaseLife(charIndex)));
		if (valueLife > 99)
			valueLife = 99;

		valueMagic = CharHelper.getPlayerStartingMagic(charIndex);
		valueMagic += (int)((levelIndex - 1) * (CharHelper.getPlayerIncreaseMagic(charIndex)));
		if (valueMagic > 99)
			valueMagic = 99;
	}
	
}
