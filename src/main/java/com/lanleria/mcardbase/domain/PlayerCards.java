/*
 * Manages one five-slot hand of cards, for either the player or the CPU. It lays out fixed slot
 * rectangles, fades card covers in, flips the player's new cards one at a time with a sprite, and
 * runs the zoom, play, discard and cancel flow while drawing each state. PlayerCardsStatuses
 * drives both update and the draw methods, and each Card reports back through
 * notifyCardStatusChanged, which moves the hand's status on, builds the action buttons, or, once a
 * card is removed, hands it to GameEngine.playCard and empties its slot. The expected call order
 * is the constructor, then init, initCards and startUncoverCards, then update and the draw methods
 * every frame, with addNewCards to refill empty slots.
 */
package com.lanleria.mcardbase.domain;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapCache;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.ScreenManager;
import com.lanleria.mcardbase.domain.Card.CardStatuses;
import com.lanleria.mcardbase.domain.Card.ICard;
import com.lanleria.mcardbase.engine.GameEngine;

import java.util.Stack;

// handle all actions for player cards
public class PlayerCards implements ICard {
	/**
	 * Engine that supplies the activity for card setup, plays sounds, and receives each played or
	 * discarded card.
	 */
	protected GameEngine parent = null;
	protected Resources resources = null;
	
	/**
	 * These three bitmaps come from the bitmap cache in init, sized to the inner card area (cover,
	 * background) or the outer frame area (frame).
	 */
	protected Bitmap cardCoverBitmap= null;
	protected Bitmap cardFrameBitmap = null;
	protected Bitmap cardBackgroundBitmap = null;

	/**
	 * Full-screen black overlay behind zoomed cards; update steps its alpha by 15, so zooming in
	 * from 0 gives 15, 30 … 165, then 180, where it stops because 180 is not below 170; zooming
	 * out takes the same twelve steps back to 0.
	 */
	protected Paint opacityPaint = null;
	/**
	 * Created lazily in update during InitCards; its alpha fades the covers of appearing cards in.
	 */
	protected Paint appearingPaint = null;
	protected Rect cardsArea = null;
	/**
	 * Set by zoomCard and read later to pick the button layout or the CPU's play-or-discard
	 * action.
	 */
	protected boolean enableDiscardOnly = false;
	/**
	 * Selects the screen area, whether faces or covers are shown, whether touches are handled, and
	 * whether the flip animation runs.
	 */
	protected boolean isPlayer = true;
	
	/**
	 * One entry per slot; null marks a slot emptied by removeCard and waiting for addNewCards.
	 */
	public Card[] cards = null;
	/**
	 * Slot rectangles are computed once in initCards and reused by addNewCards and setCard, so
	 * refilled cards land in the same place.
	 */
	protected Rect[] cardsLocations = null;
	protected Rect[] cardsFrameLocations = null;
	
	protected Bitmap actionPlayBitmap = null;
	protected Bitmap actionCancelBitmap = null;
	protected Bitmap actionDiscardBitmap = null;
	protected Rect actionPlayArea = null;
	protected Rect actionCancelArea = null;
	protected Rect actionDiscardArea = null;
	
	/**
	 * Banner shown while a CPU card is zoomed, telling the player whether it will be played or
	 * discarded.
	 */
	protected Bitmap cpuActionBitmap = null;
	protected Rect cpuActionArea = null;
	
	/**
	 * Carries the discard flag from playCard until the card reports Removed, where it is forwarded
	 * to the engine and reset.
	 */
	protected boolean discardingCard = false;
	/**
	 * Slot whose flip sprite is running; -1 when no card is flipping.
	 */
	protected int flipCardIndex;
	
	protected static final int FLIP_CARD_FRAMES_COUNT = 8;
	public PlayerCardsStatuses status;
	protected AnimatedSprite flipCardSprite = null;
	
	/**
	 * Set from System.currentTimeMillis and subtracted from the gameTimeMs passed to update; a
	 * negative difference is clamped to 0.
	 */
	protected long appearingStartTimeMs = 0;
	/**
	 * Time after which the zoomed CPU card acts automatically; 0 means no pending action.
	 */
	protected long cpuPlayCardTimeMs = 0;
	
	public PlayerCards(GameEngine parent, boolean isPlayer) {
		this.parent = parent;
		this.isPlayer = isPlayer;
	}
	
	/**
	 * Must run before initCards, which reads cardsArea.
	 */
	public void init(Resources resources, BitmapCache bitmapCache) {
		this.resources = resources;
		
		this.cardsArea = isPlayer ? ScreenManager.playerCardsArea : ScreenManager.cpuCardsArea;
		this.cardCoverBitmap = bitmapCache.getBitmap(resources, R.drawable.cardcover, ScreenManager.singleCardInnerArea.width(), ScreenManager.singleCardInnerArea.height());
		this.cardFrameBitmap = bitmapCache.getBitmap(resources, R.drawable.summon_frame, ScreenManager.singleCardArea.width(), ScreenManager.singleCardArea.height());
		this.cardBackgroundBitmap = bitmapCache.getBitmap(resources, R.drawable.card_frame_inside, ScreenManager.singleCardInnerArea.width(), ScreenManager.singleCardInnerArea.height());
			
		this.opacityPaint = new Paint();
		this.opacityPaint.setStyle(Style.FILL);
		this.opacityPaint.setColor(Color.BLACK);
		// Starts fully transparent so the overlay is invisible until a zoom begins.
		this.opacityPaint.setAlpha(0);
	}
	
	/**
	 * Pops exactly five card types off the stack, one per slot, so Stack.pop throws
	 * EmptyStackException if fewer are left.
	 */
	public void initCards(Stack<Integer> cardsTypesStack) {
		int cardWidth = ScreenManager.singleCardInnerArea.width();
		int cardHeight = ScreenManager.singleCardInnerArea.height();
		int frameWidth = ScreenManager.singleCardArea.width();
		int frameHeight = ScreenManager.singleCardArea.height();
		
		// Centres the card inside its frame; e.g. a 100x140 frame and a 90x130 card give 5-pixel
		// margins on each side.
		int leftMargin = (frameWidth - cardWidth) / 2;
		int topMargin = (frameHeight - cardHeight) / 2;
	
		int left = cardsArea.left;
		int top = cardsArea.top;
		
		cards = new Card[5];
		cardsLocations = new Rect[5];
		cardsFrameLocations = new Rect[5];
		
		for (int i=0; i<5; i++) {
			int cardType = cardsTypesStack.pop();
			Rect cardLocation = new Rect(left + leftMargin, top + topMargin, left + leftMargin + cardWidth, top + topMargin +cardHeight);
			Rect frameLocation = new Rect(left, top, left + frameWidth, top + frameHeight);
			Card card = new Card(this, isPlayer, cardType, i, cardLocation, frameLocation);
			this.cards[i] = card;
			
			this.cardsLocations[i] = cardLocation;
			this.cardsFrameLocations[i] = frameLocation;
			
			// Slots sit side by side with no gap, so slot i starts at cardsArea.left + i *
			// frameWidth.
			left += frameWidth;
		}
		
		// In this state drawCards shows only empty backgrounds and frames until startUncoverCards
		// is called.
		this.status = PlayerCardsStatuses.InitialisingGame;
	}
	
	public void startUncoverCards() {
		this.status = PlayerCardsStatuses.InitCards;
		appearingStartTimeMs = System.currentTimeMillis();
	}
	
	/**
	 * Fills each null slot in index order from the top of the stack, then restarts the fade-in
	 * timer for the newly appearing cards.
	 */
	public void addNewCards(Stack<Integer> cardsTypesStack) {
		if (cardsTypesStack.size() <= 0) {
			// no cards left
			return;
		}
		
		for (int i=0; i<this.cards.length; i++) {
			if (this.cards[i] == null) {
				int cardType = cardsTypesStack.pop();
				Card card = new Card(this, isPlayer, cardType, i, cardsLocations[i], cardsFrameLocations[i]);
				cards[i] = card;
			}
		}
		
		// now uncover new cards
		this.status = PlayerCardsStatuses.InitCards;
		appearingStartTimeMs = System.currentTimeMillis();
	}
	
	/**
	 * Overwrites the slot directly with a new card in that slot's fixed rectangles; the hand
	 * status is left unchanged.
	 */
	public Card setCard(int index, int cardType) {
		return cards[index] = new Card(this, isPlayer, cardType, index, cardsLocations[index], cardsFrameLocations[index]);
	}
	
	/**
	 * Called from update once the 1.5-second fade ends. Each card still in Appearing is
	 * initialised, and for the player the lowest such slot becomes the first to flip.
	 */
	protected void flipCards() {
		this.flipCardIndex = -1;
		
		for (int i=0; i<this.cards.length; i++) {
			if (this.cards[i] == null || this.cards[i].status != CardStatuses.Appearing) 
				continue;
			
			// flip card
			this.cards[i].init(parent.getActivity(), isPlayer);
			if (isPlayer && this.flipCardIndex < 0)
				this.flipCardIndex = i;
		}
		
		// Any failure while loading or starting the sprite, including errors caught as Throwable,
		// forces every card and the hand to Normal so play goes on without the flip animation.
		try {
			// initial flipping card 
			if (isPlayer && this.flipCardIndex >= 0) {
				// load cards sprite
				int spriteWidth = ScreenManager.singleCardInnerArea.width();
				int spriteHeight = ScreenManager.singleCardInnerArea.height();
				Bitmap spriteAll = BitmapHelper.getSpriteBitmap(resources, R.drawable.card_flip, spriteWidth, spriteHeight, FLIP_CARD_FRAMES_COUNT);
				this.flipCardSprite = new AnimatedSprite();
				this.flipCardSprite.initialize(spriteAll, spriteWidth, spriteHeight, 24, FLIP_CARD_FRAMES_COUNT, false);
				
				this.status = PlayerCardsStatuses.FlippingCards;
			} else {
				this.status = PlayerCardsStatuses.Normal;
			}
		} catch (Throwable ex) {
			for (int i=0; i<this.cards.length; i++) {
				if (this.cards[i] != null)
					this.cards[i].status = CardStatuses.Normal;
			}
			
			this.status = PlayerCardsStatuses.Normal;
		}
	}
	
	/**
	 * Draws the hand at its slot positions; zoomed, zooming and removing cards are left as empty
	 * slots here and are drawn by drawZoomedCards.
	 */
	public void drawCards(Canvas c) {
		if (this.status == PlayerCardsStatuses.InitialisingGame) {
			for (int i=0; i<this.cards.length; i++) {
				c.drawBitmap(cardBackgroundBitmap, this.cardsLocations[i].left, this.cardsLocations[i].top, null);
				c.drawBitmap(cardFrameBitmap, this.cardsFrameLocations[i].left, this.cardsFrameLocations[i].top, null);
			}
		} else if (this.status == PlayerCardsStatuses.InitCards) {
			for (int i=0; i<this.cards.length; i++) {
				if (this.cards[i] != null) {
					// An appearing card shows the background with the cover fading in over it;
					// until update has created appearingPaint it falls through to the face for the
					// player or a plain cover for the CPU.
					if (this.cards[i].status == CardStatuses.Appearing && this.cardCoverBitmap != null && this.appearingPaint != null) {
						c.drawBitmap(cardBackgroundBitmap, this.cardsLocations[i].left, this.cardsLocations[i].top, null);
						c.drawBitmap(cardCoverBitmap, this.cards[i].location.left, this.cards[i].location.top, this.appearingPaint);
					} else {
						if (isPlayer) {
							this.cards[i].draw(c);
						} else {
							c.drawBitmap(cardCoverBitmap, this.cards[i].location.left, this.cards[i].location.top, null);
						}
					}
				} else {
					c.drawBitmap(cardBackgroundBitmap, this.cardsLocations[i].left, this.cardsLocations[i].top, null);
				}
				
				c.drawBitmap(cardFrameBitmap, this.cardsFrameLocations[i].left, this.cardsFrameLocations[i].top, null);
			}
		} else {
			// Covers FlippingCards, Normal and all zoom and remove states.
			if (isPlayer) {
				// first draw normal cards
				if (this.status == PlayerCardsStatuses.FlippingCards) {
					for (int i=0; i<this.cards.length; i++) {
						if (this.cards[i] != null && this.cards[i].status == CardStatuses.Normal) {
							this.cards[i].draw(c);
							c.drawBitmap(cardFrameBitmap, this.cards[i].frameLocation.left, this.cards[i].frameLocation.top, null);
						}
					}
					
					for (int i=0; i<this.cards.length; i++) {
						if (this.cards[i] != null && this.cards[i].status == CardStatuses.Flipping) {
							// draw the card currently flipping
							if (i == this.flipCardIndex) {
								this.cards[i].draw(c);
								
								// draw flip sprite
								if (i == this.flipCardIndex) {
									this.flipCardSprite.setLocation(this.cards[this.flipCardIndex].location.left, this.cards[this.flipCardIndex].location.top);
									this.flipCardSprite.draw(c, this.cardsArea.right, this.cardsArea.bottom);
								}
							} else {
								c.drawBitmap(cardCoverBitmap, this.cards[i].location.left, this.cards[i].location.top, null);
							}
							
							c.drawBitmap(cardFrameBitmap, this.cards[i].frameLocation.left, this.cards[i].frameLocation.top, null);
						} 
					}
				} else {
					// Cards in any non-Normal state (zoomed, zooming, removing) leave their slot
					// showing the background.
					for (int i=0; i<this.cards.length; i++) {
						if (this.cards[i] != null && this.cards[i].status == CardStatuses.Normal) {
							this.cards[i].draw(c);
						} else {
							c.drawBitmap(cardBackgroundBitmap, this.cardsLocations[i].left, this.cardsLocations[i].top, null);
						}
						
						c.drawBitmap(cardFrameBitmap, this.cardsFrameLocations[i].left, this.cardsFrameLocations[i].top, null);
					}
				}
			} else {
				// CPU cards stay face-down in the hand; their faces appear only when zoomed.
				for (int i=0; i<this.cards.length; i++) {
					if (this.cards[i] != null && this.cards[i].status == CardStatuses.Normal) {
						c.drawBitmap(cardCoverBitmap, this.cards[i].location.left, this.cards[i].location.top, null);
					} else {
						c.drawBitmap(cardBackgroundBitmap, this.cardsLocations[i].left, this.cardsLocations[i].top, null);
					}
					
					c.drawBitmap(cardFrameBitmap, this.cardsFrameLocations[i].left, this.cardsFrameLocations[i].top, null);
				}
			}
		}
	}
	
	/**
	 * Draws over whatever is already on the canvas, so it is meant to follow drawCards. Nothing is
	 * drawn while covers fade in or cards flip.
	 */
	public void drawZoomedCards(Canvas c) {
		if (this.status == PlayerCardsStatuses.InitCards || this.status == PlayerCardsStatuses.FlippingCards) {
			return;
		}
		
		if (this.status != PlayerCardsStatuses.Normal) {
			c.drawRect(0, 0, ScreenManager.screenWidthPx, ScreenManager.screenHeightPx, this.opacityPaint);
		}
		
		for (Card card : this.cards) {
			if (card != null && card.status != CardStatuses.Normal) {
				card.draw(c);
			}
		}
		
		// Buttons appear only in CardZoomed, which starts when the card reports Zoomed; the
		// cleanupActions calls in the cancel and play paths null them again.
		if (this.status == PlayerCardsStatuses.CardZoomed) {
			if (isPlayer) {
				if (actionPlayBitmap != null && actionPlayArea != null)
					c.drawBitmap(actionPlayBitmap, actionPlayArea.left, actionPlayArea.top, null);
				if (actionCancelBitmap != null && actionCancelArea != null)
					c.drawBitmap(actionCancelBitmap, actionCancelArea.left, actionCancelArea.top, null);
				if (actionDiscardBitmap != null && actionDiscardArea != null)
					c.drawBitmap(actionDiscardBitmap, actionDiscardArea.left, actionDiscardArea.top, null);
			} else {
				if (cpuActionBitmap != null && cpuActionArea != null) {
					c.drawBitmap(cpuActionBitmap, cpuActionArea.left, cpuActionArea.top, null);
				}
			}
		}
	}
	
	/**
	 * Advances the hand's own animations first, then updates every card.
	 */
	public void update(long gameTimeMs) {
		if (this.status == PlayerCardsStatuses.InitCards) {
			long duration = gameTimeMs - appearingStartTimeMs;
			if (duration < 0)
				duration = 0;
			
			// cards appear over 1.5 seconds
			if (duration > 1500) {
				flipCards();
			} else {
				// Alpha grows linearly over 1500 ms; e.g. 750 ms gives 750 * 255 / 1500 = 127.5,
				// truncated to 127.
				int currentAlpha = (int)((float)duration * 255 / 1500.0F);
				if (this.appearingPaint == null) {
					this.appearingPaint = new Paint();
					this.appearingPaint.setColor(Color.WHITE);
				}
				this.appearingPaint.setAlpha(currentAlpha);
			}
		} else if (isPlayer && this.status == PlayerCardsStatuses.FlippingCards) {
			// handle animatedSprite update
			if (this.flipCardSprite.isDispose()) {
				// switch to next card
				this.cards[this.flipCardIndex].status = CardStatuses.Normal;
				
				this.flipCardIndex = -1;
				for (int i=0; i<this.cards.length; i++) {
					if (this.cards[i].status == CardStatuses.Flipping) {
						this.flipCardIndex = i;
						break;
					}
				}
				
				this.flipCardSprite.reset();
				if (this.flipCardIndex < 0) {
					this.status = PlayerCardsStatuses.Normal;
					cleanupFlipSprite();
				} 
			} else {
				this.flipCardSprite.update(gameTimeMs);
			}
		} else if (this.status == PlayerCardsStatuses.CardZoomingIn) {
			// Ramp stops once alpha is at or above 170; see the opacityPaint field for the exact
			// steps.
			if (this.opacityPaint.getAlpha() < 170) {
				this.opacityPaint.setAlpha(this.opacityPaint.getAlpha() + 15);
			}
		} else if (this.status == PlayerCardsStatuses.CardZoomingOut || this.status == PlayerCardsStatuses.CardRemoving) {
			if (this.opacityPaint.getAlpha() > 0) {
				this.opacityPaint.setAlpha(this.opacityPaint.getAlpha() - 15);
			}
		} else if (!isPlayer && this.status == PlayerCardsStatuses.CardZoomed) {
			// automatically play or discard the zoomed cpu card once the delay has passed
			if (this.cpuPlayCardTimeMs > 0 && gameTimeMs > this.cpuPlayCardTimeMs) {
				this.cpuPlayCardTimeMs = 0;
				
				if (this.enableDiscardOnly) {
					discardZoomedCard();
				} else {
					playZoomedCard();
				}
			}
		}
		
		for (Card card : this.cards) {
			if (card != null)
				card.update(gameTimeMs);
		}
	}
	
	/**
	 * Returns true when the touch was consumed. Only the player's hand reacts, and only in Normal
	 * or CardZoomed; touches during fades, flips or zoom transitions fall through to false.
	 */
	public boolean handleTouch(int touchX, int touchY, boolean discardOnly) {
		if (!isPlayer) 
			return false;
		
		// track actions only player can do
		if (this.status == PlayerCardsStatuses.Normal) {
			// check for next zoom cards
			for (Card card : this.cards) {
				if (card != null && card.status == CardStatuses.Normal && card.location.contains(touchX, touchY)) {
					zoomCard(card, discardOnly);
					return true;
				}
			}
		} else if (this.status == PlayerCardsStatuses.CardZoomed) {
			// check for actions area
			if (actionPlayArea != null && actionPlayArea.contains(touchX, touchY)) {
				playZoomedCard(); // may fire card removing event
				return true;
			}
			
			if (actionCancelArea != null && actionCancelArea.contains(touchX, touchY)) {
				cancelZoomedCard();
				return true;
			}
			
			if (this.actionDiscardArea != null && actionDiscardArea.contains(touchX, touchY)) {
				discardZoomedCard(); // may fire card removing event
				return true;
			}
			
			// touching the zoomed card cancels the zoom
			for (Card card : this.cards) {
				if (card != null && card.status == CardStatuses.Zoomed && card.zoomLocation.contains(touchX, touchY)){
					cancelZoomedCard(card);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Stores discardOnly for initActions or initCpuAction, which run once the card reports Zoomed.
	 */
	public void zoomCard(Card card, boolean discardOnly) {
		this.enableDiscardOnly = discardOnly;
		this.status = PlayerCardsStatuses.CardZoomingIn;
		card.startZooming(parent.getActivity());
		
		// card selected sound
		this.parent.playSound(1);
	}
	
	/**
	 * Does nothing when no card is in Zoomed state.
	 */
	protected void cancelZoomedCard() {
		Card card = getZoomedCard();
		cancelZoomedCard(card);
	}
	
	protected void cancelZoomedCard(Card card) {
		if (card != null) {
			card.startZoomingOut(resources);
			this.status = PlayerCardsStatuses.CardZoomingOut;
			
			cleanupActions();
		}
	}
	
	/**
	 * Starts the removal animation; the card only reaches the engine later, when it reports
	 * Removed. Null is ignored.
	 */
	public void playCard(Card card, boolean isDiscarding) {
		if (card != null) {
			// If a zoom is still running, every zooming card is snapped back to Normal first so
			// only the removed card animates; a card being played from ZoomingIn is then put into
			// removal.
			if (this.status == PlayerCardsStatuses.CardZoomingIn || this.status == PlayerCardsStatuses.CardZoomingOut) {
				for (Card c : this.cards) {
					if (c != null && (c.status == CardStatuses.ZoomingIn || c.status == CardStatuses.ZoomingOut)) {
						c.status = CardStatuses.Normal;
						c.stopZooming();
					}
				}
			}
			
			this.discardingCard = isDiscarding;
			this.status = PlayerCardsStatuses.CardRemoving;
			card.startRemoving(resources);
			cleanupActions();
			
			// card played sound
			this.parent.playSound(2);
		}
	}
	
	public void playZoomedCard() {
		Card card = getZoomedCard();
		playCard(card, false);
	}
	
	public void discardZoomedCard() {
		Card card = getZoomedCard();
		playCard(card, true);
	}
	
	/**
	 * Lets callers play or discard without waiting for the zoom-in to finish.
	 */
	public void playZoomingInCard() {
		Card card = getZoomingInCard();
		playCard(card, false);
	}
	
	public void discardZoomingInCard() {
		Card card = getZoomingInCard();
		playCard(card, true);
	}
	
	/**
	 * Returns the first card in slot order with Zoomed status, or null.
	 */
	protected Card getZoomedCard() {
		for (Card card : this.cards)
			if (card != null && card.status == CardStatuses.Zoomed)
				return card;
		return null;
	}
	
	protected Card getZoomingInCard() {
		for (Card card : this.cards)
			if (card != null && card.status == CardStatuses.ZoomingIn)
				return card;
		return null;
	}
	
	// ICard inherited
	@Override
	public void notifyCardStatusChanged(Card card, CardStatuses status) {
		if (status == CardStatuses.Normal) {
			this.status = PlayerCardsStatuses.Normal;
		} else if (status == CardStatuses.Zoomed) {
			this.status = PlayerCardsStatuses.CardZoomed;
			if (isPlayer) {
				initActions();
			} else {
				// set 2 seconds delay for cpu
				this.cpuPlayCardTimeMs = System.currentTimeMillis() + 2000;
				initCpuAction();
			}
		} else if (status == CardStatuses.Removed) {
			// The engine is told first, with the discard flag, before the card is disposed and its
			// slot emptied.
			parent.playCard(card, discardingCard);
			this.discardingCard = false;
			
			removeCard(card);
			this.status = PlayerCardsStatuses.Normal;
		}
	}
	
	/**
	 * Chooses the discard or play banner from enableDiscardOnly and anchors it at the top-left of
	 * the actions area, sized to the bitmap.
	 */
	protected void initCpuAction() {
		if (enableDiscardOnly) {
			cpuActionBitmap = BitmapHelper.getUnscaledBitmapByWidth(this.resources, R.drawable.cpudiscardcard, ScreenManager.actionsArea.width());
		} else {
			cpuActionBitmap = BitmapHelper.getUnscaledBitmapByWidth(this.resources, R.drawable.cpuplaycard, ScreenManager.actionsArea.width());
		}
		
		this.cpuActionArea = new Rect(ScreenManager.actionsArea.left, ScreenManager.actionsArea.top, 0, 0);
		this.cpuActionArea.right = this.cpuActionArea.left + cpuActionBitmap.getWidth();
		this.cpuActionArea.bottom = this.cpuActionArea.top + cpuActionBitmap.getHeight();
	}
	
	/**
	 * Stacks the buttons down the actions area with a gap of half the discard button's height;
	 * e.g. with 60-pixel buttons and top T, play spans T to T+60, discard T+90 to T+150, cancel
	 * from T+180. In discard-only mode discard starts at T and cancel at T+90.
	 */
	protected void initActions() {
		// init discard/play buttons here
		if (!enableDiscardOnly) {
			actionPlayBitmap = BitmapHelper.getUnscaledBitmapByWidth(this.resources, R.drawable.playcard, ScreenManager.actionsArea.width());
			this.actionPlayArea = new Rect(ScreenManager.actionsArea.left, ScreenManager.actionsArea.top, 0, 0);
			this.actionPlayArea.right = this.actionPlayArea.left + actionPlayBitmap.getWidth();
			this.actionPlayArea.bottom = this.actionPlayArea.top + actionPlayBitmap.getHeight();
		} else {
			actionPlayBitmap = null;
			this.actionPlayArea = null;
		}
		
		// init discard button
		actionDiscardBitmap = BitmapHelper.getUnscaledBitmapByWidth(this.resources, R.drawable.discardcard, ScreenManager.actionsArea.width());
		int gapHeight = actionDiscardBitmap.getHeight() / 2;
		// actionPlayArea is non-null here whenever discard-only is off, because the branch above
		// just built it.
		int actionTop = enableDiscardOnly ? ScreenManager.actionsArea.top : actionPlayArea.bottom + gapHeight;
		this.actionDiscardArea = new Rect(ScreenManager.actionsArea.left, actionTop, 0, 0);
		this.actionDiscardArea.right = this.actionDiscardArea.left + actionDiscardBitmap.getWidth();
		this.actionDiscardArea.bottom = this.actionDiscardArea.top + actionDiscardBitmap.getHeight();
		
		// init cancel button
		actionCancelBitmap = BitmapHelper.getUnscaledBitmapByWidth(this.resources, R.drawable.cancelcard, ScreenManager.actionsArea.width());
		this.actionCancelArea = new Rect(ScreenManager.actionsArea.left, actionDiscardArea.bottom + gapHeight, 0, 0);
		this.actionCancelArea.right = this.actionCancelArea.left + actionCancelBitmap.getWidth();
		this.actionCancelArea.bottom = this.actionCancelArea.top + actionCancelBitmap.getHeight();
	}
	
	/**
	 * Finds the slot through the card's own index, disposes the card and leaves a null slot for
	 * addNewCards.
	 */
	protected void removeCard(Card card) {
		int cardIndex = card.cardIndex;
		if (cardIndex < this.cards.length) {
			// release item
			this.cards[cardIndex].dispose();
			this.cards[cardIndex] = null; 
		}
	}
	
	/**
	 * True when at least one slot still holds a card.
	 */
	public boolean hasCardsToPlay() {
		boolean result = false;
		for (Card card : this.cards) {
			if (card != null) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Dropping the paint makes the next InitCards update create a fresh one.
	 */
	protected void clearAppearingBitmap() {
		this.appearingPaint = null;
	}
	
	/**
	 * Exceptions from cleanup are swallowed; the field is nulled either way.
	 */
	protected void cleanupFlipSprite() {
		try {
			this.flipCardSprite.cleanup();
		} catch (Exception e) {
		} finally {
			this.flipCardSprite = null;
		}
	}
	
	/**
	 * Recycles every button and banner bitmap and nulls their areas, so drawZoomedCards and
	 * handleTouch skip them until the next zoom builds new ones.
	 */
	protected void cleanupActions() {
		try {
			if (this.actionPlayBitmap != null) this.actionPlayBitmap.recycle();
			if (this.actionCancelBitmap != null) this.actionCancelBitmap.recycle();
			if (this.actionDiscardBitmap != null) this.actionDiscardBitmap.recycle();
			if (this.cpuActionBitmap != null) this.cpuActionBitmap.recycle();
		} catch (Exception ex) {
		} finally {
			this.actionPlayBitmap = null;
			this.actionCancelBitmap = null;
			this.actionDiscardBitmap = null;
			this.cpuActionBitmap = null;
			
			this.actionPlayArea = null;
			this.actionCancelArea = null;
			this.actionDiscardArea = null;
			this.cpuActionArea = null;
		}
	}
	
	/**
	 * Releases the engine, resources, paint, action bitmaps and the three card bitmaps; exceptions
	 * while recycling are swallowed and the fields are nulled regardless.
	 */
	public void dispose() {
		this.parent = null;
		this.resources = null;
		this.opacityPaint = null;
			
		cleanupActions();
		
		try {
			if (this.cardCoverBitmap != null) this.cardCoverBitmap.recycle();
			if (this.cardBackgroundBitmap != null) this.cardBackgroundBitmap.recycle();
			if (this.cardFrameBitmap != null) this.cardFrameBitmap.recycle();
		} catch (Exception ex) {
		} finally {
			this.cardCoverBitmap = null;
			this.cardBackgroundBitmap = null;
			this.cardFrameBitmap = null;
		}
	}
	
	/**
	 * Hand lifecycle: InitialisingGame until uncovered, InitCards while covers fade in,
	 * FlippingCards for the player's flip animation, then Normal, cycling through the zoom states
	 * and CardRemoving as cards are played.
	 */
	public enum PlayerCardsStatuses {
		InitialisingGame,
		InitCards,
		FlippingCards,
		Normal,
		CardZoomingIn,
		CardZoomingOut,
		CardZoomed,
		CardRemoving;
	}
}
