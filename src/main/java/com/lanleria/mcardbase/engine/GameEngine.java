/*
 * Runs a card duel between the human player and a CPU opponent as a timed state machine held in
 * the status field. A host loop calls updateInput, updatePhysics, updateUI, updateSound and
 * finalizeLoop in turn: the first four route touches, advance animations, draw, and flush queued
 * sounds, while finalizeLoop reads the clock and moves status through the deal, card, summon
 * attack, poison, curse and new-card phases. playCard applies a card's effect to both sides'
 * PlayerStatus and PlayerSummon and starts a timed animation phase. Each phase stores an absolute
 * end time in a field, and isPauseBetweenStatus adds a short gap before the next phase; initGame
 * must run before initLevel.
 */
package com.lanleria.mcardbase.engine;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.common.AbnormalException;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.SoundManager;
import com.lanleria.common.ui.TouchManager;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.domain.Background;
import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.CardEffect;
import com.lanleria.mcardbase.domain.GameCharInfo;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.domain.IAResult;
import com.lanleria.mcardbase.domain.LevelInfo;
import com.lanleria.mcardbase.domain.LevelTexts;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.domain.PlayerCurse;
import com.lanleria.mcardbase.domain.PlayerEffect;
import com.lanleria.mcardbase.domain.PlayerStatus;
import com.lanleria.mcardbase.domain.PlayerSummon;

import java.util.ArrayList;
import java.util.Stack;

public class GameEngine {

	/**
	 * finalizeLoop has no branch for PlayerPlayTurn, PlayerDiscardTurn, CpuPlayingCard,
	 * CpuDiscardingCard, LevelComplete or LevelGameOver, so the engine stays in those states until
	 * playCard or other code changes status.
	 */
	public enum Statuses{
		InitLevel, DealCards, PlayerPlayTurn, PlayerDiscardTurn, PlayingPlayerCardAnimations, CpuSummonAttack, PlayerPoisoned, CpuPlayTurn, CpuDiscardTurn, CpuPlayingCard, CpuDiscardingCard, PlayingCpuCardAnimations, PlayerSummonAttack, CpuPoisoned, ShowCurses, NewCards, EndingLevel, LevelComplete, LevelGameOver
	}
	
	/**
	 * levelComplete is set by showEndLevel and read in the EndingLevel branch; charInfoDisabled is
	 * never set here, so it stays false and character info panels remain enabled.
	 */
	protected boolean disposed, charInfoDisabled, levelComplete;
	
	/**
	 * Two-step gate shared by the card, summon and poison phases: the first expiry of a phase
	 * clears effects, sets this flag and waits 350 ms more; the second expiry resets it to false
	 * and advances to the next phase.
	 */
	public boolean isPauseBetweenStatus;
	
	public boolean isSendingMove;
	
	/**
	 * While true, the card-animation branch of finalizeLoop only waits for showCharInfoEndTimeMs
	 * and does not advance the turn.
	 */
	public boolean isShowingCharInfo;
	
	/**
	 * Damage the last played card added to the opponent's damage-taken counter, for example 12
	 * before and 17 after gives 5; it is cleared when the character info panel is removed.
	 */
	public int lastDamageDone;

	protected Activity activity;

	protected BitmapCache bitmapCache;
	protected TouchManager touchManager;
	/**
	 * Rebuilt on each initLevel; dealNewCards draws from a deck only while it is not empty.
	 */
	protected Stack<Integer> playerDeck, cpuDeck;
	protected Background background;
	protected PlayerCards playerCards, cpuCards;
	protected PlayerSummon playerSummon, cpuSummon;
	protected PlayerStatus playerStatus, cpuStatus;	
	/**
	 * Absolute wall-clock deadlines from System.currentTimeMillis; each phase in finalizeLoop
	 * advances only once the current time passes its own deadline.
	 */
	protected long summonAttackEndTimeMs, playngCardEndTimeMs, initLevelEndTimeMs, showCurseEndTimeMs, showCharInfoEndTimeMs;
	protected long cpuTurnPlayTimeMs;
	/**
	 * The single overlay effect currently shown; clearCurrentEffects disposes it and sets it to
	 * null between phases.
	 */
	protected PlayerEffect currentEffect;
	protected LevelTexts currentLevelText;
	
	/**
	 * Used as a first-in, first-out queue: playSound appends and updateSound plays from index 0.
	 * It is created only when sound is on, and both methods check isSoundOn before using it.
	 */
	protected ArrayList<Integer> soundsStack;
	protected SoundManager soundManager;
	
	/**
	 * Created by playerCursed for each side whose magic has reached zero and shown until
	 * removeCurses runs.
	 */
	protected PlayerCurse playerCurse, cpuCurse;
	protected LevelInfo levelInfo;
	
	protected long playerPoisonedEndTimeMs;
	
	protected GameCharInfo charInfo;
	
	public Statuses status;
	
	/**
	 * Creates the paired player and CPU components; their bitmaps and resources are loaded later
	 * in initGame. Settings are loaded into the shared MCContext only if no earlier code loaded
	 * them.
	 */
	public GameEngine(Activity activity)
	{
		this.activity = activity;
		disposed = false;
		bitmapCache = new BitmapCache();
		playerCards = new PlayerCards(this, true);
		cpuCards = new PlayerCards(this, false);
		playerSummon = new PlayerSummon(true);
		cpuSummon = new PlayerSummon(false);
		playerStatus = new PlayerStatus(true);
		cpuStatus = new PlayerStatus(false);
		touchManager = new TouchManager();
		background = new Background(this);
		if (MCContext.settings == null)
			MCContext.settings = GameSettings.load(activity);
	}
	
	public Activity getActivity(){ return activity; }
	
	public PlayerStatus getPlayerStatus(){ return playerStatus; }
	public PlayerStatus getCpuStatus(){ return cpuStatus; }
	
	protected void initDimensions()
	{
		ScreenManager.initGame();
	}
	
	/**
	 * Registers four sounds under ids 1 to 4, which are the indexes passed to playSound. If setup
	 * throws, sound is switched off in the shared settings so playSound and updateSound stop using
	 * the partly built queue and manager.
	 */
	protected void initSounds() throws AbnormalException{
		try{
			if (MCContext.settings.isSoundOn)
			{
				soundManager = new SoundManager(4);
				soundsStack = new ArrayList<Integer>();
				soundManager.initSounds(activity);
				soundManager.addSound(2, R.raw.card_play);
				soundManager.addSound(1, R.raw.card_zoom);
				soundManager.addSound(3, R.raw.screaming);
				soundManager.addSound(4, R.raw.dealcards);
			}
		}
		catch(Exception ex){
			MCContext.settings.isSoundOn = false;
			BugSenseHandler.log("ERR_INIT_SOUNDS", ex);
		}
	}
	
	/**
	 * initDimensions must run first because the touch area below is sized from the ScreenManager
	 * width and height it sets up; each component then loads its images into the shared bitmap
	 * cache.
	 */
	public void initGame(View view) throws AbnormalException
	{
		initDimensions();

		touchManager.init(new RectF(0, 0, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx), view);
		
		playerCards.init(activity.getResources(), bitmapCache);
		cpuCards.init(activity.getResources(), bitmapCache);
		playerStatus.init(activity.getResources(), bitmapCache);
		cpuStatus.init(activity.getResources(), bitmapCache);
		playerSummon.init(activity.getResources(), bitmapCache);
		cpuSummon.init(activity.getResources(), bitmapCache);
		background.init(activity);
		initSounds();
	}
		
	public void restartLevel() { initLevel();}
	
	/**
	 * Starts a level in the InitLevel state. The CPU takes lastCpuLevel + 1 as both its character
	 * and its level, so a lastCpuLevel of 2 gives a level 3 opponent; both hands are filled from
	 * freshly built decks and both summons are cleared.
	 */
	public void initLevel()
	{
		status = Statuses.InitLevel;
		int playerChar = MCContext.settings.currentGameScore.playerCharacter;
		int playerLevel = MCContext.settings.currentGameScore.playerLevel;
		playerStatus.initLevel(playerChar, playerLevel);
		int cpuLevel = MCContext.settings.currentGameScore.lastCpuLevel;
		cpuStatus.initLevel(cpuLevel + 1, cpuLevel + 1);
		playerDeck = CardsHelper.preparePlayerDeck(activity, MCContext.settings.userDeckFileName);
		cpuDeck = CardsHelper.prepareCpuDeck(cpuStatus.getLevelNumber());
		playerCards.initCards(playerDeck);
		cpuCards.initCards(cpuDeck);
		playerSummon.reset();
		cpuSummon.reset();
		
		levelInfo = new LevelInfo();
		levelInfo.init(activity, playerStatus.getChracterIndex(), cpuStatus.getChracterIndex(), playerStatus.getLevelNumber(), cpuStatus.getLevelNumber());
		
		// Leftovers from a previous level are removed here; any exception is swallowed so the new
		// level still starts.
		try{
			removeCharInfo();
			isShowingCharInfo = false;
			removeCurses();
			clearCurrentEffects();
		}
		catch(Exception ex){
			
		}
		
		this.playLevelMusic();
		
		// Gives the level intro four seconds before finalizeLoop calls dealCards.
		this.initLevelEndTimeMs = System.currentTimeMillis() + 4000L;
	}
	
	protected void playLevelMusic(){
		MusicManager.release();
		MusicManager.start(activity, 1);
	}
	
	/**
	 * Only queues the id; playback happens when updateSound drains the queue.
	 */
	public void playSound(int soundIndex)
	{
		if (MCContext.settings.isSoundOn){
			soundsStack.add(soundIndex);
		}
	}
	
	/**
	 * Touches reach the player's cards only during a player turn, with the discard flag set in
	 * PlayerDiscardTurn; notifyInputConsumed is called whether or not the touch was used. Any
	 * exception is swallowed so one bad touch does not stop the loop.
	 */
	public void updateInput()
	{		
		try{
			if (!disposed)
			{
				PointF touchPosition = touchManager.getTouchPoint();
				if (touchPosition != null)
				{
					if (status == Statuses.PlayerPlayTurn || status == Statuses.PlayerDiscardTurn)
					{
						playerCards.handleTouch((int)touchPosition.x, (int)touchPosition.y, (status == Statuses.PlayerDiscardTurn));
					}
				}
				touchManager.notifyInputConsumed();
			}
		} catch(Exception ex){}
	}
	
	/**
	 * All components receive the same timestamp so their animations advance in step within one
	 * frame.
	 */
	public void updatePhysics()
	{
		if (!disposed)
		{
			long gameTimeMs = System.currentTimeMillis();
			if (cpuCards != null)
				cpuCards.update(gameTimeMs);
			if (playerCards != null)
				playerCards.update(gameTimeMs);
			if (playerSummon != null)
				playerSummon.update(gameTimeMs);
			if (cpuSummon != null)
				cpuSummon.update(gameTimeMs);
			if (playerStatus != null)
				playerStatus.update(gameTimeMs);
			if (cpuStatus != null)
				cpuStatus.update(gameTimeMs);
			if (currentEffect != null)
				currentEffect.update(gameTimeMs);
			if (currentLevelText != null)
				currentLevelText.update(gameTimeMs);
		}
	}
	
	/**
	 * Draws back to front: zoomed cards come after both hands so they sit above all cards, and the
	 * end-of-level text is drawn last so it covers everything else.
	 */
	public void updateUI(Canvas canvas)
	{
		if (!disposed)
		{
			if (background != null)
				background.draw(canvas, -1, -1);
			if (cpuStatus != null)
				cpuStatus.draw(canvas);
			if (playerStatus != null)
				playerStatus.draw(canvas);
			if (playerSummon != null)
				playerSummon.draw(canvas);
			if (cpuSummon != null)
				cpuSummon.draw(canvas);
			if (cpuCards != null)
				cpuCards.drawCards(canvas);
			if (playerCards != null)
				playerCards.drawCards(canvas);
			if (cpuCards != null)
				cpuCards.drawZoomedCards(canvas);
			if (playerCards != null)
				playerCards.drawZoomedCards(canvas);
			if (currentEffect != null)
				currentEffect.draw(canvas);
			if (playerCurse != null)
				playerCurse.draw(canvas);
			if (cpuCurse != null)
				cpuCurse.draw(canvas);
			if (levelInfo != null)
				levelInfo.draw(canvas);
			if (charInfo != null)
				charInfo.draw(canvas);
			if (currentLevelText != null)
				currentLevelText.draw(canvas);
		}
	}
	
	/**
	 * Plays every queued sound oldest first and removes each after it is played, leaving the queue
	 * empty.
	 */
	public void updateSound()
	{
		try{
			if (!disposed)
			{
				if (MCContext.settings.isSoundOn)
				{
					while(soundsStack.size() > 0)
					{
						soundManager.playSound(soundsStack.get(0));
						soundsStack.remove(0);
					}
				}
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Advances the state machine once per frame by comparing the current time with the deadline of
	 * the active phase.
	 */
	public void finalizeLoop() throws AbnormalException
	{
		long gameTimeMs = System.currentTimeMillis();
		
		if (status == Statuses.InitLevel)
		{
			if (gameTimeMs > initLevelEndTimeMs)
				dealCards();
		}
		else if (status == Statuses.DealCards || status == Statuses.NewCards)
		{
			// Waits until the dealing animation is back to Normal; if either hand has no playable
			// cards the level ends instead. A pending forced discard turns the player's turn into
			// a discard turn and is then cleared so it applies once.
			if (playerCards.status == PlayerCards.PlayerCardsStatuses.Normal && !checkCardsFinished())
			{
				status = playerStatus.isDiscardCard ? Statuses.PlayerDiscardTurn : Statuses.PlayerPlayTurn;
				playerStatus.isDiscardCard = false;
			}
		}
		else if (status == Statuses.PlayingPlayerCardAnimations || status == Statuses.PlayingCpuCardAnimations)
		{
			if (isShowingCharInfo)
			{
				if (gameTimeMs > showCharInfoEndTimeMs)
				{
					removeCharInfo();
					isShowingCharInfo = false;
					lastDamageDone = 0;
				}
			}
			else
			{				
				// checkEndLevel runs before any routing so a death during the card animation ends
				// the level at once.
				if (gameTimeMs > playngCardEndTimeMs && !checkEndLevel())
				{
					// A result of 0 means no panel; showCharInfo treats 1 as the acting side's
					// character and any other value as the damaged opponent's character.
					int showCharInfo = 0;
					if (!charInfoDisabled && lastDamageDone > 0)
						showCharInfo = CharHelper.getShowCharInfo(lastDamageDone);
						
					if (showCharInfo != 0)
					{
						clearCurrentEffects();
						showCharInfo(status == Statuses.PlayingPlayerCardAnimations, showCharInfo);
						this.isPauseBetweenStatus = true;
						isShowingCharInfo = true;
						showCharInfoEndTimeMs = gameTimeMs + 2000L;
					}
					else if (!isPauseBetweenStatus)
					{
						clearCurrentEffects();
						this.isPauseBetweenStatus = true;
						playngCardEndTimeMs = gameTimeMs + 350L;
					}
					else
					{
						this.isPauseBetweenStatus = false;
						// After the player's card, the CPU summon strikes back only if the CPU was
						// attacked, then the player's poison applies, and otherwise the CPU turn
						// starts after a one second delay.
						if (status == Statuses.PlayingPlayerCardAnimations)
						{
							if (cpuSummon.card != null && cpuStatus.isAttacked)
							{
								status = Statuses.CpuSummonAttack;
								summonAttack(gameTimeMs, cpuSummon, false);
							}
							else if (playerStatus.getValuePoison() > 0)
							{
								status = Statuses.PlayerPoisoned;
								playerPoisoned(gameTimeMs, playerStatus, true);
							}
							else
							{
								cpuTurnPlayTimeMs = gameTimeMs + 1000L;
								status = cpuStatus.isDiscardCard ? Statuses.CpuDiscardTurn : Statuses.CpuPlayTurn;
								cpuStatus.isDiscardCard = false;
							}
						}
						else // PlayingCpuCardAnimations
						{
							if (playerSummon.card != null && playerStatus.isAttacked)
							{
								status = Statuses.PlayerSummonAttack;
								summonAttack(gameTimeMs, playerSummon, true);
							}
							else if (cpuStatus.getValuePoison() > 0)
							{
								status = Statuses.CpuPoisoned;
								playerPoisoned(gameTimeMs, cpuStatus, false);
							}
							else if (cpuStatus.getValueMagic() > 0 && playerStatus.getValueMagic() > 0)
							{
								status = Statuses.NewCards;
								dealNewCards();
							}
							else
							{
								status = Statuses.ShowCurses;
								playerCursed(gameTimeMs);
							}
						}
					}
				}
			}
		}
		else if (status == Statuses.CpuPlayTurn || status == Statuses.CpuDiscardTurn)
		{
			// The CPU waits one second before choosing its card so the player can follow the turn.
			if (gameTimeMs > cpuTurnPlayTimeMs)
			{
				clearCurrentEffects();
				playCpuCard(status == Statuses.CpuDiscardTurn);
			}
		}
		else if (status == Statuses.PlayerSummonAttack || status == Statuses.CpuSummonAttack)
		{
			// Follows the same ending steps as the card phases: a player summon attack leads to
			// CPU poison, new cards or curses, and a CPU summon attack leads to player poison or
			// the CPU turn.
			if (gameTimeMs > summonAttackEndTimeMs && !checkEndLevel())
			{
				if (!isPauseBetweenStatus)
				{
					clearCurrentEffects();
					this.isPauseBetweenStatus = true;
					summonAttackEndTimeMs = gameTimeMs + 350L;
				}
				else
				{
					this.isPauseBetweenStatus = false;
					if (status == Statuses.PlayerSummonAttack)
					{
						if (cpuStatus.getValuePoison() > 0)
						{
							status = Statuses.CpuPoisoned;
							playerPoisoned(gameTimeMs, cpuStatus, false);
						}
						else if (cpuStatus.getValueMagic() > 0 && playerStatus.getValueMagic() > 0)
						{
							status = Statuses.NewCards;
							dealNewCards();
						}
						else
						{
							status = Statuses.ShowCurses;
							playerCursed(gameTimeMs);
						}
					}
					else // CpuSummonAttack
					{
						if (playerStatus.getValuePoison() > 0)
						{
							status = Statuses.PlayerPoisoned;
							playerPoisoned(gameTimeMs, playerStatus, true);
						}
						else
						{
							cpuTurnPlayTimeMs = gameTimeMs + 1000L;
							status = cpuStatus.isDiscardCard ? Statuses.CpuDiscardTurn : Statuses.CpuPlayTurn;
							cpuStatus.isDiscardCard = false;
						}
					}
				}
			}
		}
		else if (status == Statuses.PlayerPoisoned || status == Statuses.CpuPoisoned)
		{
			// Poison on the player leads straight to the CPU turn; poison on the CPU closes the
			// round with new cards or curses.
			if (gameTimeMs > playerPoisonedEndTimeMs && !checkEndLevel())
			{
				if (!isPauseBetweenStatus)
				{
					clearCurrentEffects();
					this.isPauseBetweenStatus = true;
					playerPoisonedEndTimeMs = gameTimeMs + 350L;
				}
				else
				{
					this.isPauseBetweenStatus = false;
					if (status == Statuses.PlayerPoisoned)
					{
						cpuTurnPlayTimeMs = gameTimeMs + 1000L;
						status = cpuStatus.isDiscardCard ? Statuses.CpuDiscardTurn : Statuses.CpuPlayTurn;
						cpuStatus.isDiscardCard = false;
					}
					else // CpuPoisoned
					{
						if (cpuStatus.getValueMagic() > 0 && playerStatus.getValueMagic() > 0)
						{
							status = Statuses.NewCards;
							dealNewCards();
						}
						else {
							status = Statuses.ShowCurses;
							playerCursed(gameTimeMs);
						}
					}
				}
			}
		}
		else if (status == Statuses.ShowCurses)
		{
			// Curses are shown for 3.5 seconds; the life check comes after they are removed, and
			// only if both sides survive are new cards dealt.
			if (gameTimeMs > showCurseEndTimeMs)
			{
				removeCurses();
				clearCurrentEffects();
				if (!checkEndLevel())
				{
					status = Statuses.NewCards;
					dealNewCards();
				}
			}
		}
		else if (status == Statuses.EndingLevel)
		{
			// Waits for the end text animation to complete before settling on LevelComplete or
			// LevelGameOver.
			if (currentLevelText.status == LevelTexts.TextStatuses.Complete)
			{
				if (levelComplete)
					status = Statuses.LevelComplete;
				else
					status = Statuses.LevelGameOver;
			}
		}
	}

	/**
	 * With showCharInfo 1 the acting side's own character is shown; any other value shows the
	 * other side's character marked as having taken damage. For example, after a player card with
	 * value 2 the CPU character is shown with isPlayerInfo false and isDamageTaken true.
	 */
	protected void showCharInfo(boolean isPlayer, int showCharInfo){
		int charIndex = 0;
		boolean isPlayerInfo = false;
		boolean isDamageTaken = false;
		if (showCharInfo == 1){
			charIndex = isPlayer ? playerStatus.getChracterIndex() : cpuStatus.getChracterIndex();
			isPlayerInfo = isPlayer;
		}
		else {
			charIndex = isPlayer ? cpuStatus.getChracterIndex() : playerStatus.getChracterIndex();
			isDamageTaken = true;
			isPlayerInfo = !isPlayer;
		}
				
		charInfo = new GameCharInfo();
		charInfo.init(activity, charIndex, isPlayerInfo, isDamageTaken);
	}
	
	protected void removeCharInfo()
	{
		if (charInfo != null)
			charInfo.dispose();
		charInfo = null;
	}
	
	protected void removeCurses()
	{
		if (cpuCurse != null)
		{
			cpuCurse.dispose();
			cpuCurse = null;
		}
		if (playerCurse != null)
		{
			playerCurse.dispose();
			playerCurse = null;
		}
	}
	
	/**
	 * Curses every side whose magic is zero or below, so both can be cursed at once. This is
	 * reached only when at least one side has no magic, and the 3.5 second deadline is set in
	 * every case.
	 */
	protected void playerCursed(long gameTimeMs)
	{
		if (cpuStatus.getValueMagic() <= 0)
		{
			cpuCurse = new PlayerCurse();
			cpuCurse.init(activity, false, false);
			cpuStatus.applyCurse(false);
		}
		if (playerStatus.getValueMagic() <= 0)
		{
			playerCurse = new PlayerCurse();
			playerCurse.init(activity, true, false);
			playerStatus.applyCurse(false);
		}
		showCurseEndTimeMs = gameTimeMs + 3500L;
	}
	
	/**
	 * Ends the level when either hand has no playable cards; the player wins only if the player
	 * still has cards, so both hands empty counts as a loss.
	 */
	protected boolean checkCardsFinished()
	{
		boolean finished;
		if (!playerCards.hasCardsToPlay() || !cpuCards.hasCardsToPlay())
		{
			showEndLevel(playerCards.hasCardsToPlay());
			finished = true;
		}
		else {
			finished = false;
		}
		return finished;
	}
	
	/**
	 * Life at zero counts as defeat; if both sides reach zero together, the player's life is not
	 * above zero and the level ends as game over.
	 */
	protected boolean checkEndLevel()
	{
		boolean finished = false;
		if (playerStatus.getValueLife() <= 0 || cpuStatus.getValueLife() <= 0)
		{
			showEndLevel((playerStatus.getValueLife() > 0));
			finished = true;
		}
		return finished;
	}
	
	/**
	 * Moves to EndingLevel and starts the end text; finalizeLoop then waits for that text to
	 * complete.
	 */
	protected void showEndLevel(boolean levelComplete)
	{
		clearCurrentEffects();
		this.levelComplete = levelComplete;
		status = Statuses.EndingLevel;
		currentLevelText = new LevelTexts();
		currentLevelText.initEndGame(activity.getResources(), this.levelComplete);
	}
	
	/**
	 * Besides the overlay effect, stops both status panels from blinking so no highlight carries
	 * into the next phase.
	 */
	protected void clearCurrentEffects()
	{
		if (currentEffect != null)
		{
			currentEffect.dispose();
			currentEffect = null;
		}
		playerStatus.stopBlinking();
		cpuStatus.stopBlinking();
	}
	
	/**
	 * The status parameter shadows the status field. Poison never kills: if life is at or below
	 * the poison value, life is set to 1 and poison cleared, so life 5 with poison 7 becomes life
	 * 1 and poison 0, while life 10 with poison 3 becomes life 7 and poison stays 3.
	 */
	protected void playerPoisoned(long gameTimeMs, PlayerStatus status, boolean isPlayer)
	{
		playerPoisonedEndTimeMs = gameTimeMs + 1600L;
		currentEffect = new PlayerEffect();
		currentEffect.initPoision(activity.getResources(), isPlayer);
		
		if (status.getValueLife() <= status.getValuePoison())
		{
			status.setValueLife(1);
			status.setValuePoison(0);
		}
		else
		{
			status.addValueLife(-status.getValuePoison(), false, false);
		}
		playSound(3);
	}
	
	/**
	 * An invulnerable enemy loses its invulnerability instead of taking damage; otherwise the
	 * summon's attack is reduced through CardsHelper by the enemy's status and summon. The effect
	 * is told whether no damage was done so it can show a blocked attack.
	 */
	protected void summonAttack(long gameTimeMs, PlayerSummon summon, boolean isPlayerSummon)
	{
		summonAttackEndTimeMs = gameTimeMs + 1600L;
		
		int attackAmount = 0;
		PlayerStatus enemyStatus = isPlayerSummon ? cpuStatus : playerStatus;
		if (enemyStatus.isInvulerable())
		{
			enemyStatus.setInvulerable(false);
		}
		else
		{
			attackAmount = CardsHelper.getAttackAmountLessDefense(summon.cardEffect.summonAttack, enemyStatus, isPlayerSummon ? cpuSummon : playerSummon);
		}
		
		currentEffect = new PlayerEffect();
		currentEffect.initSummonAttack(activity.getResources(), summon, isPlayerSummon, (attackAmount == 0));
		if (attackAmount > 0)
		{
			enemyStatus.addValueLife(-attackAmount, true, false);
		}
	}
	
	/**
	 * Errors disposing the intro info are ignored, and the finally block always nulls it so
	 * updateUI stops drawing it.
	 */
	protected void dealCards()
	{	
		try{
			levelInfo.dispose();
		}catch(Exception ex){}
		finally {
			levelInfo = null;
		}
		
		status = Statuses.DealCards;
		playerCards.startUncoverCards();
		cpuCards.startUncoverCards();	
		this.playSound(4);
	}
	
	/**
	 * Each side draws only while its deck is not empty; the deal sound plays once even when both
	 * sides draw.
	 */
	protected void dealNewCards()
	{
		boolean playSound = false;
		
		if (playerDeck.size() > 0)
		{
			playerCards.addNewCards(playerDeck);
			playSound = true;
		}
		if (cpuDeck.size() > 0)
		{
			cpuCards.addNewCards(cpuDeck);
			playSound = true;
		}
		
		if (playSound){
			this.playSound(4);
		}
	}
	
	/**
	 * The acting side is derived from status, so the player's cards must be played during a player
	 * turn and any other status is treated as a CPU play. A discard only clears the opponent's
	 * flags and runs a 450 ms animation, while a played card applies its effect and runs 1800 ms.
	 */
	public void playCard(Card card, boolean discardingCard)
	{
		boolean isPlayer = (status == Statuses.PlayerPlayTurn || status == Statuses.PlayerDiscardTurn);
		int damageTakenBefore = (isPlayer ? cpuStatus.getDamageTaken() : playerStatus.getDamageTaken());
		if (!discardingCard)
		{
			CardEffect cardEffect = CardsHelper.handleCardPlayed(card.cardType, 
					isPlayer ? playerStatus : cpuStatus, 
					isPlayer ? cpuStatus : playerStatus, 
					isPlayer ? playerSummon : cpuSummon, 
					isPlayer ? cpuSummon : playerSummon);
			handlePlayCardEffect(card, cardEffect);
		}
		else
		{
			resetPlayerStatus();
		}
		
		if (discardingCard)
		{
			playngCardEndTimeMs = System.currentTimeMillis() + 450L;
		}
		else
		{
			playngCardEndTimeMs = System.currentTimeMillis() + 1800L;
		}

		if (isPlayer)
		{
			status = Statuses.PlayingPlayerCardAnimations;
		}
		else
		{
			status = Statuses.PlayingCpuCardAnimations;
		}
		
		// The opponent's damage-taken counter is read before and after the card so lastDamageDone
		// holds only this card's damage.
		int damageTakenAfter = (isPlayer ? cpuStatus.getDamageTaken() : playerStatus.getDamageTaken());
		lastDamageDone = damageTakenAfter - damageTakenBefore;
	}
	
	/**
	 * The local variable shadows the field and holds the opponent of the acting side; its attacked
	 * and discard flags are cleared just as handlePlayCardEffect does when a card is played.
	 */
	protected void resetPlayerStatus()
	{
		PlayerStatus playerStatus = (status == Statuses.PlayerPlayTurn || status == Statuses.PlayerDiscardTurn) ? this.cpuStatus : this.playerStatus;
		playerStatus.isAttacked = false;
		playerStatus.isDiscardCard = false;
	}
	
	/**
	 * Asks IAHelper to choose a card and zooms it with the matching state. If no card comes back,
	 * the case is logged and the engine jumps straight to the after-card phase with an 1800 ms
	 * wait so the round still moves on.
	 */
	protected void playCpuCard(boolean discardCard)
	{		
		IAResult iaResult = IAHelper.getCpuPlayerCard(cpuCards, cpuSummon, playerSummon, cpuStatus, playerStatus, discardCard);
		Card card = iaResult.PlayCard;
		boolean isDiscard = iaResult.IsDiscard;
		
		if (card != null){
			status = isDiscard ? Statuses.CpuDiscardingCard : Statuses.CpuPlayingCard;
			cpuCards.zoomCard(card, isDiscard);
		}
		else{
			BugSenseHandler.log("GAME", new Exception("CPU Player has no card to play!!!"));
			status = Statuses.PlayingCpuCardAnimations;
			playngCardEndTimeMs = System.currentTimeMillis() + 1800L;
		}
	}
	
	/**
	 * Applies a card effect in a fixed order: the defender's flags are cleared, both sides' stats
	 * change, attacks resolve, invulnerability and summons update, and costs are paid last. Poison
	 * takes the larger of the reduced current value and the card's new value, so poison 2 with a
	 * card value of 5 becomes 5, while poison 6 with 5 stays 6.
	 */
	protected void handlePlayCardEffect(Card card, CardEffect cardEffect)
	{
		PlayerStatus attackingPlayerStatus;
		PlayerStatus defendingPlayerStatus;
		PlayerSummon attackingPlayerSummon;
		PlayerSummon defendingPlayerSummon;
		boolean invulerabilityRemoved = false;
		boolean isPlayer = false;
		if (status == Statuses.PlayerPlayTurn || status == Statuses.PlayerDiscardTurn)
		{
			attackingPlayerStatus = playerStatus;
			defendingPlayerStatus = cpuStatus;
			attackingPlayerSummon = playerSummon;
			defendingPlayerSummon = cpuSummon;			
			isPlayer = true;
		}
		else
		{
			attackingPlayerStatus = cpuStatus;
			defendingPlayerStatus = playerStatus;
			attackingPlayerSummon = cpuSummon;
			defendingPlayerSummon = playerSummon;
		}

		// Cleared first so that after this method isAttacked reflects only this card and selects
		// the bleeding effect below.
		defendingPlayerStatus.isAttacked = false;
		defendingPlayerStatus.isDiscardCard = false;
		
		attackingPlayerStatus.addValueLife(cardEffect.increaseLifeAmount);
		attackingPlayerStatus.addValueMagic(cardEffect.increaseMagicAmount);
		attackingPlayerStatus.addValueAttack(cardEffect.increaseAttackAmount - cardEffect.decreaseAttackAmount);
		attackingPlayerStatus.addValueDefense(cardEffect.increaseDefenseAmount - cardEffect.decreaseDefenseAmount);
		attackingPlayerStatus.addValuePoison(-cardEffect.decreasePoisonAmount);
		if (cardEffect. increasePoisonAmount > attackingPlayerStatus.getValuePoison())
		{
			attackingPlayerStatus.setValuePoison(cardEffect. increasePoisonAmount);
		}
		
		defendingPlayerStatus.addValueLife(cardEffect.increaseEnemyLifeAmount - cardEffect.decreaseEnemyLifeAmount, true);
		defendingPlayerStatus.addValueMagic(cardEffect.increaseEnemyMagicAmount - cardEffect.decreaseEnemyMagicAmount);
		defendingPlayerStatus.addValueAttack(cardEffect.increaseEnemyAttackAmount - cardEffect.decreaseEnemyAttackAmount);
		defendingPlayerStatus.addValueDefense(cardEffect.increaseEnemyDefenseAmount - cardEffect.decreaseEnemyDefenseAmount);
		defendingPlayerStatus.addValuePoison(-cardEffect.decreaseEnemyPoisonAmount);
		if (cardEffect.increaseEnemyPoisonAmount > defendingPlayerStatus.getValuePoison())
		{
			defendingPlayerStatus.setValuePoison(cardEffect.increaseEnemyPoisonAmount);
		}

		// Each attack checks invulnerability on its own: if a card has both attack kinds, the
		// first is absorbed and removes the invulnerability, and the second then deals full
		// damage.
		if (cardEffect.attackAmount > 0)
		{
			if (defendingPlayerStatus.isInvulerable())
			{
				invulerabilityRemoved = true;
				defendingPlayerStatus.setInvulerable(false);
			}
			else
				defendingPlayerStatus.addValueLife(-CardsHelper.getAttackAmountLessDefense(cardEffect.attackAmount, defendingPlayerStatus, defendingPlayerSummon), true);
		}
		if (cardEffect.attackIgnoreDefAmount > 0)
		{
			if (defendingPlayerStatus.isInvulerable())
			{
				invulerabilityRemoved = true;
				defendingPlayerStatus.setInvulerable(false);
			}
			else
				defendingPlayerStatus.addValueLife(-cardEffect.attackIgnoreDefAmount, true);
		}
		// Invulnerability changes come after the attacks, so a shield granted by this card does
		// not block this card's own attacks; for the enemy, removal wins over granting.
		if (cardEffect.addInvulnerability)
		{
			attackingPlayerStatus.setInvulerable(true);
		}
		else if (cardEffect.removeInvulnerability)
		{
			attackingPlayerStatus.setInvulerable(false);
		}
		if (cardEffect.removeEnemyInvulnerability)
		{
			defendingPlayerStatus.setInvulerable(false);
		}
		else if (cardEffect.addEnemyInvulnerability)
		{
			defendingPlayerStatus.setInvulerable(true);
		}
		
		if (cardEffect.removeEnemyMonster)
		{
			defendingPlayerSummon.removeSummonCard();
		}
		
		// A stolen summon is placed after the card's own summon, so when a card does both the
		// stolen one is the one that stays.
		if (cardEffect.summonMonster)
		{
			attackingPlayerSummon.summonCard(activity, card, cardEffect);
		}
		if (cardEffect.stealMonster && defendingPlayerSummon.card != null && defendingPlayerSummon.cardEffect != null)
		{
			attackingPlayerSummon.summonCard(activity, defendingPlayerSummon.card, defendingPlayerSummon.cardEffect);
			defendingPlayerSummon.removeSummonCard();
		}
		if (cardEffect.removePlayerMonster)
		{
			attackingPlayerSummon.removeSummonCard();
		}
		
		if (cardEffect.enemyDiscardCard)
		{
			defendingPlayerStatus.isDiscardCard = true;
		}
		
		// Costs are paid after all effects, so magic gained from this card is counted before its
		// magic cost is taken.
		attackingPlayerStatus.addValueMagic(-cardEffect.magicCost);
		attackingPlayerStatus.addValueLife(-cardEffect.lifeCost, false, false);

		// The defense effect takes priority over bleeding when this card consumed the defender's
		// invulnerability.
		if (invulerabilityRemoved)
		{
			currentEffect = new PlayerEffect();
			currentEffect.initDefense(activity.getResources(), !isPlayer);
		}
		else if (defendingPlayerStatus.isAttacked)
		{
			currentEffect = new PlayerEffect();
			currentEffect.initBleeding(activity.getResources(), !isPlayer);
		}
	}
	
	
	public void pause()
	{
	}
	
	public void resume()
	{
	}
	
	/**
	 * Sets disposed first so the input, physics, drawing and sound methods stop working. An
	 * exception in one dispose call skips the ones after it, but the finally block still nulls
	 * every reference.
	 */
	public void dispose()
	{
		try{
			this.disposed = true;
			if (bitmapCache != null)
				bitmapCache.cleanup();
			if (background != null)
				background.dispose();
			if (playerCards != null)
				playerCards.dispose();
			if (cpuCards != null)
				cpuCards.dispose();
			if (playerSummon != null)
				playerSummon.dispose();
			if (cpuSummon != null)
				cpuSummon.dispose();
			if (playerStatus != null)
				playerStatus.dispose();
			if (cpuStatus != null)
				cpuStatus.dispose();
			if (currentEffect != null)
				currentEffect.dispose();
			if (currentLevelText != null)
				currentLevelText.dispose();
			if (soundManager != null)
				soundManager.cleanup();
			if (playerCurse != null)
				playerCurse.dispose();
			if (cpuCurse != null)
				cpuCurse.dispose();
			if (charInfo != null)
				this.charInfo.dispose();
		}
		catch(Exception ex){}
		finally{
			activity = null;
			playerDeck = null; 
			cpuDeck = null;
			touchManager = null;
			soundsStack = null;
			bitmapCache = null;
			background = null; 
			playerCards = null;
			cpuCards = null;
			playerSummon = null;
			cpuSummon = null;
			playerStatus = null;
			cpuStatus = null;
			currentEffect = null;
			currentLevelText = null;
			soundManager = null;
			playerCurse = null;
			cpuCurse = null;
			charInfo = null;
		}
	}
}
