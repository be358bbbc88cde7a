/*
 * Exercises UpdateContext and UpdateEffectCalculator directly, without the download screens.
 * Descriptors are written by hand, then finalised or loaded, and the static fields are checked.
 * The tests cover how a .upd file is read and how replacing or clearing an update removes its
 * folder on external or internal storage. They also cover how card formulas are evaluated against
 * both players and summons, and how a stored update is checked at start. forget runs before and
 * after each test, so each starts with nothing loaded.
 */
package com.lanleria.mcardbase.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanleria.mcardbase.domain.CardEffect;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;
import com.lanleria.mcardbase.updates.domain.UpdateCard;

/** The rules the update jobs rest on: the .upd grammar, the formulas, the size check at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

	Activity activity;

	@Before
	public void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateLoadTest.forget();
		// The activity is built but not created; the tests use it only as a Context for
		// preferences, getDir and toasts.
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	@After
	public void after() {
		UpdateLoadTest.forget();
	}

	static File descriptor(String folder, String xml) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.lanleria.mcardbase/files/" + folder);
		dir.mkdirs();
		// Files.write creates or truncates the file, so calling this again for a folder replaces
		// its descriptor. The path uses external storage even while it is unmounted.
		return Files.write(new File(dir, folder + ".upd").toPath(), xml.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	@Test
	public void descriptorGrammar() throws Exception {
		// Card 520 appears twice, once nested in Set, with a spaced id and three boolean
		// spellings, so one file shows how ids, booleans and duplicates are read.
		File upd = descriptor("updx", "<Pack><VersionNum>3</VersionNum><FolderName>other</FolderName>\n"
				+ "<Set><UpdateCard><cardId> 520 </cardId><magicCost>2</magicCost><isUnleashedOnly>TRUE</isUnleashedOnly>"
				+ "<summonMonster>1</summonMonster><addInvulnerability>yes</addInvulnerability>"
				+ "<attackAmountFormula>3+d</attackAmountFormula></UpdateCard></Set>\n"
				+ "<UpdateCard><cardId>520</cardId><magicCost>9</magicCost></UpdateCard>\n"
				+ "<UpdateQuantity><cardType>16</cardType><defaultQuantity>2</defaultQuantity><maxQuantity>4</maxQuantity></UpdateQuantity></Pack>");
		UpdateContext.finalizeUpdate(activity, 7, "updx");

		// the sign-in's version and folder win over the file's; cards at any depth, in document order
		assertEquals(7, UpdateContext.UpdateData.VersionNum);
		assertEquals("updx", UpdateContext.UpdateData.FolderName);
		assertEquals(upd.length(), UpdateContext.UpdateData.FileSize);
		// Both copies of 520 are kept, and getCardByType returns the first, whose magicCost is 2
		// rather than 9.
		assertEquals(2, UpdateContext.UpdateData.Cards.size());
		UpdateCard card = UpdateContext.getCardByType(520);
		assertEquals(2, card.magicCost);
		// A missing number reads as 0 and a missing formula as null.
		assertEquals(0, card.lifeCost);
		// TRUE and 1 read as true, yes as false.
		assertTrue(card.isUnleashedOnly);
		assertTrue(card.summonMonster);
		assertFalse(card.addInvulnerability);
		assertEquals("3+d", card.attackAmountFormula);
		assertNull(card.increaseLifeAmountFormula);
		assertEquals(4, UpdateContext.GetQuantityByType(16).maxQuantity);
		// A type with no UpdateQuantity gives null.
		assertNull(UpdateContext.GetQuantityByType(31));

		// a value that is not a number fails the whole file (the dialog's error 700), and the loaded update stays
		descriptor("updy", "<U><UpdateCard><cardId>5O1</cardId></UpdateCard></U>");
		try {
			UpdateContext.finalizeUpdate(activity, 8, "updy");
			fail("a bad descriptor was accepted");
		} catch (Exception expected) {
		}
		assertEquals(7, UpdateContext.UpdateVersion);
		assertEquals("updx", UpdateContext.UpdateFolder);
	}

	@Test
	public void replacingOrClearingAnUpdateDeletesItsFolderWithItsFiles() throws Exception {
		String xml = "<U><UpdateCard><cardId>500</cardId></UpdateCard></U>";
		File old = descriptor("upd1", xml).getParentFile();
		UpdateContext.finalizeUpdate(activity, 1, "upd1");
		descriptor("upd2", xml);
		UpdateContext.finalizeUpdate(activity, 2, "upd2");
		assertFalse("external", old.exists());

		// with no external storage the update lives in the app's own folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// getDir creates a private folder in the app's internal storage; mode 0 is MODE_PRIVATE.
		File dir = activity.getDir("upd3", 0);
		Files.write(new File(dir, "upd3.upd").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		UpdateContext.finalizeUpdate(activity, 3, "upd3");
		UpdateContext.clearUpdates(activity);
		assertFalse("internal", dir.exists());
	}

	@Test
	public void formulas() {
		// The values are distinct, so each letter group has its own total: own 2+1+3+4+5 = 15,
		// enemy 7+6+8+9+10 = 40.
		PlayerStatus me = new PlayerStatus(true), enemy = new PlayerStatus(false);
		me.valueMagic = 2; me.valueLife = 1; me.valuePoison = 3; me.valueAttack = 4; me.valueDefense = 5;
		enemy.valueMagic = 7; enemy.valueLife = 6; enemy.valuePoison = 8; enemy.valueAttack = 9; enemy.valueDefense = 10;
		// mine has no cardEffect, so the own-summon letters k and l read 0, while m and n read the
		// enemy summon's 5 and 6.
		PlayerSummon mine = new PlayerSummon(true), theirs = new PlayerSummon(false);
		theirs.cardEffect = new CardEffect();
		theirs.cardEffect.summonAttack = 5;
		theirs.cardEffect.summonDefense = 6;

		UpdateCard c = new UpdateCard();
		c.magicCost = 3;
		c.stealMonster = true;
		c.attackAmountFormula = "2+3*4";             // left to right: 20
		c.attackIgnoreDefAmountFormula = "a+b+c+d+e"; // own status: 15
		c.increaseLifeAmountFormula = "f+g+h+i+j";    // enemy status: 40
		c.increaseMagicAmountFormula = "k+l+m*n";     // no own summon: (0+0+5)*6 = 30
		c.decreaseEnemyMagicAmountFormula = "f / 3+1"; // 7/3 truncates: 3
		c.decreaseEnemyLifeAmountFormula = "9/0-4";   // division by zero is skipped: 5
		c.increaseEnemyPoisonAmountFormula = "-4+1";  // -3
		c.increaseAttackAmountFormula = "10+2x";      // a term that does not parse is left out: 10
		// getCardEffect copies plain fields such as magicCost and stealMonster and evaluates each
		// formula. Here d reads own attack and f reads enemy magic, as UpdatePlayTest also relies
		// on.
		CardEffect e = UpdateEffectCalculator.getCardEffect(c, me, enemy, mine, theirs);

		assertEquals(3, e.magicCost);
		assertTrue(e.stealMonster);
		assertEquals(20, e.attackAmount);
		assertEquals(15, e.attackIgnoreDefAmount);
		assertEquals(40, e.increaseLifeAmount);
		assertEquals(30, e.increaseMagicAmount);
		assertEquals(3, e.decreaseEnemyMagicAmount);
		assertEquals(5, e.decreaseEnemyLifeAmount);
		assertEquals(-3, e.increaseEnemyPoisonAmount);
		assertEquals(10, e.increaseAttackAmount);
		// A formula that is not set gives 0.
		assertEquals(0, e.decreaseDefenseAmount);
	}

	@Test
	public void sizeCheckAtStart() throws Exception {
		// a stored size of 0 or less (none stored) skips the check
		descriptor("upd1", "<U><UpdateCard><cardId>500</cardId></UpdateCard></U>");
		// Writes only a version and a folder to the preferences loadUpdates reads at start, with
		// no size key.
		activity.getSharedPreferences("mcupdateprefs", 0).edit().putInt("pupdv", 1).putString("pupdf", "upd1").commit();
		UpdateContext.loadUpdates(activity);
		assertEquals(1, UpdateContext.UpdateVersion);
		assertNotNull(UpdateContext.getCardByType(500));

		// a stored update whose descriptor is gone is refused the same way as a changed one
		activity.getSharedPreferences("mcupdateprefs", 0).edit().putString("pupdf", "gone").commit();
		UpdateContext.loadUpdates(activity);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Error code: 580"));
		assertEquals(0, UpdateContext.UpdateVersion);
		assertNull(UpdateContext.UpdateData);
	}
}
