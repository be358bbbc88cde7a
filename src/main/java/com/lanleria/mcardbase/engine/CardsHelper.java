/*
 * Turns a played card id into a CardEffect, works out how many copies of each card a deck may hold
 * and does hold, builds shuffled draw stacks for the player, the CPU and an unseen opponent, and
 * loads card images. Built-in cards use ids 1 to CARDS_COUNT. Ids of 500 and above are looked up
 * in UpdateContext, whose quantity entries can also override the limits of built-in ids. Deck
 * building takes ids from getAllAvailableCards or the CPU's own id scan, gets a count per id from
 * getCardDefaultQuantity or getCpuCardDefaultQuantity, and shuffles. Those counts are mostly
 * clamped by getCardMaxQuantity. Every member is static; the shared state read here is
 * MCAchievements.unlockedCards, MCContext.isPaidAppVersion, MCContext.packageName and
 * UpdateContext's loaded data.
 */
package com.lanleria.mcardbase.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.common.StorageEngine;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.mcardbase.common.MCAchievements;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.domain.CardEffect;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.domain.deck.UserDeckCard;
import com.lanleria.mcardbase.updates.UpdateContext;
import com.lanleria.mcardbase.updates.UpdateEffectCalculator;
import com.lanleria.mcardbase.updates.domain.UpdateCard;
import com.lanleria.mcardbase.updates.domain.UpdateQuantity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Every member is static and card ids are plain ints; a deck is a Stack<Integer> of those ids.
 */
public class CardsHelper {

    /**
     * Highest built-in card id. getAllAvailableCards and prepareCpuDeck scan ids 1 to CARDS_COUNT
     * inclusive, so those loops never reach a built-in id above this value.
     */
    public static final int CARDS_COUNT = 62;

    /**
     * The summon suffixes give attack then defense, so 2_1 is attack 2 and defense 1, as
     * handleCardPlayed sets them. Values must be unique switch labels and stay below 500, because
     * ids of 500 and above are routed to update cards.
     */
    public static final int CARD_SUMMON_ATK_2_1 = 1;
    public static final int CARD_SUMMON_ATK_3_1 = 2;
    public static final int CARD_SUMMON_ATK_4_1 = 3;
    public static final int CARD_SUMMON_ATK_5_1 = 4;
    public static final int CARD_SUMMON_ATK_2_2 = 5;
    public static final int CARD_SUMMON_ATK_3_2 = 6;
    public static final int CARD_SUMMON_ATK_4_2 = 7;
    public static final int CARD_SUMMON_ATK_1_3 = 8;
    public static final int CARD_SUMMON_ATK_1_4 = 9;
    public static final int CARD_SUMMON_ATK_1_5 = 10;
    public static final int CARD_SUMMON_ATK_4_4 = 11;
    public static final int CARD_SUMMON_ATK_5_5 = 12;
    public static final int CARD_SUMMON_ATK_6_2 = 13;
    public static final int CARD_SUMMON_ATK_2_6 = 14;
    public static final int CARD_SUMMON_ATK_7_7 = 15;

    public static final int CARD_DAMAGE_2I = 16;
    public static final int CARD_DAMAGE_3I = 17;
    public static final int CARD_DAMAGE_4I = 18;
    public static final int CARD_DAMAGE_5I = 19;
    public static final int CARD_DAMAGE_6I = 20;

    public static final int CARD_DAMAGE_5A = 21;
    public static final int CARD_DAMAGE_7A = 22;
    public static final int CARD_DAMAGE_9A = 23;
    public static final int CARD_DAMAGE_11A = 24;
    public static final int CARD_DAMAGE_13A = 25;

    public static final int CARD_DAMAGE_8I = 26;
    public static final int CARD_DAMAGE_10I = 27;
    public static final int CARD_DAMAGE_15A = 28;
    /**
     * IA ids combine both rules: the bonus plus the current attack value goes into
     * attackIgnoreDefAmount.
     */
    public static final int CARD_DAMAGE_10IA = 29;
    public static final int CARD_DAMAGE_12IA = 30;

    public static final int CARD_LIFE_4 = 31;
    public static final int CARD_LIFE_6 = 32;
    public static final int CARD_LIFE_8 = 33;
    public static final int CARD_LIFE_12 = 34;

    public static final int CARD_POISON_2 = 35;
    public static final int CARD_POISON_3 = 36;

    public static final int CARD_ATTACK_3 = 37;
    public static final int CARD_ATTACK_6 = 38;

    public static final int CARD_DEFENSE_2 = 39;
    public static final int CARD_DEFENSE_3 = 40;

    public static final int CARD_INVULNERABLE = 41;

    public static final int CARD_MAGIC_4 = 42;
    public static final int CARD_MAGIC_6 = 43;
    public static final int CARD_MAGIC_10 = 44;

    public static final int CARD_LIFE_MAGIC_6 = 45;

    public static final int CARD_SPECIAL_1 = 46;
    public static final int CARD_SPECIAL_2 = 47;
    public static final int CARD_SPECIAL_3 = 48;
    public static final int CARD_SPECIAL_4 = 49;
    public static final int CARD_SPECIAL_5 = 50;
    public static final int CARD_SPECIAL_6 = 51;
    public static final int CARD_ENEMY_MAGIC_5 = 52;
    public static final int CARD_ENEMY_MAGIC_8 = 53;
    public static final int CARD_ENEMY_DISCARD_CARD = 54;

    /**
     * These two UE ids, together with CARD_UE_LIFE_MAGIC_8, are the ones isCardUnleashed accepts.
     * getAllAvailableCards adds them only when MCContext.isPaidAppVersion is set.
     */
    public static final int CARD_UE_SUMMON_ATK_7_7 = 55;
    public static final int CARD_UE_ATK_DEF_3 = 56;

    /**
     * Ids 57 to 61 are always available. Id 62 is one of the unleashed ids.
     */
    public static final int CARD_KILL_FOR_LIFE_MAGIC = 57;
    public static final int CARD_DAMAGE_SUMMON_A = 58;
    public static final int CARD_STEAL_SUMMON = 59;
    public static final int CARD_SUMMON_ATK_3_3_LIFE_5 = 60;
    public static final int CARD_KILL_FOR_ATK_DEF = 61;
    public static final int CARD_UE_LIFE_MAGIC_8 = 62;

	/* ================================= CARD ENGINE ================= */

    public static CardEffect handleCardPlayed(int cardType, PlayerStatus cardPlayerStatus, PlayerStatus enemyStatus, PlayerSummon cardPlayerSummon, PlayerSummon enemySummon) {
        // Builds the effect of one played card without changing any player state. Each case only
        // fills fields of a fresh CardEffect, such as costs, summon stats or buffs, and the other
        // fields keep CardEffect's starting values. Some cases read cardPlayerStatus, enemyStatus,
        // cardPlayerSummon or enemySummon, so those must be non-null whenever such a card can be
        // played. Example: CARD_DAMAGE_5A with a player attack value of 3 gives attackAmount 8 and
        // magicCost 2.
        CardEffect effect = new CardEffect();
        // Ids below 500 are built-in and resolved by the switch. An id under 500 that matches no
        // case returns the fresh effect as created.
        if (cardType < 500) {
            // Costs go in magicCost and lifeCost and may be combined; CARD_SUMMON_ATK_4_1, for
            // example, costs 1 of each.
            switch (cardType) {

                // summon attack
                case CARD_SUMMON_ATK_2_1:
                    effect.magicCost = 1;
                    effect.summonMonster = true;
                    effect.summonAttack = 2;
                    effect.summonDefense = 1;
                    break;
                case CARD_SUMMON_ATK_3_1:
                    effect.lifeCost = 1;
                    effect.summonMonster = true;
                    effect.summonAttack = 3;
                    effect.summonDefense = 1;
                    break;
                case CARD_SUMMON_ATK_4_1:
                    effect.magicCost = 1;
                    effect.lifeCost = 1;
                    effect.summonMonster = true;
                    effect.summonAttack = 4;
                    effect.summonDefense = 1;
                    break;
                case CARD_SUMMON_ATK_5_1:
                    effect.magicCost = 2;
                    effect.lifeCost = 1;
                    effect.summonMonster = true;
                    effect.summonAttack = 5;
                    effect.summonDefense = 1;
                    break;

                // summon defense
                case CARD_SUMMON_ATK_2_2:
                    effect.magicCost = 2;
                    effect.summonMonster = true;
                    effect.summonAttack = 2;
                    effect.summonDefense = 2;
                    break;
                case CARD_SUMMON_ATK_3_2:
                    effect.magicCost = 2;
                    effect.lifeCost = 1;
                    effect.summonMonster = true;
                    effect.summonAttack = 3;
                    effect.summonDefense = 2;
                    break;
                case CARD_SUMMON_ATK_4_2:
                    effect.magicCost = 3;
                    effect.summonMonster = true;
                    effect.summonAttack = 4;
                    effect.summonDefense = 2;
                    break;

                // summon defenseStrong
                case CARD_SUMMON_ATK_1_3:
                    effect.magicCost = 1;
                    effect.summonMonster = true;
                    effect.summonAttack = 1;
                    effect.summonDefense = 3;
                    break;
                case CARD_SUMMON_ATK_1_4:
                    effect.magicCost = 2;
                    effect.summonMonster = true;
                    effect.summonAttack = 1;
                    effect.summonDefense = 4;
                    break;
                case CARD_SUMMON_ATK_1_5:
                    effect.magicCost = 3;
                    effect.summonMonster = true;
                    effect.summonAttack = 1;
                    effect.summonDefense = 5;
                    break;

                // summon midLevel
                case CARD_SUMMON_ATK_4_4:
                    effect.magicCost = 4;
                    effect.summonMonster = true;
                    effect.summonAttack = 4;
                    effect.summonDefense = 4;
                    break;
                case CARD_SUMMON_ATK_5_5:
                    effect.magicCost = 2;
                    effect.lifeCost = 3;
                    effect.summonMonster = true;
                    effect.summonAttack = 5;
                    effect.summonDefense = 5;
                    break;
                case CARD_SUMMON_ATK_6_2:
                    effect.magicCost = 4;
                    effect.summonMonster = true;
                    effect.summonAttack = 6;
                    effect.summonDefense = 2;
                    break;
                case CARD_SUMMON_ATK_2_6:
                    effect.magicCost = 4;
                    effect.summonMonster = true;
                    effect.summonAttack = 2;
                    effect.summonDefense = 6;
                    break;
                case CARD_SUMMON_ATK_7_7:
                    effect.magicCost = 3;
                    effect.lifeCost = 3;
                    effect.summonMonster = true;
                    effect.summonAttack = 7;
                    effect.summonDefense = 7;
                    break;

                // attack 1 ignoreDef
                case CARD_DAMAGE_2I:
                    effect.attackIgnoreDefAmount = 2;
                    effect.magicCost = 1;
                    break;
                case CARD_DAMAGE_3I:
                    effect.attackIgnoreDefAmount = 3;
                    effect.magicCost = 1;
                    effect.lifeCost = 1;
                    break;
                case CARD_DAMAGE_4I:
                    effect.attackIgnoreDefAmount = 4;
                    effect.magicCost = 2;
                    break;
                case CARD_DAMAGE_5I:
                    effect.attackIgnoreDefAmount = 5;
                    effect.magicCost = 1;
                    effect.lifeCost = 2;
                    break;
                case CARD_DAMAGE_6I:
                    effect.attackIgnoreDefAmount = 6;
                    effect.magicCost = 3;
                    break;

                // attack 1 add
                case CARD_DAMAGE_5A:
                    // The player's attack value is read at the moment the effect is built and
                    // stored as a plain int, so a later attack change does not alter an effect
                    // already returned.
                    effect.attackAmount = cardPlayerStatus.getValueAttack() + 5;
                    effect.magicCost = 2;
                    break;
                case CARD_DAMAGE_7A:
                    effect.attackAmount = cardPlayerStatus.getValueAttack() + 7;
                    effect.magicCost = 3;
                    break;
                case CARD_DAMAGE_9A:
                    effect.attackAmount = cardPlayerStatus.getValueAttack() + 9;
                    effect.magicCost = 4;
                    break;
                case CARD_DAMAGE_11A:
                    effect.attackAmount = cardPlayerStatus.getValueAttack() + 11;
                    effect.magicCost = 5;
                    break;
                case CARD_DAMAGE_13A:
                    effect.attackAmount = cardPlayerStatus.getValueAttack() + 13;
                    effect.magicCost = 6;
                    break;

                // special attack
                case CARD_DAMAGE_8I:
                    effect.attackIgnoreDefAmount = 8;
                    effect.magicCost = 3;
                    effect.lifeCost = 1;
                    break;
                case CARD_DAMAGE_10I:
                    effect.attackIgnoreDefAmount = 10;
                    effect.magicCost = 5;
                    break;
                case CARD_DAMAGE_15A:
                    effect.attackAmount = cardPlayerStatus.getValueAttack() + 15;
                    effect.magicCost = 7;
                    break;
                case CARD_DAMAGE_10IA:
                    // With an attack value of 4, CARD_DAMAGE_10IA gives 14 in
                    // attackIgnoreDefAmount.
                    effect.attackIgnoreDefAmount = cardPlayerStatus.getValueAttack() + 10;
                    effect.magicCost = 4;
                    effect.lifeCost = 2;
                    break;
                case CARD_DAMAGE_12IA:
                    effect.attackIgnoreDefAmount = cardPlayerStatus.getValueAttack() + 12;
                    effect.magicCost = 5;
                    effect.lifeCost = 3;
                    break;

                // cure
                case CARD_LIFE_4:
                    effect.increaseLifeAmount = 4;
                    effect.magicCost = 0;
                    break;
                case CARD_LIFE_6:
                    effect.increaseLifeAmount = 6;
                    effect.magicCost = 1;
                    break;
                case CARD_LIFE_8:
                    effect.increaseLifeAmount = 8;
                    effect.magicCost = 2;
                    break;
                case CARD_LIFE_12:
                    effect.increaseLifeAmount = 12;
                    effect.magicCost = 3;
                    break;

                // poison
                case CARD_POISON_2:
                    effect.increaseEnemyPoisonAmount = 2;
                    effect.magicCost = 1;
                    break;
                case CARD_POISON_3:
                    effect.increaseEnemyPoisonAmount = 3;
                    effect.magicCost = 2;
                    break;

                // attack
                case CARD_ATTACK_3:
                    effect.increaseAttackAmount = 3;
                    effect.magicCost = 2;
                    break;
                case CARD_ATTACK_6:
                    effect.increaseAttackAmount = 6;
                    effect.magicCost = 4;
                    break;

                // defense
                case CARD_DEFENSE_2:
                    effect.increaseDefenseAmount = 2;
                    effect.magicCost = 1;
                    break;
                case CARD_DEFENSE_3:
                    effect.increaseDefenseAmount = 3;
                    effect.magicCost = 2;
                    break;

                // invulnerable
                case CARD_INVULNERABLE:
                    effect.addInvulnerability = true;
                    effect.magicCost = 1;
                    break;

                // magic
                case CARD_MAGIC_4:
                    effect.increaseMagicAmount = 4;
                    effect.magicCost = 0;
                    break;
                case CARD_MAGIC_6:
                    effect.increaseMagicAmount = 6;
                    effect.lifeCost = 1;
                    break;
                case CARD_MAGIC_10:
                    effect.increaseMagicAmount = 10;
                    effect.lifeCost = 2;
                    break;

                // life magic
                case CARD_LIFE_MAGIC_6:
                    effect.increaseLifeAmount = 6;
                    effect.increaseMagicAmount = 6;
                    effect.magicCost = 0;
                    break;

                // UE life magic
                case CARD_UE_LIFE_MAGIC_8:
                    effect.increaseLifeAmount = 8;
                    effect.increaseMagicAmount = 8;
                    effect.magicCost = 0;
                    break;

                // kill for life magic
                case CARD_KILL_FOR_LIFE_MAGIC:
                    effect.magicCost = 0;
                    effect.removePlayerMonster = true;
                    // Trades the player's own summon for stats: its attack becomes life and its
                    // defense becomes magic, so a 4/2 summon gives +4 life and +2 magic. With no
                    // summon (cardEffect null) both gains are 0, while removePlayerMonster is
                    // still set.
                    effect.increaseLifeAmount = cardPlayerSummon.cardEffect != null ? cardPlayerSummon.cardEffect.summonAttack : 0;
                    effect.increaseMagicAmount = cardPlayerSummon.cardEffect != null ? cardPlayerSummon.cardEffect.summonDefense : 0;
                    break;

                // kill for attack defense
                case CARD_KILL_FOR_ATK_DEF:
                    effect.magicCost = 3;
                    effect.lifeCost = 1;
                    effect.removePlayerMonster = true;
                    // Same trade as above, but the summon's attack and defense become attack and
                    // defense increases. The card costs 3 magic and 1 life even when there is no
                    // summon.
                    effect.increaseAttackAmount = cardPlayerSummon.cardEffect != null ? cardPlayerSummon.cardEffect.summonAttack : 0;
                    effect.increaseDefenseAmount = cardPlayerSummon.cardEffect != null ? cardPlayerSummon.cardEffect.summonDefense : 0;
                    break;

                // special summon
                case CARD_DAMAGE_SUMMON_A:
                    effect.magicCost = 3;
                    // Damage is the player's summon attack plus the player's attack value and
                    // ignores defense. Summon attack 5 and attack value 2 give 7; with no summon
                    // only the attack value counts.
                    effect.attackIgnoreDefAmount = (cardPlayerSummon.cardEffect != null ? cardPlayerSummon.cardEffect.summonAttack : 0) + cardPlayerStatus.getValueAttack();
                    break;

                // steal summon
                case CARD_STEAL_SUMMON:
                    effect.magicCost = 4;
                    effect.stealMonster = true;
                    break;

                // ue summon
                case CARD_UE_SUMMON_ATK_7_7:
                    effect.magicCost = 4;
                    effect.lifeCost = 3;
                    effect.summonMonster = true;
                    effect.summonAttack = 7;
                    effect.summonDefense = 7;
                    break;
                // Summons a 3/3 and, in the same effect, raises life by 5.
                case CARD_SUMMON_ATK_3_3_LIFE_5:
                    effect.magicCost = 4;
                    effect.summonMonster = true;
                    effect.summonAttack = 3;
                    effect.summonDefense = 3;
                    effect.increaseLifeAmount = 5;
                    break;

                // ue atk def
                case CARD_UE_ATK_DEF_3:
                    effect.increaseAttackAmount = 3;
                    effect.increaseDefenseAmount = 3;
                    effect.magicCost = 3;
                    effect.lifeCost = 1;
                    break;

                // discard card
                case CARD_ENEMY_DISCARD_CARD:
                    effect.enemyDiscardCard = true;
                    effect.magicCost = 2;
                    break;

                // decrease magic
                case CARD_ENEMY_MAGIC_5:
                    effect.decreaseEnemyMagicAmount = 5;
                    effect.magicCost = 1;
                    break;
                case CARD_ENEMY_MAGIC_8:
                    effect.decreaseEnemyMagicAmount = 8;
                    effect.magicCost = 2;
                    break;

                case CARD_SPECIAL_1:
                    effect.magicCost = 1;
                    effect.summonMonster = true;
                    effect.summonAttack = 1;
                    effect.summonDefense = 1;
                    // decreasePoisonAmount equals the player's current poison value. With poison
                    // 3, the decrease is 3.
                    effect.decreasePoisonAmount = cardPlayerStatus.getValuePoison();
                    break;
                case CARD_SPECIAL_2:
                    effect.magicCost = 1;
                    effect.lifeCost = 1;
                    effect.increaseEnemyPoisonAmount = 2;
                    effect.decreasePoisonAmount = cardPlayerStatus.getValuePoison();
                    break;
                case CARD_SPECIAL_3:
                    effect.attackAmount = cardPlayerStatus.getValueAttack() + 7;
                    effect.decreaseEnemyMagicAmount = 6;
                    effect.magicCost = 2;
                    effect.lifeCost = 2;
                    break;
                case CARD_SPECIAL_4:
                    // Each decrease equals the enemy's current attack, defense and poison value,
                    // and the enemy's invulnerability removal is requested in the same effect.
                    effect.decreaseEnemyAttackAmount = enemyStatus.getValueAttack();
                    effect.decreaseEnemyDefenseAmount = enemyStatus.getValueDefense();
                    effect.decreaseEnemyPoisonAmount = enemyStatus.getValuePoison();
                    effect.removeEnemyInvulnerability = true;
                    effect.magicCost = 2;
                    break;
                case CARD_SPECIAL_5:
                    // Uses the enemy summon's attack as defense-ignoring damage. With no enemy
                    // summon the damage is 0, while magicCost is still set to 2.
                    effect.attackIgnoreDefAmount = enemySummon.cardEffect != null ? enemySummon.cardEffect.summonAttack : 0;
                    effect.magicCost = 2;
                    break;
                case CARD_SPECIAL_6:
                    effect.removeEnemyMonster = true;
                    effect.magicCost = 2;
                    break;
            }

        } else { // custom update card

            // Ids of 500 and above are update cards; UpdateEffectCalculator builds their effect
            // from the same four inputs.
            UpdateCard updateCard = UpdateContext.getCardByType(cardType);

            // When no update card has this id, the empty effect created above is returned.
            if (updateCard != null) {
                effect = UpdateEffectCalculator.getCardEffect(updateCard, cardPlayerStatus, enemyStatus, cardPlayerSummon, enemySummon);
            }
        }

        return effect;
    }

    /* ================================= DECK ENGINE ================= */

    public static int getRandomSpecialCard(ArrayList<Integer> unlockedCards) {

        // Picks at random one card from a fixed pool of 16 special cards that is not in
        // unlockedCards, or returns 0 when every pool card is excluded. prepareCpuDeck calls it
        // repeatedly with its growing list, so each call yields a card not chosen before.
        ArrayList<Integer> tmpCards = new ArrayList<Integer>();

        // if you change this, also change the function "getCardByAchievement"
        tmpCards.add(CARD_SUMMON_ATK_4_4);
        tmpCards.add(CARD_SUMMON_ATK_5_5);
        tmpCards.add(CARD_SUMMON_ATK_6_2);
        tmpCards.add(CARD_SUMMON_ATK_2_6);
        tmpCards.add(CARD_SUMMON_ATK_7_7);

        tmpCards.add(CARD_DAMAGE_8I);
        tmpCards.add(CARD_DAMAGE_10I);
        tmpCards.add(CARD_DAMAGE_15A);
        tmpCards.add(CARD_DAMAGE_10IA);
        tmpCards.add(CARD_DAMAGE_12IA);

        tmpCards.add(CARD_LIFE_12);

        tmpCards.add(CARD_ATTACK_6);

        tmpCards.add(CARD_LIFE_MAGIC_6);
        tmpCards.add(CARD_ENEMY_MAGIC_8);

        // The two UE cards are in the pool but have no alias in getCardByAchievement, which maps
        // its 14 aliases to the other 14 pool cards.
        tmpCards.add(CARD_UE_ATK_DEF_3);
        tmpCards.add(CARD_UE_SUMMON_ATK_7_7);

        // remove unlocked cards
        if (unlockedCards != null && unlockedCards.size() > 0) {
            for (Integer card : unlockedCards) {
                // card is an Integer, so this calls remove(Object) and drops the matching value; a
                // plain int here would select remove(int index) instead. Ids that are not in the
                // pool are ignored.
                tmpCards.remove(card);
            }
        }

        // choose a random new card
        int tmpReturnCard = 0;
        // An empty pool leaves the result at 0, which is not a card id.
        if (tmpCards.size() > 0) {
            Random rnd = new Random();
            // nextInt(size) returns an index from 0 to size-1, and a new Random is created on each
            // call.
            int randomIndex = rnd.nextInt(tmpCards.size());
            tmpReturnCard = tmpCards.get(randomIndex);
        }

        return tmpReturnCard;
    }

    /**
     * Returns how many copies of a card a deck may hold. For ids below 500 an UpdateQuantity entry
     * wins over the built-in table; ids of 500 and above take maxQuantity from their update card.
     * An id found in neither place returns 0, which also caps that card's default quantities at 0.
     */
    public static int getCardMaxQuantity(int cardType) {

        if (cardType < 500) {
            // check if there is a user defined card
            UpdateQuantity updateQuantity = UpdateContext.GetQuantityByType(cardType);
            // This lookup comes before the switch, so an update entry can raise or lower the table
            // limits of a built-in card.
            if (updateQuantity != null) {
                return updateQuantity.maxQuantity;
            }

            // Cases fall through in groups and share the return below them; CARD_POISON_3, for
            // example, shares the limit of 3 with the basic summons.
            switch (cardType) {
                case CARD_SUMMON_ATK_2_1:
                case CARD_SUMMON_ATK_3_1:
                case CARD_SUMMON_ATK_4_1:
                case CARD_SUMMON_ATK_5_1:
                case CARD_SUMMON_ATK_2_2:
                case CARD_SUMMON_ATK_3_2:
                case CARD_SUMMON_ATK_4_2:
                case CARD_SUMMON_ATK_1_3:
                case CARD_SUMMON_ATK_1_4:
                case CARD_SUMMON_ATK_1_5:
                case CARD_POISON_3:
                    return 3;
                case CARD_SUMMON_ATK_4_4:
                case CARD_SUMMON_ATK_5_5:
                case CARD_SUMMON_ATK_6_2:
                case CARD_SUMMON_ATK_2_6:
                case CARD_SUMMON_ATK_7_7:
                case CARD_DAMAGE_8I:
                case CARD_DAMAGE_10I:
                case CARD_DAMAGE_15A:
                case CARD_DAMAGE_10IA:
                case CARD_DAMAGE_12IA:
                case CARD_LIFE_MAGIC_6:
                    return 1;
                case CARD_DAMAGE_11A:
                case CARD_DAMAGE_13A:
                case CARD_LIFE_12:
                case CARD_ATTACK_6:
                    return 2;
                case CARD_DAMAGE_5I:
                case CARD_DAMAGE_6I:
                case CARD_DAMAGE_5A:
                case CARD_DAMAGE_7A:
                case CARD_DAMAGE_9A:
                    return 4;
                case CARD_POISON_2:
                case CARD_ATTACK_3:
                case CARD_DEFENSE_2:
                case CARD_DEFENSE_3:
                case CARD_INVULNERABLE:
                case CARD_MAGIC_4:
                case CARD_MAGIC_6:
                case CARD_MAGIC_10:
                case CARD_SPECIAL_2:
                case CARD_SPECIAL_4:
                    return 4;
                case CARD_SPECIAL_1:
                case CARD_SPECIAL_3:
                case CARD_SPECIAL_5:
                case CARD_SPECIAL_6:
                case CARD_ENEMY_MAGIC_5:
                case CARD_ENEMY_MAGIC_8:
                case CARD_ENEMY_DISCARD_CARD:
                case CARD_KILL_FOR_LIFE_MAGIC:
                case CARD_KILL_FOR_ATK_DEF:
                case CARD_SUMMON_ATK_3_3_LIFE_5:
                case CARD_STEAL_SUMMON:
                case CARD_DAMAGE_SUMMON_A:
                    return 2;
                case CARD_DAMAGE_2I:
                case CARD_DAMAGE_3I:
                case CARD_DAMAGE_4I:
                case CARD_LIFE_4:
                case CARD_LIFE_6:
                case CARD_LIFE_8:
                    return 5;
                case CARD_UE_SUMMON_ATK_7_7:
                case CARD_UE_ATK_DEF_3:
                case CARD_UE_LIFE_MAGIC_8:
                    return 1;
            }

        } else {
            UpdateCard updateCard = UpdateContext.getCardByType(cardType);
            if (updateCard != null) {
                return updateCard.maxQuantity;
            }
        }

        // Reached by built-in ids with no case and by ids of 500 and above with no update card.
        return 0;
    }

    /**
     * Returns true for 45 of the 62 built-in ids. The 17 excluded ids are the 16 cards in
     * getRandomSpecialCard's pool plus CARD_UE_LIFE_MAGIC_8, so those only reach a deck through
     * unlocks, the paid flag or the CPU's special picks.
     */
    private static boolean isCardAlwaysAvailable(int cardType) {

        switch (cardType) {
            case CARD_SUMMON_ATK_2_1:
            case CARD_SUMMON_ATK_3_1:
            case CARD_SUMMON_ATK_4_1:
            case CARD_SUMMON_ATK_5_1:
            case CARD_SUMMON_ATK_2_2:
            case CARD_SUMMON_ATK_3_2:
            case CARD_SUMMON_ATK_4_2:
            case CARD_SUMMON_ATK_1_3:
            case CARD_SUMMON_ATK_1_4:
            case CARD_SUMMON_ATK_1_5:

            case CARD_DAMAGE_2I:
            case CARD_DAMAGE_3I:
            case CARD_DAMAGE_4I:
            case CARD_DAMAGE_5I:
            case CARD_DAMAGE_6I:
            case CARD_DAMAGE_5A:
            case CARD_DAMAGE_7A:
            case CARD_DAMAGE_9A:
            case CARD_DAMAGE_11A:
            case CARD_DAMAGE_13A:

            case CARD_LIFE_4:
            case CARD_LIFE_6:
            case CARD_LIFE_8:

            case CARD_POISON_2:
            case CARD_POISON_3:

            case CARD_ATTACK_3:
            case CARD_DEFENSE_2:
            case CARD_DEFENSE_3:
            case CARD_INVULNERABLE:

            case CARD_MAGIC_4:
            case CARD_MAGIC_6:
            case CARD_MAGIC_10:

            case CARD_SPECIAL_1:
            case CARD_SPECIAL_2:
            case CARD_SPECIAL_3:
            case CARD_SPECIAL_4:
            case CARD_SPECIAL_5:
            case CARD_SPECIAL_6:
            case CARD_ENEMY_MAGIC_5:
            case CARD_ENEMY_DISCARD_CARD:

            case CARD_KILL_FOR_LIFE_MAGIC:
            case CARD_DAMAGE_SUMMON_A:
            case CARD_STEAL_SUMMON:
            case CARD_SUMMON_ATK_3_3_LIFE_5:
            case CARD_KILL_FOR_ATK_DEF:
                return true;
        }
        return false;
    }

    /**
     * True only for the three UE ids 55, 56 and 62; getAllAvailableCards adds these for the paid
     * version.
     */
    private static boolean isCardUnleashed(int cardType) {

        switch (cardType) {
            case CARD_UE_LIFE_MAGIC_8:
            case CARD_UE_SUMMON_ATK_7_7:
            case CARD_UE_ATK_DEF_3:
                return true;
        }
        return false;
    }


    /**
     * Gives the CPU copy count of one card for a level. It starts from the player default, adjusts
     * it per level in the first switch, and lets the second switch return a fixed count that skips
     * the cap; otherwise it clamps to getCardMaxQuantity. Example: CARD_DAMAGE_2I has default 3
     * and max 5, so level 3 gives 4, level 15 gives 2 and level 25 gives 1. Update-card ids of 500
     * and above always get 0.
     */
    private static int getCpuCardDefaultQuantity(int cardType, int level) {

        // This default already includes any UpdateQuantity override and is already capped by the
        // max.
        int cardDefaultQuantity = getCardDefaultQuantity(cardType);

        if(cardType < 500)
        {
            switch (cardType) {
                // zero after level x
                case CARD_SUMMON_ATK_2_1:
                case CARD_SUMMON_ATK_3_1:
                case CARD_SUMMON_ATK_1_3:
                    // Levels 7 to 12 keep the default of 1. Above 12 the card is dropped, and
                    // below 7 two copies go in.
                    if (level > 12) {
                        cardDefaultQuantity = 0;
                    }
                    // cpu level is too low
                    else if (level < 7) {
                        cardDefaultQuantity = 2;
                    }
                    break;

                case CARD_SUMMON_ATK_5_1:
                case CARD_SUMMON_ATK_1_5:
                    // Only levels 13 to 20 raise these cards to 2 copies; other levels keep the
                    // default.
                    if (level > 12 && level < 21) {
                        cardDefaultQuantity = 2;
                    }
                    break;

                case CARD_DAMAGE_2I:
                case CARD_DAMAGE_3I:
                case CARD_DAMAGE_4I:
                    // The branches are checked from the highest level down, so level 25 takes only
                    // the first one. Levels 5 to 10 keep the default.
                    if (level > 20) {
                        cardDefaultQuantity = 1;
                    } else if (level > 10) {
                        cardDefaultQuantity = 2;
                    }
                    // cpu level is too low
                    else if (level < 5) {
                        cardDefaultQuantity = 4;
                    }
                    break;
                case CARD_DAMAGE_5I:
                case CARD_DAMAGE_6I:
                    // Levels up to 10 keep the default of 2, levels 11 to 20 give 3, and above 20
                    // the count is 2 again, all within the max of 4.
                    if (level > 20) {
                        cardDefaultQuantity = 2;
                    } else if (level > 10) {
                        cardDefaultQuantity = 3;
                    }
                    break;

                case CARD_DAMAGE_7A:
                case CARD_DAMAGE_9A:
                    // cpu level is too low
                    if (level < 5) {
                        // Levels 5 to 12 keep the default of 3, and level 13 and above gives 4,
                        // which is the max for these cards.
                        cardDefaultQuantity = 2;
                    } else if (level > 12) {
                        cardDefaultQuantity = 4;
                    }
                    break;

                // zero before level x
                case CARD_DAMAGE_11A:
                    // Levels 1 and 2 get no copies, levels 3 to 6 get one, and level 7 and above
                    // keep the default of 2.
                    if (level < 3) {
                        cardDefaultQuantity = 0;
                    }
                    // cpu level is too low
                    else if (level < 7) {
                        cardDefaultQuantity = 1;
                    }

                    break;
                // zero before level x
                case CARD_DAMAGE_13A:
                    if (level < 3) {
                        cardDefaultQuantity = 0;
                    } else if (level < 7) {
                        cardDefaultQuantity = 1;
                    }
                    break;

                // never used by the cpu
                case CARD_DAMAGE_SUMMON_A:
                case CARD_KILL_FOR_LIFE_MAGIC:
                case CARD_STEAL_SUMMON:
                case CARD_KILL_FOR_ATK_DEF:
                case CARD_UE_LIFE_MAGIC_8:
                    cardDefaultQuantity = 0;
                    break;
                case CARD_SUMMON_ATK_3_3_LIFE_5:
                    // The CPU gets one copy of the 3/3 life summon, below its player default,
                    // which is capped at 2.
                    cardDefaultQuantity = 1;
                    break;
            }

            // fixed quantity after level x, not limited by the max quantity
            switch (cardType) {
                // Returning here skips the clamp at the end, so these counts can exceed
                // getCardMaxQuantity; CARD_DAMAGE_10IA has max 1 but gets 3 above level 24. Below
                // each threshold the card falls through to the clamp, so CARD_SUMMON_ATK_4_4 at
                // level 10 becomes min(3, 1) = 1.
                case CARD_SUMMON_ATK_4_4:
                    if (level > 20 && level <= 22) {
                        // CARD_SUMMON_ATK_4_4 gets 2 copies only at levels 21 and 22; from level
                        // 23 on it falls back to the capped 1.
                        return 2;
                    }
                    break;
                case CARD_SUMMON_ATK_5_5:
                    if (level > 20) {
                        return 2;
                    }
                    break;
                case CARD_SUMMON_ATK_7_7:
                    if (level > 26) {
                        return 2;
                    }
                    break;
                case CARD_SUMMON_ATK_2_6:
                    if (level > 24) {
                        return 2;
                    }
                    break;
                case CARD_SUMMON_ATK_6_2:
                    if (level > 22) {
                        return 2;
                    }
                    break;

                case CARD_DAMAGE_8I:
                    if (level > 20) {
                        return 2;
                    }
                    break;
                case CARD_DAMAGE_10I:
                    if (level > 24) {
                        return 2;
                    }
                    break;
                case CARD_DAMAGE_12IA:
                    if (level > 26) {
                        return 2;
                    }
                    break;
                case CARD_DAMAGE_15A:
                    if (level > 28) {
                        return 2;
                    }
                    break;
                case CARD_DAMAGE_10IA:
                    if (level > 24) {
                        return 3;
                    }
                    break;

                case CARD_LIFE_12:
                    if (level > 22) {
                        return 2;
                    }
                    break;
                case CARD_LIFE_MAGIC_6:
                    if (level > 22) {
                        return 2;
                    }
                    break;
                case CARD_ATTACK_6:
                    if (level > 20) {
                        return 1;
                    }
                    break;
                case CARD_ENEMY_MAGIC_8:
                    if (level > 20) {
                        return 2;
                    }
                    break;
            }

            // limit the quantity to the card's max quantity
            int cardMaxQuantity = getCardMaxQuantity(cardType);
            // The clamp applies to the level-adjusted count. CARD_DAMAGE_2I at level 3 is 4, which
            // is under its max of 5, so it stays 4.
            if (cardDefaultQuantity > cardMaxQuantity) {
                cardDefaultQuantity = cardMaxQuantity;
            }
        }
        else
        {
            // Update cards never go into a CPU deck built here.
            cardDefaultQuantity = 0;
        }

        return cardDefaultQuantity;
    }

    /**
     * Gives the number of copies of a card in the default player deck. For ids below 500 an
     * UpdateQuantity entry is returned at once, before the clamp; otherwise the table or the
     * update card's defaultQuantity is used and then cut to getCardMaxQuantity. Example:
     * CARD_SUMMON_ATK_7_7 is listed as 3, but its max is 1, so the method returns 1.
     */
    public static int getCardDefaultQuantity(int cardType) {

        int cardDefaultQuantity = 0;
        if (cardType < 500) {
            // check if there is a user defined card
            UpdateQuantity updateQuantity = UpdateContext.GetQuantityByType(cardType);
            if (updateQuantity != null) {
                return updateQuantity.defaultQuantity;
            }

            // Ids with no case keep the starting 0.
            switch (cardType) {
                case CARD_SUMMON_ATK_2_1:
                case CARD_SUMMON_ATK_3_1:
                case CARD_SUMMON_ATK_4_1:
                case CARD_SUMMON_ATK_5_1:
                case CARD_SUMMON_ATK_2_2:
                case CARD_SUMMON_ATK_3_2:
                case CARD_SUMMON_ATK_4_2:
                case CARD_SUMMON_ATK_1_3:
                case CARD_SUMMON_ATK_1_4:
                case CARD_SUMMON_ATK_1_5:
                    cardDefaultQuantity = 1;
                    break;
                case CARD_SUMMON_ATK_4_4:
                case CARD_SUMMON_ATK_5_5:
                case CARD_SUMMON_ATK_6_2:
                case CARD_SUMMON_ATK_2_6:
                case CARD_SUMMON_ATK_7_7:
                case CARD_DAMAGE_8I:
                case CARD_DAMAGE_10I:
                case CARD_DAMAGE_15A:
                case CARD_DAMAGE_10IA:
                case CARD_DAMAGE_12IA:
                case CARD_LIFE_12:
                case CARD_ATTACK_6:
                case CARD_LIFE_MAGIC_6:
                case CARD_ENEMY_MAGIC_8:
                case CARD_KILL_FOR_LIFE_MAGIC:
                case CARD_SUMMON_ATK_3_3_LIFE_5:
                case CARD_STEAL_SUMMON:
                case CARD_DAMAGE_SUMMON_A:
                case CARD_KILL_FOR_ATK_DEF:
                case CARD_UE_SUMMON_ATK_7_7:
                case CARD_UE_LIFE_MAGIC_8:
                case CARD_UE_ATK_DEF_3:
                    cardDefaultQuantity = 3;
                    break;

                case CARD_MAGIC_10:
                    cardDefaultQuantity = 1;
                    break;
                case CARD_DAMAGE_11A:
                case CARD_DAMAGE_13A:
                case CARD_DAMAGE_5I:
                case CARD_DAMAGE_6I:
                    cardDefaultQuantity = 2;
                    break;
                case CARD_DAMAGE_2I:
                case CARD_DAMAGE_3I:
                case CARD_DAMAGE_4I:
                case CARD_DAMAGE_5A:
                case CARD_DAMAGE_7A:
                case CARD_DAMAGE_9A:
                    cardDefaultQuantity = 3;
                    break;
                case CARD_POISON_2:
                case CARD_POISON_3:
                    cardDefaultQuantity = 2;
                    break;
                case CARD_ATTACK_3:
                    cardDefaultQuantity = 2;
                    break;
                case CARD_DEFENSE_2:
                case CARD_DEFENSE_3:
                    cardDefaultQuantity = 2;
                    break;
                case CARD_INVULNERABLE:
                    cardDefaultQuantity = 2;
                    break;
                case CARD_MAGIC_4:
                case CARD_MAGIC_6:
                    cardDefaultQuantity = 2;
                    break;
                case CARD_LIFE_4:
                case CARD_LIFE_6:
                case CARD_LIFE_8:
                    cardDefaultQuantity = 2;
                    break;

                case CARD_SPECIAL_1:
                case CARD_SPECIAL_2:
                case CARD_SPECIAL_3:
                case CARD_SPECIAL_4:
                case CARD_SPECIAL_5:
                case CARD_SPECIAL_6:
                case CARD_ENEMY_MAGIC_5:
                case CARD_ENEMY_DISCARD_CARD:
                    cardDefaultQuantity = 1;
                    break;
            }
        } else {
            // An unknown update id keeps the starting 0.
            UpdateCard updateCard = UpdateContext.getCardByType(cardType);
            if (updateCard != null) {
                cardDefaultQuantity = updateCard.defaultQuantity;
            }
        }

        // limit the quantity to the card's max quantity
        int cardMaxQuantity = getCardMaxQuantity(cardType);
        // Many special and unleashed cards are listed as 3 but have a max of 1 or 2, so this clamp
        // sets their count; CARD_KILL_FOR_LIFE_MAGIC, for example, ends at 2.
        if (cardDefaultQuantity > cardMaxQuantity) {
            cardDefaultQuantity = cardMaxQuantity;
        }
        return cardDefaultQuantity;
    }

    /**
     * Builds the list of ids a player may put in a deck, in this order: always-available built-in
     * ids in ascending order, then MCAchievements.unlockedCards, then the three unleashed ids when
     * the paid flag is set, then loaded update cards. The list keeps every id as added, with no
     * de-duplication.
     */
    public static ArrayList<Integer> getAllAvailableCards() {

        ArrayList<Integer> allCards = new ArrayList<Integer>();

        // add permanent cards
        for (int i = 1; i <= CARDS_COUNT; i++) {
            if (isCardAlwaysAvailable(i)) {
                allCards.add(i);
            }
        }

        // add achievement cards
        if (MCAchievements.unlockedCards != null && MCAchievements.unlockedCards.size() > 0) {
            // Unlocked ids are appended in the order they are stored.
            allCards.addAll(MCAchievements.unlockedCards);
        }

        // if the full version, add all unleashed cards
        if (MCContext.isPaidAppVersion) {
            // This scans the same id range again, so the unleashed ids come after every other
            // built-in id and after the achievement cards.
            for (int i = 1; i <= CARDS_COUNT; i++) {
                if (isCardUnleashed(i)) {
                    allCards.add(i);
                }
            }
        }

        // add update cards
        if (UpdateContext.UpdateData != null) {
            // Each update card adds its cardId, which the other methods resolve through
            // UpdateContext when it is 500 or above.
            for (UpdateCard card : UpdateContext.UpdateData.Cards) {
                // only premium users can add unleashed card
                if (card.isUnleashedOnly && !MCContext.isPaidAppVersion) {
                    continue;
                }
                allCards.add(card.cardId);
            }
        }

        return allCards;
    }

    /**
     * Builds a stack of maxDeckCardsLength zeros for an opponent whose cards are not known. 0 is
     * not a card id, so the stack only carries the card count. A length of 0 or less gives an
     * empty stack.
     */
    public static Stack<Integer> prepareFakeDeck(int maxDeckCardsLength) {

        Stack<Integer> deck = new Stack<Integer>();

        // create a deck for unknown opponent
        for (int i = 0; i < maxDeckCardsLength; i++) {
            deck.push(0);
        }
        return deck;
    }

    /**
     * Builds the player's draw stack. It uses the saved deck named deckName when that deck loads
     * and has at least 5 entries, and otherwise the default deck from getAllAvailableCards and
     * getCardDefaultQuantity. In both cases the stack is shuffled before it is returned.
     */
    public static Stack<Integer> preparePlayerDeck(Context context, String deckName){

        Stack<Integer> deck = new Stack<Integer>();

        // load a user custom deck
        UserDeck playerDeck = null;
        // A null or empty name skips loading, which leads to the default deck.
        if(deckName != null && deckName.length() > 0){
            try {
                playerDeck = StorageHelper.LoadUserDeck(context, deckName);
            } catch (Exception e) {
                // A failed load is logged through BugSenseHandler and treated like a missing deck,
                // so the default deck is used.
                BugSenseHandler.log("Deck", e);
            }
        }

        // if the custom deck exists, create the player deck
        if (playerDeck != null && playerDeck.getCards() != null && playerDeck.getCards().size() >= 5) {
            // The 5-entry minimum counts UserDeckCard entries, not total copies. An entry with
            // quantity 3 pushes its id three times, and an entry with quantity 0 or less pushes
            // nothing.
            for (UserDeckCard card : playerDeck.getCards()) {
                if(card.getCardQuantity() > 0){
                    for (int i = 0; i < card.getCardQuantity(); i++) {
                        deck.push(card.getCardIndex());
                    }
                }
            }
        }
        // use the default deck
        else {

            List<Integer> allAvailableCards = getAllAvailableCards();

            for (int i = 0; i < allAvailableCards.size(); i++) {
                // Ids whose default quantity is 0, such as ids with no table entry, add nothing.
                int cardQuantity = getCardDefaultQuantity(allAvailableCards.get(i));

                // add cards to the deck
                for (int j = 0; j < cardQuantity; j++) {
                    deck.push(allAvailableCards.get(i));
                }
            }
        }

        // shuffle deck
        Collections.shuffle(deck);

        // Collections.shuffle works on the Stack because it is a List, so the returned order is
        // random; pop takes cards from the end of that order.
        return deck;
    }

    /**
     * Builds the CPU draw stack for a level. It draws levelNumber / 2 distinct special cards at
     * random, then pushes every always-available card and then those special cards, each at the
     * count from getCpuCardDefaultQuantity, and shuffles the result. Level 7 draws 3 special
     * cards, and level 1 draws none.
     */
    public static Stack<Integer> prepareCpuDeck(int levelNumber) {

        Stack<Integer> deck = new Stack<Integer>();

        // first add new specialCards to cpu deck
        ArrayList<Integer> specialCards = new ArrayList<Integer>();

        // This is integer division, so level 7 gives 3 attempts. The pool holds 16 cards, so
        // attempts beyond the sixteenth return 0 and add nothing, which starts at level 34.
        int cpuSpecialCards = levelNumber / 2;
        for (int i = 0; i < cpuSpecialCards; i++) {
            // Passing specialCards as the exclusion list keeps each pick different from the
            // earlier ones.
            int randomCard = getRandomSpecialCard(specialCards);
            if (randomCard > 0) {
                specialCards.add(randomCard);
            }
        }

        // add default cards to cpu deck
        for (int i = 1; i <= CARDS_COUNT; i++) {
            // No pool card is always available, so this loop and the special-card loop below never
            // push the same id.
            if (isCardAlwaysAvailable(i)) {
                int cardQuantity = getCpuCardDefaultQuantity(i, levelNumber);

                // add cards to the deck
                for (int j = 0; j < cardQuantity; j++) {
                    deck.push(i);
                }
            }
        }

        // add new special cards to cpu deck
        if (specialCards != null && specialCards.size() > 0) {
            for (Integer tmpCard : specialCards) {
                // Special card counts follow the level rules: CARD_DAMAGE_10IA at level 25 gets 3
                // copies, while CARD_SUMMON_ATK_4_4 at level 10 gets 1.
                int cardQuantity = getCpuCardDefaultQuantity(tmpCard, levelNumber);

                // add cards to the deck
                for (int j = 0; j < cardQuantity; j++) {
                    deck.push(tmpCard);
                }
            }
        }

        // shuffle deck
        Collections.shuffle(deck);

        return deck;
    }

    /* ================================= HELPERS ================= */

    public static int getAttackAmountLessDefense(int attackAmount, PlayerStatus defenseStatus, PlayerSummon defenseSummon) {
        // Returns the damage left after subtracting the defender's defense value and, when a
        // summon is present, its summonDefense, never going below 0. Example: attack 8 against
        // defense 2 and a summon defense of 3 leaves 3, while attack 4 gives -1, which is clamped
        // to 0. defenseStatus and defenseSummon must be non-null.
        int attackAmountLessDefense = attackAmount - (defenseStatus.getValueDefense() + (defenseSummon.cardEffect == null ? 0 : defenseSummon.cardEffect.summonDefense));
        if (attackAmountLessDefense < 0) {
            attackAmountLessDefense = 0;
        }
        return attackAmountLessDefense;
    }

    /**
     * Maps an achievement alias to the card it unlocks, covering 14 of the 16 pool cards of
     * getRandomSpecialCard. Any other alias returns 0, and a null alias throws because equals is
     * called on it.
     */
    public static int getCardByAchievement(String achievementAlias) {
        if (achievementAlias.equals("com.lanleria.scall.001")) {
            return CARD_SUMMON_ATK_4_4;
        } else if (achievementAlias.equals("com.lanleria.scall.002")) {
            return CARD_ATTACK_6;
        } else if (achievementAlias.equals("com.lanleria.scall.003")) {
            return CARD_LIFE_MAGIC_6;
        } else if (achievementAlias.equals("com.lanleria.scall.004")) {
            return CARD_ENEMY_MAGIC_8;
        } else if (achievementAlias.equals("com.lanleria.scall.005")) {
            return CARD_SUMMON_ATK_6_2;
        } else if (achievementAlias.equals("com.lanleria.scall.006")) {
            return CARD_LIFE_12;
        } else if (achievementAlias.equals("com.lanleria.scall.007")) {
            return CARD_DAMAGE_12IA;
        } else if (achievementAlias.equals("com.lanleria.scall.008")) {
            return CARD_SUMMON_ATK_2_6;
        } else if (achievementAlias.equals("com.lanleria.scall.009")) {
            return CARD_SUMMON_ATK_5_5;
        } else if (achievementAlias.equals("com.lanleria.scall.010")) {
            return CARD_DAMAGE_10IA;
        } else if (achievementAlias.equals("com.lanleria.scall.011")) {
            return CARD_SUMMON_ATK_7_7;
        } else if (achievementAlias.equals("com.lanleria.scall.012")) {
            return CARD_DAMAGE_8I;
        } else if (achievementAlias.equals("com.lanleria.scall.013")) {
            return CARD_DAMAGE_10I;
        } else if (achievementAlias.equals("com.lanleria.scall.014")) {
            return CARD_DAMAGE_15A;
        } else {
            return 0;
        }
    }

    /**
     * Loads the normal or zoom image of an update card from the update folder through
     * StorageEngine and decodes it unscaled. Returns null when the id has no update card, when the
     * file yields no bytes, or when any exception is thrown inside, because the empty catch
     * discards it.
     */
    public static Bitmap getUpdateCardBitmap(Activity activity, int cardType, boolean returnZoom) {

        try {
            UpdateCard updateCard = UpdateContext.getCardByType(cardType);

            if (updateCard != null) {

                StorageEngine storageEngine = new StorageEngine();
                // returnZoom chooses between imageZoomFileName and imageFileName, and the folder
                // comes from UpdateContext.UpdateData.FolderName.
                byte[] bitmapBytes = storageEngine.readFile(activity, MCContext.packageName, UpdateContext.UpdateData.FolderName, returnZoom ? updateCard.imageZoomFileName : updateCard.imageFileName);

                if (bitmapBytes != null) {
                    return BitmapHelper.getUnscaledBitmap(bitmapBytes);
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Works like getUpdateCardBitmap but also covers built-in ids, and passes inSampleWidth and
     * inSampleHeight to BitmapHelper for decoding. Any exception inside ends in a null return.
     */
    public static Bitmap getCardBitmap(Activity activity, int cardType, boolean returnZoom, int inSampleWidth, int inSampleHeight) {

        try {
            if (cardType < 500) {
                // Built-in images are found by drawable name in MCContext.packageName; id 16, for
                // example, looks up card16_zoom.
                int resId = activity.getResources().getIdentifier("card" + cardType + "_zoom", "drawable", MCContext.packageName);
                return BitmapHelper.getUnscaledBitmap(activity.getResources(), resId, inSampleWidth, inSampleHeight);
            }
            else {
                // Update cards read the normal or zoom file chosen by returnZoom, the same way as
                // getUpdateCardBitmap.
                UpdateCard updateCard = UpdateContext.getCardByType(cardType);

                if (updateCard != null) {

                    StorageEngine storageEngine = new StorageEngine();
                    byte[] bitmapBytes = storageEngine.readFile(activity, MCContext.packageName, UpdateContext.UpdateData.FolderName, returnZoom ? updateCard.imageZoomFileName : updateCard.imageFileName);

                    if (bitmapBytes != null) {
                        return BitmapHelper.getUnscaledBitmap(bitmapBytes, inSampleWidth, inSampleHeight);
                    }
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }
}
