package com.lanleria.mcardbase.engine;

import static com.lanleria.mcardbase.engine.CardsHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.IAResult;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;

/** The CPU's choice: the first rule of IAHelper's list that finds a playable card wins. */
public class IAHelperTest {

	private final PlayerStatus cpu = status(30, 30), player = status(30, 30);
	private final PlayerSummon cpuSummon = new PlayerSummon(false), playerSummon = new PlayerSummon(true);

	private static PlayerStatus status(int life, int magic) {
		PlayerStatus s = new PlayerStatus(false);
		s.valueLife = life;
		s.valueMagic = magic;
		return s;
	}

	private IAResult choose(boolean discardTurn, int... hand) {
		PlayerCards cards = new PlayerCards(null, false);
		cards.cards = new Card[5];
		for (int i = 0; i < hand.length; i++)
			cards.cards[i] = new Card(null, false, hand[i], i, null, null);
		return IAHelper.getCpuPlayerCard(cards, cpuSummon, playerSummon, cpu, player, discardTurn);
	}

	private int play(int... hand) {
		IAResult r = choose(false, hand);
		assertFalse(r.IsDiscard);
		return r.PlayCard.cardType;
	}

	@Test
	public void priorities() {
		// a kill beats a cure, even in danger
		cpu.valueLife = 5;
		player.valueLife = 5;
		assertEquals(CARD_DAMAGE_6I, play(CARD_LIFE_8, CARD_DAMAGE_6I));
		// in danger and no kill: the biggest cure
		player.valueLife = 30;
		assertEquals(CARD_LIFE_8, play(CARD_DAMAGE_6I, CARD_LIFE_6, CARD_LIFE_8));
		// low on magic: the biggest magic card
		cpu.valueLife = 30;
		cpu.valueMagic = 5;
		assertEquals(CARD_MAGIC_6, play(CARD_DAMAGE_2I, CARD_MAGIC_4, CARD_MAGIC_6));
		// poisoned: a cure for it
		cpu.valueMagic = 30;
		cpu.valuePoison = 2;
		assertEquals(CARD_SPECIAL_2, play(CARD_DAMAGE_2I, CARD_SPECIAL_2));
		// the player's summon goes before a big hit
		cpu.valuePoison = 0;
		playerSummon.card = new Card(null, false, CARD_SUMMON_ATK_2_2, 0, null, null);
		assertEquals(CARD_SPECIAL_6, play(CARD_DAMAGE_6I, CARD_SPECIAL_6));
		// a summon beats a hit of 5 or more, a hit of 5 or more beats poison, poison beats a small hit
		playerSummon.card = null;
		assertEquals(CARD_SUMMON_ATK_2_1, play(CARD_DAMAGE_5I, CARD_SUMMON_ATK_2_1));
		assertEquals(CARD_DAMAGE_5I, play(CARD_POISON_3, CARD_DAMAGE_5I));
		assertEquals(CARD_POISON_2, play(CARD_DAMAGE_4I, CARD_POISON_2));
		// attack before defense counts: a 9A against defense 3 hurts 6, a 6I hurts 6 (the first kept)
		player.valueDefense = 3;
		assertEquals(CARD_DAMAGE_6I, play(CARD_DAMAGE_6I, CARD_DAMAGE_9A));
	}

	@Test
	public void playableCardsOnly() {
		// no card whose life cost reaches the CPU's life, nor magic cost its magic
		cpu.valueLife = 12;
		cpu.valueMagic = 2;
		player.valueLife = 3;
		assertEquals(CARD_DAMAGE_2I, play(CARD_DAMAGE_4I, CARD_DAMAGE_2I));
		cpu.valueLife = 2;
		cpu.valueMagic = 30;
		assertEquals(CARD_DAMAGE_2I, play(CARD_DAMAGE_5I, CARD_DAMAGE_2I));
		// with no magic left the magic cost is no bar
		cpu.valueLife = 30;
		cpu.valueMagic = 0;
		assertEquals(CARD_DAMAGE_4I, play(CARD_DAMAGE_4I, CARD_LIFE_4));
		// a new summon must beat the one in place (3/2 here)
		cpu.valueMagic = 30;
		cpuSummon.card = new Card(null, false, CARD_SUMMON_ATK_3_2, 0, null, null);
		cpuSummon.cardEffect = CardsHelper.handleCardPlayed(CARD_SUMMON_ATK_3_2, cpu, player, cpuSummon, playerSummon);
		assertEquals(CARD_LIFE_4, play(CARD_SUMMON_ATK_2_2, CARD_LIFE_4));
		assertEquals(CARD_SUMMON_ATK_4_2, play(CARD_SUMMON_ATK_4_2, CARD_LIFE_4));
	}

	@Test
	public void discards() {
		// a discard turn drops the cheapest card
		IAResult r = choose(true, CARD_DAMAGE_6I, CARD_MAGIC_4, CARD_LIFE_6);
		assertTrue(r.IsDiscard);
		assertEquals(CARD_MAGIC_4, r.PlayCard.cardType);
		// nothing playable without dying: the cheapest card is discarded
		cpu.valueLife = 1;
		r = choose(false, CARD_DAMAGE_5I, CARD_SUMMON_ATK_3_1);
		assertTrue(r.IsDiscard);
		assertEquals(CARD_SUMMON_ATK_3_1, r.PlayCard.cardType);
	}
}
