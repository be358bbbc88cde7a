/*
 * Holds what a card does when played: boolean flags for one-off actions, and integer amounts for
 * stat changes, costs, poison and a summoned monster's stats. Every field is public and defaults
 * to false or zero, so an effect sets only the fields that apply.
 */
package com.lanleria.mcardbase.domain;

public class CardEffect {
	public boolean removePlayerMonster, removeEnemyMonster, summonMonster;
	public boolean enemyDiscardCard;
	public boolean addEnemyInvulnerability, removeEnemyInvulnerability;
	public boolean addInvulnerability, removeInvulnerability;
	public boolean stealMonster;

	public int summonAttack, summonDefense;

	public int attackAmount;
	public int attackIgnoreDefAmount;
	public int increaseAttackAmount, decreaseAttackAmount;
	public int increaseEnemyAttackAmount, decreaseEnemyAttackAmount;
	public int increaseDefenseAmount, decreaseDefenseAmount;
	public int increaseEnemyDefenseAmount, decreaseEnemyDefenseAmount;
	public int increaseMagicAmount;
	public int increaseEnemyMagicAmount, decreaseEnemyMagicAmount;
	public int increaseLifeAmount;
	public int increaseEnemyLifeAmount, decreaseEnemyLifeAmount;
	public int lifeCost, magicCost;
	public int increaseEnemyPoisonAmount, increasePoisonAmount;
	public int decreaseEnemyPoisonAmount, decreasePoisonAmount;
}
