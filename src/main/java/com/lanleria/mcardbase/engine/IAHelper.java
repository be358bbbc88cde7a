/*
 * Chooses the card a CPU player plays or discards. getCpuPlayerCard runs a fixed priority list of
 * goals and keeps the first goal that yields a card. For each goal, getPlayableIncreaseCard
 * simulates every card in the hand through CardsHelper.handleCardPlayed against the current
 * statuses and summons, then scores the result with getCardAmountByEffect. If no goal yields a
 * card, the code falls back to a random affordable card, then the cheapest card as a discard, then
 * any card. All methods are static and read the given hand, statuses and summons without changing
 * them here.
 */
package com.lanleria.mcardbase.engine;

import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.CardEffect;
import com.lanleria.mcardbase.domain.IAResult;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;

import java.util.ArrayList;
import java.util.Random;

public class IAHelper {
	/**
	 * Life below this value triggers a healing check before any attack.
	 */
	private static final int LIFE_DANGER_VALUE = 10;
	private static final int MAGIC_DANGER_VALUE = 8;
	/**
	 * A non-attacking enemy is only debuffed if its attack or defense is at least this value.
	 */
	private static final int MIN_GOOD_ATK_DEF = 2;
	/**
	 * Damage must be strictly greater than this value, so at least 5, for the early damage step.
	 */
	private static final int MIN_GOOD_DAMAGE = 4;
	
	private enum Effects { IncreaseLife, IncreaseMagic, IncreaseAttack, IncreaseDefense, DecreasePoison, DecreaseEnemyLife, DecreaseEnemyMagic, DecreaseEnemyAttackDefense, IncreaseEnemyPoison, RemoveEnemyMonster, SummonMonster };
	
	public static IAResult getCpuPlayerCard(PlayerCards cpuCards,
			PlayerSummon cpuSummon,
			PlayerSummon playerSummon, 
			PlayerStatus cpuStatus,
			PlayerStatus playerStatus,
			boolean discardCard) {
		// Stays null only when the hand array has length zero. A non-empty hand whose slots are
		// all null produces a result holding a null card.
		IAResult result = null;
		if (cpuCards.cards.length > 0) {
			// In discard mode the CPU throws away its cheapest card, and the result is flagged as
			// a discard.
			if (discardCard) {
				Card playCard =  getLowestCostCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon);
				if (playCard == null) {
					playCard = getRandomPlayableCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, false, false);
				}
				result = new IAResult(true, playCard);
			} else {
				boolean discard = false;
				Card playCard = null;
				// if can kill, do so.
				if (playCard == null) {
					// The minimum is the enemy's current life and the amount must exceed it. With
					// the enemy at 6 life, a card scoring 7 qualifies as a lethal move.
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.DecreaseEnemyLife, playerStatus.getValueLife());
				}
				// if I am in danger, cure.
				if (playCard == null && (cpuStatus.getValueLife() < LIFE_DANGER_VALUE)) {	
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.IncreaseLife);
				}
				if (playCard == null && (cpuStatus.getValueMagic() < MAGIC_DANGER_VALUE)) {	
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.IncreaseMagic);
				}
				// if I am poisoned and can cure, try to do it. 
				if (playCard == null && cpuStatus.getValuePoison() > 0) {
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.DecreasePoison);					
				}
				// try to remove enemy monster, if possible
				if (playCard == null && playerSummon.card != null) {
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.RemoveEnemyMonster);
				}
				// try to summon monster, if possible and if is better than current summon (or you don't have a monster)
				if (playCard == null) {
					// A new summon must beat the current summon's attack plus defense. With a 3/2
					// summon in play, a candidate needs a sum above 5. With no summon the bar is
					// 0.
					int minSummonValue = 0;
					if (cpuSummon.card != null && cpuSummon.cardEffect != null) {
						minSummonValue = cpuSummon.cardEffect.summonAttack + cpuSummon.cardEffect.summonDefense;
					}
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.SummonMonster, minSummonValue);
				}
				// try to remove player life, if hit more than 4
				if (playCard == null) {
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.DecreaseEnemyLife, MIN_GOOD_DAMAGE);
				}
				// try to poison player if possible
				if (playCard == null) {
					// Only poison that is greater than the poison the enemy already has qualifies.
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.IncreaseEnemyPoison, playerStatus.getValuePoison());
				}
				// try to decrease attack/defense if possible (and if he has at least 2 in one of them)
				if (playCard == null && (playerStatus.getValueAttack() >= MIN_GOOD_ATK_DEF || playerStatus.getValueDefense() >= MIN_GOOD_ATK_DEF)) {
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.DecreaseEnemyAttackDefense);
				}
				// try to remove player life at least 1, if possible
				if (playCard == null) {
					// With the default minimum of 0, any card scoring at least 1 damage qualifies
					// here.
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.DecreaseEnemyLife);
				}
				// try the maximum cure
				if (playCard == null) {
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.IncreaseLife);
				}
				// try the maximum magic
				if (playCard == null) {
					playCard = getPlayableIncreaseCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, Effects.IncreaseMagic);
				}
				// try to find a random playable card (ignoring suicide moves and summons)
				if (playCard == null) { 	
					// Both filters are on: the card's life cost must stay below current life, and
					// summon cards are excluded.
					playCard = getRandomPlayableCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, true, true);
				}
				// try to find the lowest cost card to discard
				if (playCard == null) {
					// This is the only step in the non-discard path that sets the discard flag. It
					// picks the card with the lowest combined cost whether or not it is
					// affordable.
					playCard =  getLowestCostCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon);
					if (playCard != null) {
						discard = true;
					}
				}
				// hope for the best and just returns a playable card
				if (playCard == null) {
					playCard = getRandomPlayableCard(cpuCards, cpuStatus, playerStatus, cpuSummon, playerSummon, false, false);
				}
				result = new IAResult(discard, playCard);
			}
		}
		return result;
	}
	
	private static Card getPlayableIncreaseCard(PlayerCards cards, PlayerStatus status, PlayerStatus enemyStatus, PlayerSummon summon, PlayerSummon enemySummon, Effects effect) {
		return getPlayableIncreaseCard(cards, status, enemyStatus, summon, enemySummon, effect, 0);
	}
	/**
	 * Picks the card with the highest strictly positive score above minimumValue. On equal scores
	 * the earlier card in the hand wins. Returns null when no card qualifies.
	 */
	private static Card getPlayableIncreaseCard(PlayerCards cards, PlayerStatus status, PlayerStatus enemyStatus, PlayerSummon summon, PlayerSummon enemySummon, Effects effect, int minimumValue) {
		Card bestFoundCard = null;
		int bestFoundValue = 0;
		for (int i=0; i<cards.cards.length; i++) {
			if (cards.cards[i] == null)
				continue;
			CardEffect result = CardsHelper.handleCardPlayed(cards.cards[i].cardType, status, enemyStatus, summon, enemySummon);
			// only accepted non-suicidal moves
			if (result.lifeCost < status.getValueLife() && 
					(status.getValueMagic() <= 0 || result.magicCost < status.getValueMagic())) 
			{				
				int amount = getCardAmountByEffect(enemyStatus, enemySummon, result, effect);
				if (amount > minimumValue) {
					if (amount > bestFoundValue) {
						bestFoundCard = cards.cards[i];
						bestFoundValue = amount;
					}
				}
			}
		}
		return bestFoundCard;
	}

	private static int getCardAmountByEffect(PlayerStatus enemyStatus,
			PlayerSummon enemySummon, CardEffect result, Effects effect) {
		int amount = 0;
		switch (effect) {
		case IncreaseLife:
			amount = result.increaseLifeAmount;
			break;
		case IncreaseMagic:
			amount = result.increaseMagicAmount;
			break;
		case IncreaseAttack:
			amount = result.increaseAttackAmount;
			break;
		case IncreaseDefense:
			amount = result.increaseDefenseAmount;
			break;
		case DecreasePoison:
			amount = result.decreasePoisonAmount;
			break;
		case DecreaseEnemyLife:
			// Damage counts direct life loss, attack remaining after the enemy's defense as
			// computed by CardsHelper, and attack that ignores defense.
			amount = result.decreaseEnemyLifeAmount + CardsHelper.getAttackAmountLessDefense(result.attackAmount, enemyStatus, enemySummon) + result.attackIgnoreDefAmount;
			break;
		case DecreaseEnemyMagic:
			amount = result.decreaseEnemyMagicAmount;
			break;
		case DecreaseEnemyAttackDefense:
			amount = result.decreaseEnemyAttackAmount + result.decreaseEnemyDefenseAmount;
			break;
		case IncreaseEnemyPoison:
			amount = result.increaseEnemyPoisonAmount;
			break;
		case RemoveEnemyMonster:
			if (result.removeEnemyMonster) {
				// Removal is scored as 1, so any removal card beats the default minimum of 0.
				amount = 1;
			}
			break;
		case SummonMonster:
			if (result.summonMonster) {
				// Only cards that actually summon are scored. Their score is attack plus defense,
				// the same measure used for the current summon in getCpuPlayerCard.
				amount = result.summonAttack + result.summonDefense;
			}
			break;
		}
		return amount;
	}
	
	/**
	 * Makes no playability check. Cost is magic cost plus life cost. The first non-null card sets
	 * the baseline and only a strictly lower cost replaces it, so ties keep the earlier card.
	 * Returns null only when every slot is null.
	 */
	public static Card getLowestCostCard(PlayerCards cards, PlayerStatus status, PlayerStatus enemyStatus, PlayerSummon summon, PlayerSummon enemySummon) 
	{
		Card bestFoundCard = null;
		int bestFoundValue = 0;
		for (int i=0; i<cards.cards.length; i++) {
			if (cards.cards[i] == null)
				continue;
			CardEffect result = CardsHelper.handleCardPlayed(cards.cards[i].cardType, status, enemyStatus, summon, enemySummon);
			int cost = result.magicCost + result.lifeCost;
			if (bestFoundCard == null || (cost < bestFoundValue)) {
				bestFoundCard = cards.cards[i];
				bestFoundValue = cost;
			}
		}
		return bestFoundCard;
	}
	
	public static Card getRandomPlayableCard(PlayerCards cards, PlayerStatus status, PlayerStatus enemyStatus, PlayerSummon summon, PlayerSummon enemySummon, boolean checkValueLife, boolean noSummons) {
		ArrayList<Integer> availableCardsIndices = new ArrayList<Integer>();
		// Collects cards that pass the summon and life filters. availableCardsIndices is the
		// subset whose magic cost is also affordable.
		ArrayList<Integer> playableNoSuicideCardsIndices = new ArrayList<Integer>();
		for (int i=0; i<cards.cards.length; i++) {
			if (cards.cards[i] == null)
				continue;
			
			CardEffect result = CardsHelper.handleCardPlayed(cards.cards[i].cardType, status, enemyStatus, summon, enemySummon);
						
			if (!(noSummons && result.summonMonster) && (!checkValueLife || result.lifeCost < status.getValueLife())) {
				playableNoSuicideCardsIndices.add(i);
				if (status.getValueMagic() <= 0 || result.magicCost < status.getValueMagic()) {
					availableCardsIndices.add(i);
				}
			}
		}
		// If no card is affordable in magic, the pick falls back to all cards that passed the
		// other filters.
		if (availableCardsIndices.size() == 0 && playableNoSuicideCardsIndices.size() > 0) {
			availableCardsIndices.addAll(playableNoSuicideCardsIndices);
		}
		Card card = null;
		if (availableCardsIndices.size() > 0) {
			Random rnd = new Random();
			// Uniform choice among the collected indexes. The stored index maps back to the
			// original hand slot.
			int playedCardIndex = rnd.nextInt(availableCardsIndices.size());
			card = cards.cards[availableCardsIndices.get(playedCardIndex)];						
		}
		return card;
	}
}
