package com.lanleria.mcardbase.engine;

import static com.lanleria.mcardbase.engine.CardsHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;
import com.lanleria.mcardbase.engine.GameEngine.Statuses;
import com.lanleria.mcardbase.game.GameActivity;

/** The engine's rules for a card played, the phases that follow it, and the end of a level. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.lanleria.mcardbase.engine", "com.lanleria.mcardbase.domain" })
public class EngineRulesTest {

	private GameEngine e;
	private PlayerStatus me, cpu;

	@Before
	public void level() {
		MCContext.settings = null;
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		e = ReflectionHelpers.getField(game.findViewById(R.id.gameView), "gameEngine");
		e.initLevel();
		e.charInfoDisabled = true;
		me = e.playerStatus;
		cpu = e.cpuStatus;
	}

	private static Card card(int type) {
		return new Card(null, false, type, 0, null, null);
	}

	/** The player (or the CPU) plays a card. */
	private void play(boolean player, int type) {
		e.status = player ? Statuses.PlayerPlayTurn : Statuses.CpuPlayingCard;
		e.playCard(card(type), false);
	}

	private void summon(PlayerSummon side, PlayerStatus owner, int type) {
		side.summonCard(e.getActivity(), card(type), CardsHelper.handleCardPlayed(type, owner, null, side, null));
	}

	/** The phase that follows the given one once its time is over. */
	private Statuses after(Statuses phase) throws Exception {
		e.status = phase;
		e.isPauseBetweenStatus = true;
		e.playngCardEndTimeMs = e.summonAttackEndTimeMs = e.playerPoisonedEndTimeMs = 0;
		e.finalizeLoop();
		return e.status;
	}

	@Test
	public void cardEffects() {
		// attack: the card's amount plus own attack, less the defense and the defending summon's
		me.valueAttack = 4;
		cpu.valueDefense = 2;
		summon(e.cpuSummon, cpu, CARD_SUMMON_ATK_1_3);
		play(true, CARD_DAMAGE_9A);
		assertEquals(25 - 8, cpu.getValueLife());
		assertEquals(8, e.lastDamageDone);
		assertEquals(28 - 4, me.getValueMagic());
		assertTrue(cpu.isAttacked);

		// invulnerability takes one attack and goes
		cpu.setInvulerable(true);
		play(true, CARD_DAMAGE_6I);
		assertEquals(17, cpu.getValueLife());
		assertFalse(cpu.isInvulerable());

		// costs are paid after the gains; a life cost is no damage taken
		me.valueMagic = 95;
		play(true, CARD_MAGIC_10);
		assertEquals(99, me.getValueMagic());
		assertEquals(28, me.getValueLife());
		assertEquals(0, me.getDamageTaken());

		// poison from a card only raises the poison there is
		cpu.valuePoison = 3;
		play(true, CARD_POISON_2);
		assertEquals(3, cpu.getValuePoison());
		cpu.valuePoison = 1;
		play(true, CARD_POISON_3);
		assertEquals(3, cpu.getValuePoison());

		// summons: stealing takes the other side's, a kill card trades one's own for its figures
		play(true, CARD_STEAL_SUMMON);
		assertNull(e.cpuSummon.card);
		assertEquals(3, e.playerSummon.cardEffect.summonDefense);
		int life = me.getValueLife(), magic = me.getValueMagic();
		play(true, CARD_KILL_FOR_LIFE_MAGIC);
		assertNull(e.playerSummon.card);
		assertEquals(life + 1, me.getValueLife());
		assertEquals(magic + 3, me.getValueMagic());

		// the CPU's card works the same way on the player, and can make the player discard
		play(false, CARD_ENEMY_DISCARD_CARD);
		assertTrue(me.isDiscardCard);
		assertEquals(Statuses.PlayingCpuCardAnimations, e.status);
	}

	@Test
	public void phasesAfterACard() throws Exception {
		// the CPU's summon answers the player's attack, less the player's defense
		summon(e.cpuSummon, cpu, CARD_SUMMON_ATK_5_1);
		me.valueDefense = 2;
		play(true, CARD_DAMAGE_2I);
		assertEquals(Statuses.CpuSummonAttack, after(Statuses.PlayingPlayerCardAnimations));
		assertEquals(30 - 3, me.getValueLife());
		// no answer when the card attacked nobody; a discard card makes it the CPU's discard turn
		play(true, CARD_LIFE_4);
		cpu.isDiscardCard = true;
		assertEquals(Statuses.CpuDiscardTurn, after(Statuses.PlayingPlayerCardAnimations));
		assertFalse(cpu.isDiscardCard);

		// an invulnerable player loses the invulnerability instead of life to the summon
		me.setInvulerable(true);
		e.summonAttack(0, e.cpuSummon, false);
		assertEquals(31, me.getValueLife());
		assertFalse(me.isInvulerable());

		// poison takes life at the end of a side's turn, but never the last point
		me.valuePoison = 5;
		assertEquals(Statuses.PlayerPoisoned, after(Statuses.CpuSummonAttack));
		assertEquals(26, me.getValueLife());
		assertEquals(5, me.getValuePoison());
		me.valueLife = 5;
		e.playerPoisoned(0, me, true);
		assertEquals(1, me.getValueLife());
		assertEquals(0, me.getValuePoison());

		// after the CPU's card: new cards while both sides have magic, else curses
		e.playerCards.cards[2] = null;
		assertEquals(Statuses.NewCards, after(Statuses.PlayingCpuCardAnimations));
		assertTrue(e.playerCards.cards[2] != null);
		cpu.valueMagic = 0;
		assertEquals(Statuses.ShowCurses, after(Statuses.PlayingCpuCardAnimations));
		assertTrue(e.cpuCurse != null && e.playerCurse == null);
		assertTrue(cpu.getValueLife() >= 23 - 5 && cpu.getValueLife() <= 23 - 1);
		assertEquals(1, me.getValueLife());

		// the character's info shown after a hit is no longer drawn once its time is over
		e.status = Statuses.PlayingPlayerCardAnimations;
		e.showCharInfo(true, 2);
		e.isShowingCharInfo = true;
		e.finalizeLoop();
		assertNull(e.charInfo);
	}

	@Test
	public void levelEnd() {
		// both lives out: the player loses
		cpu.valueLife = 0;
		me.valueLife = 0;
		assertTrue(e.checkEndLevel());
		assertFalse(e.levelComplete);
		me.valueLife = 1;
		assertTrue(e.checkEndLevel());
		assertTrue(e.levelComplete);

		// the hands: the player wins only while holding cards
		cpu.valueLife = 10;
		assertFalse(e.checkEndLevel());
		assertFalse(e.checkCardsFinished());
		java.util.Arrays.fill(e.cpuCards.cards, null);
		assertTrue(e.checkCardsFinished());
		assertTrue(e.levelComplete);
		java.util.Arrays.fill(e.playerCards.cards, null);
		assertTrue(e.checkCardsFinished());
		assertFalse(e.levelComplete);
		assertEquals(Statuses.EndingLevel, e.status);
	}
}
