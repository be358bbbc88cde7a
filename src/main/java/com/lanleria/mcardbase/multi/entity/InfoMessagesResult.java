/*
 * Server reply carrying the latest info message, with HasNoData set when there is none.
 */
package com.lanleria.mcardbase.multi.entity;

public class InfoMessagesResult extends BaseResult {

	public int MessageNum;
	public String MessageText;
	
	public boolean HasNoData;
	
}
