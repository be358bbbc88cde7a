/*
 * Holds the number and text of one info message, in the shape kept in local storage.
 */
package com.lanleria.mcardbase.multi.entity;

public class InfoMessage {

	public int MessageNum;
	public String MessageText;
	
}
