/*
 * Groups an update's folder name, version number and file size with the card definitions and
 * quantity entries it carries; both lists start empty.
 */
package com.lanleria.mcardbase.updates.domain;

import java.util.ArrayList;

public class UpdateDescriptor {
	public String FolderName;
	public int VersionNum;
	public long FileSize;
	public ArrayList<UpdateCard> Cards = new ArrayList<UpdateCard>();
	public ArrayList<UpdateQuantity> Quantities = new ArrayList<UpdateQuantity>();
}
