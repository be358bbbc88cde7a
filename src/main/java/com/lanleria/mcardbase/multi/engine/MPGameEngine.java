/*
 * Runs a two-player networked match on top of the single-player card engine, with the remote
 * opponent on the engine's "cpu" side. The opponent's moves come from MPClient instead of AI: when
 * a cpu turn begins, CheckGameMove asks the server, and the reply is animated through
 * MPCpuCards.setCard. A local card goes out with SendMove and reaches the board only after
 * SendMoveCompleted confirms it, with isSendingMove blocking input meanwhile. Two SimpleTimers
 * limit each turn: the local one auto-plays a card when it runs out, and the remote one ends the
 * match as a win. On the device that is not player 1, finalizeCpuRoleLoop drives the turn order in
 * place of the base loop.
 */
package com.lanleria.mcardbase.multi.engine;

import android.app.Activity;
import android.graphics.Canvas;
import android.widget.Toast;

import com.lanleria.common.common.AbnormalException;
import com.lanleria.common.common.SimpleTimer;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.domain.Card;
import com.lanleria.mcardbase.domain.LevelTexts;
import com.lanleria.mcardbase.domain.PlayerCards;
import com.lanleria.mcardbase.domain.PlayerCurse;
import com.lanleria.mcardbase.engine.CardsHelper;
import com.lanleria.mcardbase.engine.GameEngine;
import com.lanleria.mcardbase.engine.IAHelper;
import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.engine.domain.MPCpuCards;
import com.lanleria.mcardbase.multi.engine.domain.MPLevelInfo;
import com.lanleria.mcardbase.multi.engine.domain.MPLevelTexts;
import com.lanleria.mcardbase.multi.engine.domain.MPPlayerStatus;
import com.lanleria.mcardbase.multi.entity.CheckGameMoveResult;
import com.lanleria.mcardbase.multi.entity.SendMoveResult;

/**
 * Engine for one networked match; it is set as both completion delegates of its own MPClient, so
 * server replies come back into this object.
 */
public class MPGameEngine extends GameEngine implements
        MPClient.CheckGameMoveCompletedDelegate, MPClient.SendMoveCompletedDelegate {

    /**
     * True when this device is not player 1; finalizeLoop then uses finalizeCpuRoleLoop instead of
     * the base loop for every status except the cpu turn statuses.
     */
    private boolean isCpuRole;
    private MPClient mp;
    /**
     * Sent with CheckGameMove when asking the server for the other side's move.
     */
    private int playerIndex;
    /**
     * Local turn countdown: checkPlayerTimer starts it, playCard stops it, and updateUI draws its
     * remaining seconds.
     */
    private SimpleTimer playerPlayTimer;
    /**
     * Remote move countdown: waitForCpuCard starts it, a valid CheckGameMoveCompleted stops it,
     * and expiry counts as the opponent giving up.
     */
    private SimpleTimer cpuPlayTimer;
    /**
     * Card and discard flag held while SendMove is pending; SendMoveCompleted applies them through
     * the base playCard on success.
     */
    private Card tempPlayedCard;
    private boolean isDiscardingCard;

    /**
     * Replaces the base engine's cpu-side cards and status with multiplayer versions before
     * initLevel uses them, and starts with character info disabled.
     */
    public MPGameEngine(Activity a) {
        super(a);
        // Player 1 keeps the normal base-engine flow; the other device takes the cpu role.
        this.isCpuRole = !MPContext.IsPlayer1();
        this.playerIndex = MPContext.MyPlayerIndex;
        mp = new MPClient();
        mp.CheckGameMoveCompleted = this;
        mp.SendMoveCompleted = this;

        playerCards = new PlayerCards(this, true);

        cpuCards = new MPCpuCards(this);
        background.setMultiplayer(true);
        playerPlayTimer = new SimpleTimer();
        cpuPlayTimer = new SimpleTimer();
        cpuStatus = new MPPlayerStatus(false);

        this.charInfoDisabled = true;
    }

    /**
     * Sets up both sides from the shared match data: player 1 takes hero 1 and faces hero 2, the
     * other device the reverse, and both sides use the same heroes level.
     */
    @Override
    public void initLevel() {
        status = Statuses.InitLevel;

        playerStatus.initLevel(
                MPContext.IsPlayer1() ? MPContext.PlayerHeroIndex1
                        : MPContext.PlayerHeroIndex2,
                MPContext.PlayersHeroesLevel);

        cpuStatus.initLevel(
                MPContext.IsPlayer1() ? MPContext.PlayerHeroIndex2
                        : MPContext.PlayerHeroIndex1,
                MPContext.PlayersHeroesLevel);

        playerDeck = CardsHelper.preparePlayerDeck(activity,
                MCContext.settings.userDeckFileName);

        // The opponent gets a fake deck of the opponent's deck size only; the real card identity
        // arrives with each move through setCard.
        cpuDeck = CardsHelper.prepareFakeDeck(MPContext.IsPlayer1() ? MPContext.PlayerDeckSize2
                : MPContext.PlayerDeckSize1);

        this.playerCards.initCards(playerDeck);

        this.cpuCards.initCards(cpuDeck);

        playerSummon.reset();
        cpuSummon.reset();

        levelInfo = new MPLevelInfo();
        levelInfo.init(activity, playerStatus.getChracterIndex(),
                cpuStatus.getChracterIndex(), playerStatus.getLevelNumber(),
                cpuStatus.getLevelNumber());

        // Stops timers and clears leftovers from an earlier level; any exception is swallowed so a
        // restart still reaches the music and the intro delay.
        try {
            playerPlayTimer.stop();
            cpuPlayTimer.stop();

            removeCharInfo();
            isShowingCharInfo = false;
            removeCurses();
            clearCurrentEffects();
        } catch (Exception e) {
        }
        this.playLevelMusic();
        // InitLevel waits until this time, 4000 ms from now, before dealing.
        this.initLevelEndTimeMs = System.currentTimeMillis() + 4000;

    }

    /**
     * Each side draws only while its deck still has cards; the sound plays once if either side
     * drew and not at all when both decks are empty.
     */
    @Override
    protected void dealNewCards() {
        boolean cardsAdded = false;
        if (playerDeck.size() > 0) {
            this.playerCards.addNewCards(this.playerDeck);
            cardsAdded = true;
        }
        if (cpuDeck.size() > 0) {
            this.cpuCards.addNewCards(this.cpuDeck);
            cardsAdded = true;
        }
        if (cardsAdded) {
            playSound(4);
        }
    }

    /**
     * Cpu turn statuses are handled here for both roles: instead of picking a card by AI, the
     * engine switches to a waiting status and asks the server. Both timers are checked after every
     * branch, so expiry is seen even while waiting.
     */
    @Override
    public void finalizeLoop() throws AbnormalException {
        long gameTimeMs = System.currentTimeMillis();
        if (status == Statuses.CpuPlayTurn
                || status == Statuses.CpuDiscardTurn) {
            clearCurrentEffects();
            waitForCpuCard(gameTimeMs, status == Statuses.CpuDiscardTurn);
        } else if (isCpuRole) {
            finalizeCpuRoleLoop();
        } else {
            super.finalizeLoop();
        }

        checkCpuTimer(gameTimeMs);
        checkPlayerTimer(gameTimeMs);
    }

    /**
     * Acts only during the local turn and never while a move is being sent, so the pending send
     * cannot be doubled by an auto-play. The first call starts the countdown; after expiry the
     * engine finishes whatever the player started.
     */
    private void checkPlayerTimer(long gameTimeMs) {
        if ((status == Statuses.PlayerPlayTurn || status == Statuses.PlayerDiscardTurn)
                && !this.isSendingMove) {
            if (!playerPlayTimer.isStarted) {
                playerPlayTimer.start(gameTimeMs, MPConsts.PLAYER_PLAY_TIME_MS);
            } else if (playerPlayTimer.isExpired) {
                // A card already zoomed or zooming in is played or discarded as chosen, depending
                // on whether this is a discard turn.
                if (playerCards.status == PlayerCards.PlayerCardsStatuses.CardZoomed) {
                    if (status == Statuses.PlayerDiscardTurn) {
                        playerCards.discardZoomedCard();
                    } else {
                        playerCards.playZoomedCard();
                    }
                } else if (playerCards.status == PlayerCards.PlayerCardsStatuses.CardZoomingIn) {
                    if (status == Statuses.PlayerDiscardTurn) {
                        playerCards.discardZoomingInCard();

                    } else {
                        playerCards.playZoomingInCard();
                    }
                } else if (playerCards.status != PlayerCards.PlayerCardsStatuses.CardRemoving) {
                    Card card = null;
                    // A discard turn first tries the lowest-cost card; for example, with cards
                    // costing 2, 5 and 7 the 2-cost card would be discarded.
                    if (status == Statuses.PlayerDiscardTurn) {
                        card = IAHelper.getLowestCostCard(playerCards,
                                playerStatus, cpuStatus, playerSummon,
                                cpuSummon);
                    }
                    // Fallback for a play turn, or for a discard turn where no lowest-cost card
                    // was found.
                    if (card == null) {
                        card = IAHelper.getRandomPlayableCard(playerCards,
                                playerStatus, cpuStatus, playerSummon,
                                cpuSummon, false, false);
                    }
                    // Goes through this class's playCard override, which stops the timer and sends
                    // the move to the server.
                    playerCards.playCard(card,
                            status == Statuses.PlayerDiscardTurn);
                }
            }
        }
    }

    /**
     * Only counts while the engine waits for or animates a remote move, and only once
     * waitForCpuCard has started the timer.
     */
    private void checkCpuTimer(long gameTimeMs) {
        if ((status == Statuses.CpuDiscardTurn
                || status == Statuses.CpuDiscardingCard
                || status == Statuses.CpuPlayTurn || status == Statuses.CpuPlayingCard)
                && cpuPlayTimer.isStarted) {
            if (cpuPlayTimer.isExpired) {
                cpuTimerExpired();
            }
        }

    }

    /**
     * A silent opponent is treated like one who gave up: the level ends as a win with the give-up
     * text.
     */
    private void cpuTimerExpired() {
        showEndLevel(true, true);
    }

    /**
     * End of level from the base engine, reported without a give-up.
     */
    @Override
    protected void showEndLevel(boolean isLevelComplete) {
        showEndLevel(isLevelComplete, false);
    }

    /**
     * Stops server polling and sets EndingLevel; both completion callbacks act only in turn
     * statuses, so any later reply is ignored.
     */
    protected void showEndLevel(boolean isLevelComplete, boolean otherGaveUp) {
        clearCurrentEffects();
        mp.StopCheckTimer();

        this.levelComplete = isLevelComplete;
        this.status = Statuses.EndingLevel;
        currentLevelText = new MPLevelTexts();
        ((MPLevelTexts) currentLevelText).initEndGame(activity.getResources(),
                levelComplete, otherGaveUp);
    }

    /**
     * Turn state machine for the device that is not player 1. After dealing, the remote side moves
     * first, 1000 ms later. Each animation phase ends with a 350 ms pause: the first expiry clears
     * effects and extends the deadline, and the second moves on. After the local card come the cpu
     * summon attack, local poison, then new cards or curses. After the remote card come the local
     * summon attack and cpu poison, then the local turn.
     */
    private void finalizeCpuRoleLoop() {
        long gameTimeMs = System.currentTimeMillis();
        if (status == Statuses.InitLevel) {
            if (gameTimeMs > initLevelEndTimeMs) {
                this.dealCards();
            }
        } else if (status == Statuses.DealCards || status == Statuses.NewCards) {
            if (playerCards.status == PlayerCards.PlayerCardsStatuses.Normal) {
                // Waits until the local hand has settled and cards remain before giving the remote
                // side its turn.
                if (!checkCardsFinished()) {
                    this.cpuTurnPlayTimeMs = 1000 + gameTimeMs;
                    status = cpuStatus.isDiscardCard ? Statuses.CpuDiscardTurn
                            : Statuses.CpuPlayTurn;
                    // The discard request is used once; clearing it makes the next turn a normal
                    // play again.
                    cpuStatus.isDiscardCard = false;
                }
            }
        } else if (status == Statuses.PlayingPlayerCardAnimations
                || status == Statuses.PlayingCpuCardAnimations) {
            if (gameTimeMs > playngCardEndTimeMs) {
                // The end of the level is checked before each move on, so a lethal animation stops
                // the chain.
                if (!checkEndLevel()) {
                    if (!isPauseBetweenStatus) {
                        clearCurrentEffects();
                        this.isPauseBetweenStatus = true;
                        playngCardEndTimeMs = gameTimeMs
                                + 350L;
                    } else {
                        this.isPauseBetweenStatus = false;
                        if (status == Statuses.PlayingPlayerCardAnimations) {
                            if (cpuSummon.card != null && cpuStatus.isAttacked) {
                                status = Statuses.CpuSummonAttack;
                                summonAttack(gameTimeMs, cpuSummon, false);
                            } else if (playerStatus.getValuePoison() > 0) {
                                status = Statuses.PlayerPoisoned;
                                playerPoisoned(gameTimeMs, playerStatus, true);
                            } else if (cpuStatus.getValueMagic() > 0
                                    && playerStatus.getValueMagic() > 0) {
                                status = Statuses.NewCards;
                                dealNewCards();

                            } else {
                                status = Statuses.ShowCurses;
                                playerCursed(gameTimeMs);
                            }
                        } else {
                            if (playerSummon.card != null
                                    && playerStatus.isAttacked) {
                                status = Statuses.PlayerSummonAttack;
                                summonAttack(gameTimeMs, playerSummon, true);
                            } else if (cpuStatus.getValuePoison() > 0) {
                                status = Statuses.CpuPoisoned;
                                playerPoisoned(gameTimeMs, cpuStatus, false);
                            } else {
                                // End of the remote side's chain: control passes to the local
                                // player, as a discard turn if one was requested.
                                status = playerStatus.isDiscardCard ? Statuses.PlayerDiscardTurn
                                        : Statuses.PlayerPlayTurn;
                                playerStatus.isDiscardCard = false;
                            }
                        }
                    }
                }
            }

        } else if (status == Statuses.PlayerSummonAttack
                || status == Statuses.CpuSummonAttack) {
            if (gameTimeMs > summonAttackEndTimeMs) {
                if (!checkEndLevel()) {
                    if (!isPauseBetweenStatus) {
                        clearCurrentEffects();
                        this.isPauseBetweenStatus = true;
                        summonAttackEndTimeMs = gameTimeMs
                                + 350L;
                    } else {
                        this.isPauseBetweenStatus = false;
                        if (status == Statuses.PlayerSummonAttack) {
                            if (cpuStatus.getValuePoison() > 0) {
                                status = Statuses.CpuPoisoned;
                                playerPoisoned(gameTimeMs, cpuStatus, false);
                            } else {
                                status = playerStatus.isDiscardCard ? Statuses.PlayerDiscardTurn
                                        : Statuses.PlayerPlayTurn;
                                playerStatus.isDiscardCard = false;
                            }
                        } else if (status == Statuses.CpuSummonAttack) {
                            if (playerStatus.getValuePoison() > 0) {
                                status = Statuses.PlayerPoisoned;
                                playerPoisoned(gameTimeMs, playerStatus, true);
                            } else if (cpuStatus.getValueMagic() > 0
                                    && playerStatus.getValueMagic() > 0) {
                                status = Statuses.NewCards;
                                dealNewCards();
                            } else {
                                status = Statuses.ShowCurses;
                                playerCursed(gameTimeMs);
                            }
                        }
                    }
                }
            }

        } else if (status == Statuses.CpuPlayTurn
                || status == Statuses.CpuDiscardTurn) {
            if (gameTimeMs > cpuTurnPlayTimeMs) {
                this.clearCurrentEffects();
                playCpuCard(status == Statuses.CpuDiscardTurn ? true : false);
            }
        } else if (status == Statuses.PlayerPoisoned
                || status == Statuses.CpuPoisoned) {
            if (gameTimeMs > playerPoisonedEndTimeMs) {
                if (!checkEndLevel()) {
                    if (!isPauseBetweenStatus) {
                        clearCurrentEffects();
                        this.isPauseBetweenStatus = true;
                        playerPoisonedEndTimeMs = gameTimeMs
                                + 350L;
                    } else {
                        this.isPauseBetweenStatus = false;
                        // Poison on the cpu side ends the remote chain; poison on the local side
                        // goes on to cards or curses like the other local chains.
                        if (status == Statuses.CpuPoisoned) {
                            status = playerStatus.isDiscardCard ? Statuses.PlayerDiscardTurn
                                    : Statuses.PlayerPlayTurn;
                            playerStatus.isDiscardCard = false;
                        } else if (cpuStatus.getValueMagic() > 0
                                && playerStatus.getValueMagic() > 0) {
                            status = Statuses.NewCards;
                            dealNewCards();
                        } else {
                            status = Statuses.ShowCurses;
                            playerCursed(gameTimeMs);
                        }
                    }
                }
            }

        } else if (status == Statuses.ShowCurses) {
            // Curses stay up for 3500 ms, set in playerCursed, before they are removed and new
            // cards are dealt.
            if (gameTimeMs > showCurseEndTimeMs) {
                removeCurses();
                clearCurrentEffects();
                if (!checkEndLevel()) {
                    status = Statuses.NewCards;
                    dealNewCards();
                }
            }
        } else if (status == Statuses.EndingLevel) {
            // Waits for the end text to finish, or goes on at once when there is none, before
            // reaching the final win or loss status.
            if (currentLevelText == null
                    || currentLevelText.status == LevelTexts.TextStatuses.Complete) {
                if (levelComplete) {
                    status = Statuses.LevelComplete;
                } else {
                    status = Statuses.LevelGameOver;
                }
            }
        }

    }

    /**
     * Advances both countdowns from the wall clock before the base physics, so isExpired and the
     * remaining seconds stay current.
     */
    @Override
    public void updatePhysics() {
        if (!disposed) {
            long gameTimeMs = System.currentTimeMillis();
            if (playerPlayTimer != null) {
                playerPlayTimer.update(gameTimeMs);
            }
            if (cpuPlayTimer != null) {
                cpuPlayTimer.update(gameTimeMs);
            }

            super.updatePhysics();
        }
    }

    /**
     * Draw order sets the layering: later calls paint over earlier ones, so zoomed cards sit above
     * both hands and the level text is on top.
     */
    @Override
    public void updateUI(Canvas c) {
        if (!disposed) {
            if (background != null) {
                // A side whose timer is not running passes -1 instead of remaining seconds.
                background
                        .draw(c,
                                playerPlayTimer.isStarted ? playerPlayTimer
                                        .getRemainingSeconds() : -1,
                                cpuPlayTimer.isStarted ? cpuPlayTimer
                                        .getRemainingSeconds() : -1);
            }
            if (cpuStatus != null) {
                cpuStatus.draw(c);
            }
            if (playerStatus != null) {
                playerStatus.draw(c);
            }
            if (playerSummon != null) {
                playerSummon.draw(c);
            }
            if (cpuSummon != null) {
                cpuSummon.draw(c);
            }
            if (cpuCards != null) {
                cpuCards.drawCards(c);
            }
            if (playerCards != null) {
                playerCards.drawCards(c);
            }
            if (cpuCards != null) {
                cpuCards.drawZoomedCards(c);
            }
            if (playerCards != null) {
                playerCards.drawZoomedCards(c);
            }
            if (currentEffect != null) {
                currentEffect.draw(c);
            }
            if (playerCurse != null) {
                playerCurse.draw(c);
            }
            if (cpuCurse != null) {
                cpuCurse.draw(c);
            }
            if (levelInfo != null) {
                levelInfo.draw(c);
            }
            if (charInfo != null) {
                charInfo.draw(c);
            }

            if (currentLevelText != null) {
                currentLevelText.draw(c);
            }
        }
    }

    /**
     * Changes status first so the next frame does not enter this again, then starts the remote
     * countdown and asks the server; the answer comes in through CheckGameMoveCompleted.
     */
    private void waitForCpuCard(long gameTimeMs, boolean discardCard) {
        status = discardCard ? Statuses.CpuDiscardingCard
                : Statuses.CpuPlayingCard;
        cpuPlayTimer.start(gameTimeMs, MPConsts.CPU_PLAY_TIME_MS);
        mp.CheckGameMove(this.playerIndex);
    }

    /**
     * Replies are used only while still waiting for the remote card. A reply that is not OK
     * changes nothing, so waiting goes on until another reply arrives or cpuPlayTimer expires.
     */
    @Override
    public void CheckGameMoveCompleted(CheckGameMoveResult result) {
        if (status == Statuses.CpuDiscardingCard
                || status == Statuses.CpuPlayingCard) {
            if (result.IsOk) {
                cpuPlayTimer.stop();
                mp.StopCheckTimer();
                // An ended game and an opponent who gave up both end the level as a win for this
                // side.
                if (result.IsGameEnded) {
                    showEndLevel(true, true);
                } else if (result.IsEnemyGiveUp) {
                    showEndLevel(true, true);
                } else {
                    playCpuCard(result.PlayedCardIndex, result.PlayedCardType,
                            result.IsDiscardCard());
                }
            }
        }
    }

    /**
     * Fills a fake-deck slot with the real card the server reported, then zooms it through the
     * usual cpu card animation; skipped once the engine is disposed.
     */
    private void playCpuCard(int cardIndex, int cardType, boolean discardCard) {
        if (!disposed && cpuCards != null) {
            Card card = ((MPCpuCards) cpuCards)
                    .setCard(cardIndex, cardType);

            cpuCards.zoomCard(card, discardCard);
        }
    }

    /**
     * During the local turn the card is not applied yet. It is held, sent to the server, and
     * isSendingMove blocks input and auto-play until SendMoveCompleted. In other statuses the card
     * goes straight to the base engine. The timer is stopped in both cases.
     */
    @Override
    public void playCard(Card card, boolean discardingCard) {
        this.playerPlayTimer.stop();
        if (status == Statuses.PlayerPlayTurn
                || status == Statuses.PlayerDiscardTurn) {
            this.tempPlayedCard = card;
            this.isDiscardingCard = discardingCard;
            mp.SendMove(card.cardType, card.cardIndex, discardingCard);
            isSendingMove = true;
        } else {
            super.playCard(card, discardingCard);
        }
    }

    /**
     * Clears isSendingMove first, so input comes back whatever the reply says.
     */
    @Override
    public void SendMoveCompleted(SendMoveResult result) {
        isSendingMove = false;
        if (status == Statuses.PlayerPlayTurn
                || status == Statuses.PlayerDiscardTurn) {
            if (result.IsOk) {
                // The server ended the game before this move arrived, so the level ends as a loss.
                if (result.IsGameEnded) {
                    Toast.makeText(activity,
                            "Too slow sending the move, game already ended!",
                            Toast.LENGTH_LONG).show();
                    showEndLevel(false, false);
                } else if (result.IsEnemyGiveUp) {
                    showEndLevel(true, true);
                } else {
                    // The server confirmed the move, so the held card is now applied on the board.
                    super.playCard(tempPlayedCard, this.isDiscardingCard);
                }
            } else {
                // Any send failure shows the server message and gives up the match.
                Toast.makeText(activity,
                        "An error has occurred.\n" + result.ErrorMessage,
                        Toast.LENGTH_LONG).show();
                giveUp();
            }
        }
    }

    /**
     * Tells the server first, then shows the loss locally without waiting for any reply.
     */
    public void giveUp() {
        mp.SendGiveUp();
        showEndLevel(false, false);
    }

    /**
     * While a move is in flight, touches are dropped, so the player cannot choose a second card.
     */
    @Override
    public void updateInput() {
        if (!isSendingMove) {
            super.updateInput();
        }
    }

    /**
     * Each side with magic at or below zero is cursed on its own; for example, with cpu magic 0
     * and local magic 3, only the cpu side is cursed. The display then lasts 3500 ms.
     */
    @Override
    protected void playerCursed(long gameTimeMs) {
        if (cpuStatus.getValueMagic() <= 0) {
            cpuCurse = new PlayerCurse();
            cpuCurse.init(activity, false, true);
            cpuStatus.applyCurse(true);
        }
        if (playerStatus.getValueMagic() <= 0) {
            playerCurse = new PlayerCurse();
            playerCurse.init(activity, true, true);
            playerStatus.applyCurse(true);
        }
        showCurseEndTimeMs = gameTimeMs + 3500;
    }

}
