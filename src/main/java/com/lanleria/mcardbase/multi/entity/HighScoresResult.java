/*
 * Holds a high-score listing: the requesting player's own entry, a not-found flag, and a ranked
 * list that starts empty.
 */
package com.lanleria.mcardbase.multi.entity;

import java.util.ArrayList;

public class HighScoresResult extends BaseResult {

	public HighScoresSingleResult PlayerResult;
	
	public boolean IsNotFound;

	public ArrayList<HighScoresSingleResult> PlayersResults;
	
	public HighScoresResult()
	{
		PlayersResults = new ArrayList<HighScoresSingleResult>(); 
	}
	
}
