/*
 * Turns an UpdateCard into a CardEffect for one play. Flags, costs and summon stats are copied
 * across unchanged, while each amount field is computed from the card's formula string against the
 * current state of both players and their summons. getCardEffect calls calculateFormula once per
 * formula. calculateFormula scans the characters, swaps the letters a to n for live values through
 * getSpecialValue, and folds each finished operand into a running total through addValue. No state
 * is kept between calls, so one formula never sees another's result.
 */
package com.lanleria.mcardbase.updates;

import android.util.Log;

import com.lanleria.mcardbase.domain.CardEffect;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;
import com.lanleria.mcardbase.updates.domain.UpdateCard;

/**
 * 
 * Converts an UpdateCard into a CardEffect by evaluating its formulas
 * 
 */
public class UpdateEffectCalculator {
	
	/**
	 * Letters a to e read the card player's status; getSpecialValue maps each to a getter on the
	 * first PlayerStatus argument.
	 */
	public static final char FORM_PL_STATUS_VAL_MAGIC='a';
	public static final char FORM_PL_STATUS_VAL_LIFE='b';
	public static final char FORM_PL_STATUS_VAL_POISON='c';
	public static final char FORM_PL_STATUS_VAL_ATTACK='d';
	public static final char FORM_PL_STATUS_VAL_DEFENSE='e';
	
	/**
	 * Letters f to j read the same five values from the enemy's status.
	 */
	public static final char FORM_EN_STATUS_VAL_MAGIC='f';
	public static final char FORM_EN_STATUS_VAL_LIFE='g';
	public static final char FORM_EN_STATUS_VAL_POISON='h';
	public static final char FORM_EN_STATUS_VAL_ATTACK='i';
	public static final char FORM_EN_STATUS_VAL_DEFENSE='j';

	/**
	 * Letters k to n read attack and defense from a summon's card effect, giving 0 when that
	 * summon or its effect is null.
	 */
	public static final char FORM_PL_SUMMON_ATTACK='k';
	public static final char FORM_PL_SUMMON_DEFENSE='l';
	public static final char FORM_EN_SUMMON_ATTACK='m';
	public static final char FORM_EN_SUMMON_DEFENSE='n';
	
	
	/**
	 * A null status matters only if a formula names one of its letters; that formula then stops
	 * early and keeps the total it had reached, while summons may be null freely.
	 */
	public static CardEffect getCardEffect(UpdateCard updateCard, PlayerStatus cardPlayerStatus, PlayerStatus enemyStatus, PlayerSummon cardPlayerSummon, PlayerSummon enemySummon) {
		CardEffect effect = new CardEffect();
		
		// Costs and summon stats are fixed numbers on the card, not formulas, so they pass through
		// as is.
		effect.magicCost=updateCard.magicCost;
		effect.lifeCost=updateCard.lifeCost;

		effect.addInvulnerability=updateCard.addInvulnerability;
		effect.removeEnemyInvulnerability=updateCard.removeEnemyInvulnerability;
		effect.removeInvulnerability=updateCard.removeInvulnerability;
		effect.addEnemyInvulnerability=updateCard.addEnemyInvulnerability;
		effect.summonMonster=updateCard.summonMonster;
		effect.removeEnemyMonster=updateCard.removeEnemyMonster;
		effect.stealMonster=updateCard.stealMonster;
		effect.removePlayerMonster=updateCard.removePlayerMonster;
		effect.enemyDiscardCard=updateCard.enemyDiscardCard;
		effect.summonAttack=updateCard.summonAttack;
		effect.summonDefense=updateCard.summonDefense;
		
		// Every formula is evaluated on its own against the same snapshot of states; a null or
		// blank formula yields 0.
		effect.attackAmount=calculateFormula(updateCard.attackAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.attackIgnoreDefAmount=calculateFormula(updateCard.attackIgnoreDefAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 

		effect.increaseLifeAmount=calculateFormula(updateCard.increaseLifeAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increaseMagicAmount=calculateFormula(updateCard.increaseMagicAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increaseAttackAmount=calculateFormula(updateCard.increaseAttackAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increaseDefenseAmount=calculateFormula(updateCard.increaseDefenseAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increasePoisonAmount=calculateFormula(updateCard.increasePoisonAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreasePoisonAmount=calculateFormula(updateCard.decreasePoisonAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreaseAttackAmount=calculateFormula(updateCard.decreaseAttackAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreaseDefenseAmount=calculateFormula(updateCard.decreaseDefenseAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 

		effect.increaseEnemyPoisonAmount=calculateFormula(updateCard.increaseEnemyPoisonAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increaseEnemyLifeAmount=calculateFormula(updateCard.increaseEnemyLifeAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increaseEnemyMagicAmount=calculateFormula(updateCard.increaseEnemyMagicAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increaseEnemyAttackAmount=calculateFormula(updateCard.increaseEnemyAttackAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.increaseEnemyDefenseAmount=calculateFormula(updateCard.increaseEnemyDefenseAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreaseEnemyLifeAmount=calculateFormula(updateCard.decreaseEnemyLifeAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreaseEnemyMagicAmount=calculateFormula(updateCard.decreaseEnemyMagicAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreaseEnemyAttackAmount=calculateFormula(updateCard.decreaseEnemyAttackAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreaseEnemyDefenseAmount=calculateFormula(updateCard.decreaseEnemyDefenseAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		effect.decreaseEnemyPoisonAmount=calculateFormula(updateCard.decreaseEnemyPoisonAmountFormula, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon); 
		
		return effect;

	}


	//just returns int value depending on current player / enemy status and summons
	//+, -, *, / are supported only, evaluated left to right
	//values that can't be parsed are ignored
	private static int calculateFormula(String formula, PlayerStatus cardPlayerStatus, PlayerStatus enemyStatus, PlayerSummon cardPlayerSummon, PlayerSummon enemySummon) {
		// Starting at 0 with a pending '+' adds the first operand to zero, so a leading minus as
		// in "-5" gives -5.
		int result=0;
		
		try {
			if (formula==null || formula.trim().length()<=0) return result;
			
			char lastOperator='+';
			String lastOperandStr="";
			
			char[] arr = formula.toCharArray();
			for (int i=0; i<arr.length; i++) {
				// Only the space character is skipped here; any other character falls through to
				// become operand text.
				if (arr[i]==' ') continue; //ignore spaces
				
				if (arr[i]=='+' || arr[i]=='-' || arr[i]=='*' || arr[i]=='/') {
					// An operator with no operand waiting just replaces the previous operator, so
					// "5*-2" becomes 5-2 = 3 rather than 5 times -2.
					if (lastOperandStr!=null && lastOperandStr.trim().length()>0) {
						result=addValue(lastOperator, lastOperandStr, result);
						lastOperandStr="";
					}
					lastOperator=arr[i];
					continue;
				}
				
				// A letter replaces the whole pending operand instead of being appended, so "3a"
				// with magic 2 gives 2, while digits after a letter are appended to its value
				// text, so "a3" gives 23.
				Integer specialValue=getSpecialValue(arr[i], cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon);
				if (specialValue!=null) lastOperandStr=specialValue+"";
				else lastOperandStr+=arr[i];
			}
			
			// The last operand has no operator after it, so it is folded in here once the loop
			// ends.
			if (lastOperandStr!=null && lastOperandStr.trim().length()>0) {
				result=addValue(lastOperator, lastOperandStr, result);
			}
			
		} catch (Exception ex) {
			//ignore
		}
		
		// If anything throws mid-scan, such as a null status behind a status letter, the total
		// reached before that step is returned.
		return result;
	}

	/**
	 * Applies one operator to the running total; an operand that fails to parse, such as "x" or a
	 * number too big for int, leaves the total unchanged.
	 */
	private static int addValue(char lastOperator, String lastOperandStr, int result) {
		int val=result;
		try {
			int amount = Integer.parseInt(lastOperandStr);
			// Any operator other than -, * or / counts as addition, which covers the initial '+'.
			if (lastOperator=='-') {
				val-=amount;
			} else if (lastOperator=='*') {
				val*=amount;
			} else if (lastOperator=='/') {
				// Division by zero is skipped, leaving the total as is; otherwise integer division
				// truncates toward zero, so 7/2 gives 3.
				if (amount!=0) {
					val/=amount;
				}
			} else {
				val+=amount;
			}
		} catch (Exception ex) {
			//ignore
		}
		return val;
	}

	/**
	 * Returns null for any character other than the fourteen formula letters, which tells
	 * calculateFormula to treat it as operand text.
	 */
	private static Integer getSpecialValue(char c, PlayerStatus cardPlayerStatus, PlayerStatus enemyStatus, PlayerSummon cardPlayerSummon, PlayerSummon enemySummon) {
		switch (c) {
		case FORM_EN_STATUS_VAL_ATTACK: return enemyStatus.getValueAttack();
		case FORM_EN_STATUS_VAL_DEFENSE: return enemyStatus.getValueDefense();
		case FORM_EN_STATUS_VAL_LIFE: return enemyStatus.getValueLife();
		case FORM_EN_STATUS_VAL_MAGIC: return enemyStatus.getValueMagic();
		case FORM_EN_STATUS_VAL_POISON: return enemyStatus.getValuePoison();
		
		case FORM_PL_STATUS_VAL_ATTACK: return cardPlayerStatus.getValueAttack();
		case FORM_PL_STATUS_VAL_DEFENSE: return cardPlayerStatus.getValueDefense();
		case FORM_PL_STATUS_VAL_LIFE: return cardPlayerStatus.getValueLife();
		case FORM_PL_STATUS_VAL_MAGIC: return cardPlayerStatus.getValueMagic();
		case FORM_PL_STATUS_VAL_POISON: return cardPlayerStatus.getValuePoison();

		
		// Summon values come from the summon's card effect and fall back to 0 when there is no
		// summon or no effect.
		case FORM_PL_SUMMON_ATTACK: return (cardPlayerSummon!=null && cardPlayerSummon.cardEffect!=null) ? cardPlayerSummon.cardEffect.summonAttack : 0;
		case FORM_PL_SUMMON_DEFENSE: return (cardPlayerSummon!=null && cardPlayerSummon.cardEffect!=null) ? cardPlayerSummon.cardEffect.summonDefense : 0;
		case FORM_EN_SUMMON_ATTACK: return (enemySummon!=null && enemySummon.cardEffect!=null) ? enemySummon.cardEffect.summonAttack : 0;
		case FORM_EN_SUMMON_DEFENSE: return (enemySummon!=null && enemySummon.cardEffect!=null) ? enemySummon.cardEffect.summonDefense : 0;
		}
		return null;
	}

	
	
	/**
	 * Builds sample states and logs the resulting effect.
	 */
	public static void test() {
		//just a quick test
		UpdateCard updateCard = new UpdateCard();
		// Evaluated left to right: 12-5 = 7, plus life 1 = 8, plus magic 2 = 10, plus the player
		// summon's attack.
		updateCard.attackAmountFormula="12-5+b+a+k";

		PlayerStatus cardPlayerStatus = new PlayerStatus(true);
		cardPlayerStatus.valueLife=1;
		cardPlayerStatus.valueMagic=2;
		cardPlayerStatus.valuePoison=3;
		cardPlayerStatus.valueAttack=4;
		cardPlayerStatus.valueDefense=5;
		
		PlayerStatus enemyStatus = new PlayerStatus(false);
		enemyStatus.valueLife=6;
		enemyStatus.valueMagic=7;
		enemyStatus.valuePoison=8;
		enemyStatus.valueAttack=9;
		enemyStatus.valueDefense=10;
		
		PlayerSummon cardPlayerSummon = new PlayerSummon(true);
		PlayerSummon enemySummon = new PlayerSummon(false);
		
		CardEffect effect = getCardEffect(updateCard, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon);
		Log.i("xxxx", "Effect:"+effect);
	}
	
}
