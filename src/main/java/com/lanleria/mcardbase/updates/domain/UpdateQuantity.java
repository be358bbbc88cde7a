/*
 * Gives the default and maximum quantity for one card type in an update.
 */
package com.lanleria.mcardbase.updates.domain;

public class UpdateQuantity {
	public int cardType;
	public int defaultQuantity;
	public int maxQuantity;
}
