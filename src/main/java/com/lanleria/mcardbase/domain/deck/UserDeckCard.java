package com.lanleria.mcardbase.domain.deck;

import java.io.Serializable;

/**
 * Serialized with a fixed serialVersionUID, so renaming, removing or retyping fields breaks
 * reading previously stored instances. The setters validate nothing, so cardQuantity is not
 * kept within cardMaxQuantity here.
 */
public class UserDeckCard implements Serializable {
	private static final long serialVersionUID = 1401273834983933659L;
	
	private int cardIndex;
	private int cardQuantity;
	private int cardDefaultQuantity;
	private int cardMaxQuantity;
	private int cardImageId;
	private int cardZoomImageId;
	public int getCardIndex() {
		return cardIndex;
	}
	public void setCardIndex(int cardIndex) {
		this.cardIndex = cardIndex;
	}
	public int getCardQuantity() {
		return cardQuantity;
	}
	public void setCardQuantity(int cardQuantity) {
		this.cardQuantity = cardQuantity;
	}
	public int getCardDefaultQuantity() {
		return cardDefaultQuantity;
	}
	public void setCardDefaultQuantity(int cardDefaultQuantity) {
		this.cardDefaultQuantity = cardDefaultQuantity;
	}
	public int getCardMaxQuantity() {
		return cardMaxQuantity;
	}
	public void setCardMaxQuantity(int cardMaxQuantity) {
		this.cardMaxQuantity = cardMaxQuantity;
	}
	public int getCardImageId() {
		return cardImageId;
	}
	public void setCardImageId(int cardImageId) {
		this.cardImageId = cardImageId;
	}
	public int getCardZoomImageId() {
		return cardZoomImageId;
	}
	public void setCardZoomImageId(int cardZoomImageId) {
		this.cardZoomImageId = cardZoomImageId;
	}
}
