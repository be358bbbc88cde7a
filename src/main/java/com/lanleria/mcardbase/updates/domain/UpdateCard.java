/*
 * Holds one card's definition as read from an update: identity and image file names, deck
 * quantities, fixed costs, boolean effect flags, summon stats and formula strings.
 * UpdateEffectCalculator copies the costs, flags and summon stats into a CardEffect directly and
 * evaluates each formula field against live player and summon state.
 */
package com.lanleria.mcardbase.updates.domain;

public class UpdateCard {

	public int cardId;
	public String imageFileName;
	public String imageZoomFileName;
	public int defaultQuantity;
	public int maxQuantity;
	public boolean isUnleashedOnly;
	public int magicCost;
	public int lifeCost;
	public boolean addInvulnerability;
	public boolean removeEnemyInvulnerability;
	public boolean removeInvulnerability;
	public boolean addEnemyInvulnerability;
	public boolean summonMonster;
	public boolean removeEnemyMonster;
	public boolean stealMonster;
	public boolean removePlayerMonster;
	public boolean enemyDiscardCard;
	public int summonAttack;
	public int summonDefense;
	
	/**
	 * Formulas take integers, + - * / applied strictly left to right, spaces, and the letters a to
	 * n for live values; null or blank gives 0.
	 */
	public String attackAmountFormula;
	public String attackIgnoreDefAmountFormula;
	
	public String increaseLifeAmountFormula;
	public String increaseMagicAmountFormula;
	public String increaseAttackAmountFormula;
	public String increaseDefenseAmountFormula;
	public String increasePoisonAmountFormula; 
	
	public String decreaseAttackAmountFormula;
	public String decreaseDefenseAmountFormula;
	public String decreasePoisonAmountFormula;

	public String increaseEnemyLifeAmountFormula;
	public String increaseEnemyMagicAmountFormula;
	public String increaseEnemyAttackAmountFormula;
	public String increaseEnemyDefenseAmountFormula;
	public String increaseEnemyPoisonAmountFormula; 

	public String decreaseEnemyLifeAmountFormula;
	public String decreaseEnemyMagicAmountFormula;
	public String decreaseEnemyAttackAmountFormula;
	public String decreaseEnemyDefenseAmountFormula;
	public String decreaseEnemyPoisonAmountFormula;
}
