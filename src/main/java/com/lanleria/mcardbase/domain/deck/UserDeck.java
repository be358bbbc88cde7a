package com.lanleria.mcardbase.domain.deck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serialized with a fixed serialVersionUID, so renaming, removing or retyping fields breaks
 * reading previously stored decks. The highlight is screen state only and is not stored.
 */
public class UserDeck implements Serializable {
	private static final long serialVersionUID = 4630918247761093718L;
	
	private String name;
	private String fileName;
	private Date creationDate;
	private int cardsQuantity;
	private ArrayList<UserDeckCard> cards = new ArrayList<UserDeckCard>();
	private transient boolean highlighted;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public int getCardsQuantity() {
		return cardsQuantity;
	}
	public void setCardsQuantity(int cardsQuantity) {
		this.cardsQuantity = cardsQuantity;
	}
	public ArrayList<UserDeckCard> getCards() {
		return cards;
	}
	public boolean isHighlighted() {
		return highlighted;
	}
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
