/*
 * Tracks one side's combat stats (life, magic, attack, defense, poison) and draws them as a
 * horizontal status bar of icons followed by digit glyphs. init must run before any stat change,
 * because every change goes through startBlinking, which needs the resources, sizes and sprite
 * array that init sets up. Each change clamps its value, then swaps the stat's static icon for an
 * animated highlight sprite and moves status to Blinking. update advances those sprites, draw
 * shows them in place of the icons, and stopBlinking removes them and returns status to Normal.
 */
package com.lanleria.mcardbase.domain;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.engine.CharHelper;

import java.util.Random;

public class PlayerStatus {

	/**
	 * Any stat change made through the add methods or setValuePoison sets Blinking. In this class
	 * only stopBlinking, init and initLevel put it back to Normal.
	 */
	public static enum PlayerStatusStatuses {
		Normal,
		Blinking
	}
	
	// indices of the animated sprites
	protected static final int IDX_LIFE = 0;
	protected static final int IDX_MAGIC = 1;
	protected static final int IDX_ATTACK = 2;
	protected static final int IDX_DEFENSE = 3;
	protected static final int IDX_POISON = 4;
	
	/**
	 * Read by isAnimationComplete and update; Blinking stays until stopBlinking is called.
	 */
	public PlayerStatusStatuses status;
	
	protected boolean isPlayer;
	protected Rect statusArea;
	protected int statusMarginWidth;
	protected int statusMarginHeight;
	protected int statusIconHeight;
	protected int statusMarginValueWidth;
	protected int chracterIndex;
	protected int levelNumber;
	
	protected Bitmap lifeBitmap;
	protected Bitmap magicBitmap;
	protected Bitmap poisonBitmap;
	protected Bitmap attackBitmap;
	protected Bitmap defenseBitmap;
	protected Bitmap backgroundBmp;
	
	public int valueLife;
	public int valueMagic;
	public int valuePoison;
	public int valueAttack;
	public int valueDefense;
	
	/**
	 * Set when life is lowered with markAsAttacked true; in this class only initLevel clears it.
	 */
	public boolean isAttacked;
	public boolean isDiscardCard;
	
	protected boolean isInvulerable;
	protected Bitmap invulnerableBitmap;
	
	/**
	 * One slot per IDX_* constant, null while that stat is not blinking; draw uses a non-null slot
	 * instead of the stat's static icon.
	 */
	protected AnimatedSprite[] blinkingSprites;
	
	protected int statusIconWidth;
	protected int statusIconMaxHeight;
	
	/**
	 * Ten-frame digit strip where frame n shows digit n, so a stat value of 0 to 9 is used
	 * directly as the frame index.
	 */
	protected AnimatedSprite fontSprite;
	/**
	 * Sum of absolute life changes made with doDamageTaken true, counted before clamping; reset to
	 * 0 by initLevel.
	 */
	protected int damageTaken;
	protected Resources resources;
	
	public PlayerStatus(boolean isPlayer) {
		this.isPlayer = isPlayer;
		status = PlayerStatusStatuses.Normal;
	}
	
	/**
	 * Returns true if the animation is complete
	 */
	public boolean isAnimationComplete() {
		// While any highlight is blinking this reports false, so callers waiting on it need
		// stopBlinking to be called.
		if (status == PlayerStatusStatuses.Normal)
			return true;
		else
			return false;
	}
	
	public int getLevelNumber() {
		return levelNumber;
	}
	
	public int getChracterIndex() {
		return chracterIndex;
	}
	
	public int getValueMagic() {
		return valueMagic;
	}
	
	public int getDamageTaken() {
		return damageTaken;
	}
	
	/**
	 * Clamps to 0..99 so the value never needs more than two digit glyphs in draw; a zero change
	 * returns before clamping and before any blink.
	 */
	public void addValueMagic(int valueAdded) {
		if (valueAdded == 0)
			return;
		valueMagic += valueAdded;
		if (valueMagic < 0)
			valueMagic = 0;
		if (valueMagic > 99)
			valueMagic = 99;
		startBlinking(false, true, false, false, false);
	}
	
	public int getValueLife() {
		return valueLife;
	}

	public void setValueLife(int valueLife) {
		this.valueLife = valueLife;
	}
	
	public void addValueLife(int valueAdded) {
		addValueLife(valueAdded, false, true);
	}
	
	public void addValueLife(int valueAdded, boolean doDamageTaken) {
		addValueLife(valueAdded, doDamageTaken, true);
	}
	
	/**
	 * The two shorter overloads pass markAsAttacked true, and the one-argument form also passes
	 * doDamageTaken false.
	 */
	public void addValueLife(int valueAdded, boolean doDamageTaken, boolean markAsAttacked) {
		if (valueAdded == 0)
			return;
		
		// Counts the requested amount, not the clamped change: with life 2, adding -5 adds 5 here
		// while life only falls to 0.
		if (doDamageTaken)
			damageTaken += Math.abs(valueAdded);
		valueLife += valueAdded;
		if (valueLife < 0)
			valueLife = 0;
		if (valueLife > 99)
			valueLife = 99;
		startBlinking(true, false, false, false, false);
		// Only a loss counts as an attack; a heal never sets isAttacked, even with markAsAttacked
		// true.
		if (markAsAttacked) {
			if (valueAdded < 0) {
				isAttacked = true;
			}
		}
	}
	
	public int getValuePoison() {
		return valuePoison;
	}
	
	public void addValuePoison(int poisonAdded) {
		if (poisonAdded == 0)
			return;
		
		valuePoison += poisonAdded;
		if (valuePoison > 9)
			valuePoison = 9;
		if (valuePoison < 0)
			valuePoison = 0;
		startBlinking(false, false, false, false, true);
	}
	
	/**
	 * Unlike addValuePoison, the value is stored before the zero check, so setting 0 clears poison
	 * without starting a blink.
	 */
	public void setValuePoison(int valueSet) {
		valuePoison = valueSet;
		if (valueSet == 0) {
			return;
		}
		
		if (valuePoison > 9)
			valuePoison = 9;
		if (valuePoison < 0)
			valuePoison = 0;
		startBlinking(false, false, false, false, true);
	}
	
	public int getValueAttack() {
		return valueAttack;
	}
	
	public void addValueAttack(int valueAdded) {
		if (valueAdded == 0)
			return;
		
		valueAttack += valueAdded;
		if (valueAttack > 9)
			valueAttack = 9;
		if (valueAttack < 0)
			valueAttack = 0;
		startBlinking(false, false, true, false, false);
	}
	
	public int getValueDefense() {
		return valueDefense;
	}
	
	public void addValueDefense(int valueAdded) {
		if (valueAdded == 0)
			return;

		valueDefense += valueAdded;
		if (valueDefense > 9)
			valueDefense = 9;
		if (valueDefense < 0)
			valueDefense = 0;
		startBlinking(false, false, false, true, false);
	}
	
	public boolean isInvulerable() {
		return isInvulerable;
	}

	public void setInvulerable(boolean isInvulerable) {
		this.isInvulerable = isInvulerable;
	}

	/**
	 * Resets per-level counters and flags and gives life and magic their starting values; the
	 * bitmaps and sprites from init are left in place.
	 */
	public void initLevel(int characterIndex, int levelNumber) {
		status = PlayerStatusStatuses.Normal;
		
		this.chracterIndex = characterIndex;
		this.levelNumber = levelNumber;
		
		damageTaken = 0;
		valueAttack = 0;
		valueDefense = 0;
		valuePoison = 0;
		isInvulerable = false;
		isAttacked = false;
		isDiscardCard = false;
		
		if (isPlayer) {
			valueLife = CharHelper.getPlayerStartingLife(characterIndex);
			// Level 1 adds nothing; level 3 adds twice the per-level increase, truncated to int
			// after the multiplication. Only the upper bound of 99 is applied here.
			valueLife += (int)((levelNumber - 1) * CharHelper.getPlayerIncreaseLife(characterIndex));
			if (valueLife > 99)
				valueLife = 99;
	
			valueMagic = CharHelper.getPlayerStartingMagic(characterIndex);
			valueMagic += (int)((levelNumber - 1) * CharHelper.getPlayerIncreaseMagic(characterIndex));
			if (valueMagic > 99)
				valueMagic = 99;
		} else {
			// CPU starting values depend only on the character, with no level scaling.
			valueLife = CharHelper.getCpuStartingLife(characterIndex);
			valueMagic = CharHelper.getCpuStartingMagic(characterIndex);
		}
	}
	
	/**
	 * Must run before draw and before any stat change, since both use the area, sizes, bitmaps and
	 * sprite array set here.
	 */
	public void init(Resources res, BitmapCache cache) {
		resources = res;
		
		blinkingSprites = new AnimatedSprite[5];
		status = PlayerStatusStatuses.Normal;
		
		// The bar's position and size come from shared screen areas chosen by side, so both sides
		// share one layout code path.
		statusArea = isPlayer ? ScreenManager.playerStatusBarArea : ScreenManager.cpuStatusBarArea;
		
		
		backgroundBmp = cache.getBitmap(res, R.drawable.score_back, statusArea.width(), statusArea.height());

		// Margins are percentages of the bar: 3% of the width between groups, 6% of the height
		// above and below, and 1% of the width between an icon and its value.
		statusMarginWidth = (int)(statusArea.width() / 100.0 * 3);
		statusMarginHeight = (int)(statusArea.height() / 100.0 * 6);
		statusMarginValueWidth = (int)(statusArea.width() / 100.0 * 1);
		
		// Twelve equal slots: 5 icons, 2 digits each for life and magic, and 1 digit each for
		// attack, defense and poison. Example: width 1000 gives margins 30 and 10, so (1000 - 180
		// - 50) / 12 = 64.
		statusIconWidth = (statusArea.width() - statusMarginWidth * 6 - statusMarginValueWidth * 5) / 12;
		// Only an upper limit for the icon height; the real height is known after the icon is
		// scaled by width.
		statusIconMaxHeight = statusArea.height() - statusMarginHeight * 2;
		
		lifeBitmap = cache.getBitmapByWidth(res, R.drawable.status_life, statusIconWidth, statusIconMaxHeight);
		magicBitmap = cache.getBitmapByWidth(res, R.drawable.status_magic, statusIconWidth, statusIconMaxHeight);
		attackBitmap = cache.getBitmapByWidth(res, R.drawable.status_attack, statusIconWidth, statusIconMaxHeight);
		defenseBitmap = cache.getBitmapByWidth(res, R.drawable.status_defense, statusIconWidth, statusIconMaxHeight);
		poisonBitmap = cache.getBitmapByWidth(res, R.drawable.status_poison, statusIconWidth, statusIconMaxHeight);
		
		invulnerableBitmap = cache.getBitmap(res, R.drawable.effect_glass, statusArea.width(), statusArea.height());
		
		// Recomputes the vertical margin to centre the scaled icon. Example: bar height 100 and
		// icon height 64 give (100 - 64) / 2 = 18.
		statusIconHeight = lifeBitmap.getHeight();
		statusMarginHeight = (statusArea.height() - statusIconHeight) / 2;

		// The font strip is loaded ten icon widths wide, so each digit frame matches the icon slot
		// size.
		final int fontFrameCount = 10;
		Bitmap fontBmp = BitmapHelper.getUnscaledBitmap(res, R.drawable.font1, 
				statusIconWidth * fontFrameCount, statusIconHeight);
		fontSprite = new AnimatedSprite().initialize(fontBmp, 
				statusIconWidth, statusIconHeight, 24, fontFrameCount, false);
	}
	
	/**
	 * Only the flagged stats get a fresh highlight sprite; sprites already blinking for other
	 * stats are kept. Status becomes Blinking whatever the flags.
	 */
	protected void startBlinking(boolean blinkingLife, boolean blinkingMagic, boolean blinkingAttack,
				boolean blinkingDefense, boolean blinkingPoison) {
		if (blinkingLife) {
			Bitmap blinkingBitmap = BitmapHelper.getSpriteBitmap(resources, R.drawable.status_life_highlight, 
					statusIconWidth, statusIconHeight);
			// Frame count is the bitmap width divided by its height, so each frame is taken to be
			// as wide as it is tall.
			int frameCount = blinkingBitmap.getWidth() / blinkingBitmap.getHeight();
			blinkingSprites[IDX_LIFE] = new AnimatedSprite().initialize(blinkingBitmap, 
					statusIconWidth, statusIconHeight, 24, frameCount, true);
		}
		
		if (blinkingMagic) {
			Bitmap blinkingBitmap = BitmapHelper.getSpriteBitmap(resources, R.drawable.status_magic_highlight, 
					statusIconWidth, statusIconHeight);
			int frameCount = blinkingBitmap.getWidth() / blinkingBitmap.getHeight();
			blinkingSprites[IDX_MAGIC] = new AnimatedSprite().initialize(blinkingBitmap, 
					statusIconWidth, statusIconHeight, 24, frameCount, true);
		}
		
		if (blinkingAttack) {
			Bitmap blinkingBitmap = BitmapHelper.getSpriteBitmap(resources, R.drawable.status_attack_highlight, 
					statusIconWidth, statusIconHeight);
			int frameCount = blinkingBitmap.getWidth() / blinkingBitmap.getHeight();
			blinkingSprites[IDX_ATTACK] = new AnimatedSprite().initialize(blinkingBitmap, 
					statusIconWidth, statusIconHeight, 24, frameCount, true);
		}
		
		if (blinkingDefense) {
			Bitmap blinkingBitmap = BitmapHelper.getSpriteBitmap(resources, R.drawable.status_defense_highlight, 
					statusIconWidth, statusIconHeight);
			int frameCount = blinkingBitmap.getWidth() / blinkingBitmap.getHeight();
			blinkingSprites[IDX_DEFENSE] = new AnimatedSprite().initialize(blinkingBitmap, 
					statusIconWidth, statusIconHeight, 24, frameCount, true);
		}
		
		if (blinkingPoison) {
			Bitmap blinkingBitmap = BitmapHelper.getSpriteBitmap(resources, R.drawable.status_poison_highlight, 
					statusIconWidth, statusIconHeight);
			int frameCount = blinkingBitmap.getWidth() / blinkingBitmap.getHeight();
			blinkingSprites[IDX_POISON] = new AnimatedSprite().initialize(blinkingBitmap, 
					statusIconWidth, statusIconHeight, 24, frameCount, true);
		}

		status = PlayerStatusStatuses.Blinking;
	}
	
	/**
	 * Only the highlight sprites are advanced; nothing here ends the blinking.
	 */
	public void update(long gameTime) {
		if (status == PlayerStatusStatuses.Blinking) {
			for (int i = 0; i < blinkingSprites.length; i++) {
				if (blinkingSprites[i] != null) {
					blinkingSprites[i].update(gameTime);
				}
			}
			return;
		}
	}
	
	/**
	 * Clears every highlight slot, so draw falls back to the static icons.
	 */
	public void stopBlinking() {
		status = PlayerStatusStatuses.Normal;
		for (int i = 0; i < blinkingSprites.length; i++) {
			if (blinkingSprites[i] != null) {
				blinkingSprites[i].cleanup();
				blinkingSprites[i] = null;
			}
		}
	}
	
	/**
	 * Draws left to right, adding a group margin between stat groups and a value margin between
	 * each icon and its value, matching the twelve-slot split in init.
	 */
	public void draw(Canvas c) {
		c.drawBitmap(backgroundBmp, statusArea.left, statusArea.top, null);
		
		// draw the life
		int curStatusLeftPos = statusArea.left + statusMarginWidth;
		int curStatusTopPos = statusArea.top + statusMarginHeight;
		if (blinkingSprites[IDX_LIFE] != null) {
			blinkingSprites[IDX_LIFE].setLocation(curStatusLeftPos, curStatusTopPos);
			blinkingSprites[IDX_LIFE].draw(c, statusArea.right, statusArea.bottom);
		} else {
			c.drawBitmap(lifeBitmap, curStatusLeftPos, curStatusTopPos, null);
		}
		
		// draw the life value
		curStatusLeftPos += statusIconWidth + statusMarginValueWidth;
		String lifeValue = String.valueOf(valueLife);
		// The first character of the decimal string selects the digit frame, so a value from 0 to
		// 99 draws one or two glyphs.
		fontSprite.updateCurrentFrame(Integer.parseInt(lifeValue.substring(0, 1)));
		fontSprite.setLocation(curStatusLeftPos, curStatusTopPos);
		fontSprite.draw(c, statusArea.right, statusArea.bottom);
		
		// The pointer moves past the second digit slot even for a one-digit value, so the later
		// icons keep fixed positions.
		curStatusLeftPos += statusIconWidth;
		if (lifeValue.length() > 1) {
			fontSprite.updateCurrentFrame(Integer.parseInt(lifeValue.substring(1, 2)));
			fontSprite.setLocation(curStatusLeftPos, curStatusTopPos);
			fontSprite.draw(c, statusArea.right, statusArea.bottom);
		}
		
		// draw the magic
		curStatusLeftPos += statusIconWidth + statusMarginWidth;
		if (blinkingSprites[IDX_MAGIC] != null) {
			blinkingSprites[IDX_MAGIC].setLocation(curStatusLeftPos, curStatusTopPos);
			blinkingSprites[IDX_MAGIC].draw(c, statusArea.right, statusArea.bottom);
		} else {
			c.drawBitmap(magicBitmap, curStatusLeftPos, curStatusTopPos, null);
		}

		// draw the magic value
		curStatusLeftPos += statusIconWidth + statusMarginValueWidth;
		String magicValue = String.valueOf(valueMagic);
		fontSprite.updateCurrentFrame(Integer.parseInt(magicValue.substring(0, 1)));
		fontSprite.setLocation(curStatusLeftPos, curStatusTopPos);
		fontSprite.draw(c, statusArea.right, statusArea.bottom);
		
		curStatusLeftPos += statusIconWidth;
		if (magicValue.length() > 1) {
			fontSprite.updateCurrentFrame(Integer.parseInt(magicValue.substring(1, 2)));
			fontSprite.setLocation(curStatusLeftPos, curStatusTopPos);
			fontSprite.draw(c, statusArea.right, statusArea.bottom);
		}

		// draw the attack
		curStatusLeftPos += statusIconWidth + statusMarginWidth;
		if (blinkingSprites[IDX_ATTACK] != null) {
			blinkingSprites[IDX_ATTACK].setLocation(curStatusLeftPos, curStatusTopPos);
			blinkingSprites[IDX_ATTACK].draw(c, statusArea.right, statusArea.bottom);
		} else {
			c.drawBitmap(attackBitmap, curStatusLeftPos, curStatusTopPos, null);
		}

		// draw the attack value
		curStatusLeftPos += statusIconWidth + statusMarginValueWidth;
		// Attack, defense and poison are clamped to 0..9 by their add methods, so each fits one
		// glyph and is used directly as the frame index.
		fontSprite.updateCurrentFrame(valueAttack);
		fontSprite.setLocation(curStatusLeftPos, curStatusTopPos);
		fontSprite.draw(c, statusArea.right, statusArea.bottom);

		// draw the defense
		curStatusLeftPos += statusIconWidth + statusMarginWidth;
		if (blinkingSprites[IDX_DEFENSE] != null) {
			blinkingSprites[IDX_DEFENSE].setLocation(curStatusLeftPos, curStatusTopPos);
			blinkingSprites[IDX_DEFENSE].draw(c, statusArea.right, statusArea.bottom);
		} else {
			c.drawBitmap(defenseBitmap, curStatusLeftPos, curStatusTopPos, null);
		}

		// draw the defense value
		curStatusLeftPos += statusIconWidth + statusMarginValueWidth;
		fontSprite.updateCurrentFrame(valueDefense);
		fontSprite.setLocation(curStatusLeftPos, curStatusTopPos);
		fontSprite.draw(c, statusArea.right, statusArea.bottom);

		// draw the poison
		curStatusLeftPos += statusIconWidth + statusMarginWidth;
		if (blinkingSprites[IDX_POISON] != null) {
			blinkingSprites[IDX_POISON].setLocation(curStatusLeftPos, curStatusTopPos);
			blinkingSprites[IDX_POISON].draw(c, statusArea.right, statusArea.bottom);
		} else {
			c.drawBitmap(poisonBitmap, curStatusLeftPos, curStatusTopPos, null);
		}

		// draw the poison value
		curStatusLeftPos += statusIconWidth + statusMarginValueWidth;
		fontSprite.updateCurrentFrame(valuePoison);
		fontSprite.setLocation(curStatusLeftPos, curStatusTopPos);
		fontSprite.draw(c, statusArea.right, statusArea.bottom);
		
		// draw the invulnerable
		if (isInvulerable) {
			c.drawBitmap(invulnerableBitmap, statusArea.left, statusArea.top, null);
		}
	}

	/**
	 * Recycles the bitmaps and the font sprite, then clears the highlight sprites.
	 */
	public void dispose() {
		resources = null;
		try {
			if (backgroundBmp != null)
				backgroundBmp.recycle();
			if (lifeBitmap != null)
				lifeBitmap.recycle();
			if (magicBitmap != null)
				magicBitmap.recycle();
			if (poisonBitmap != null)
				poisonBitmap.recycle();
			if (attackBitmap != null)
				attackBitmap.recycle();
			if (defenseBitmap != null)
				defenseBitmap.recycle();
			if (invulnerableBitmap != null)
				invulnerableBitmap.recycle();
			if (fontSprite != null)
				fontSprite.cleanup();
			// If any earlier step throws, the remaining recycles and this call are skipped, but
			// the finally block still drops every bitmap and sprite reference.
			stopBlinking();
		} catch (Exception e) {
			return;
		} finally {
			backgroundBmp = null;
			lifeBitmap = null;
			magicBitmap = null;
			poisonBitmap = null;
			attackBitmap = null;
			defenseBitmap = null;
			invulnerableBitmap = null;
			fontSprite = null;
		}
	}

	/**
	 * Applies a curse to this player
	 */
	public void applyCurse(boolean isFixedCurse) {
		// A fixed curse costs 3 life that is neither counted as damage taken nor marked as an
		// attack, takes 1 defense and 1 attack, and adds 1 poison.
		if (isFixedCurse) {
			addValueLife(-3, false, false);
			addValueDefense(-1);
			addValueAttack(-1);
			addValuePoison(1);
		} else {
			// randomly generate the numbers
			Random rnd = new Random();
			// Random losses are 1 to 5 life, 1 to 2 defense and 1 to 2 attack.
			addValueLife(-(rnd.nextInt(5)+1), false, false);
			addValueDefense(-(rnd.nextInt(2)+1));
			addValueAttack(-(rnd.nextInt(2)+1));
			// Poison gain is 0 or 1; a 0 makes addValuePoison return without a blink.
			addValuePoison(rnd.nextInt(2));
		}
	}
}
