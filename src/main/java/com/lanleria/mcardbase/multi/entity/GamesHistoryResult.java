/*
 * Holds a list of past games; the constructor creates an empty list, so callers can add to it
 * without a null check.
 */
package com.lanleria.mcardbase.multi.entity;

import java.util.ArrayList;

public class GamesHistoryResult extends BaseResult {

	public ArrayList<GamesHistorySingleResult> Results;
	
	public boolean HasNoData;
	
	public GamesHistoryResult()
	{
		Results = new ArrayList<GamesHistorySingleResult>();
	}
	
}
