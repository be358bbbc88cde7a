/*
 * Parses the games-history reply into a GamesHistoryResult that holds one GamesHistorySingleResult
 * per game. After CommonParser's shared checks, reply "5" means there is no history. Otherwise the
 * text is split on '|' into game records, and ParseLine decodes each one by position. Numeric
 * fields are parsed inside try blocks, so a malformed number leaves a default value instead of
 * aborting the whole list.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.GamesHistoryResult;
import com.lanleria.mcardbase.multi.entity.GamesHistorySingleResult;

public class GamesHistoryParser {

	public static GamesHistoryResult ParseResult(String responseString)
	{
    	GamesHistoryResult result = new GamesHistoryResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_GAMES_HISTORY_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        String[] lines;

        if (resultString.equals("5"))
        {
        	result.HasNoData = true;
        	result.IsOk = true;
        }
        else
        {
            // The pipe is escaped because split takes a regex. Java's split already drops trailing
            // empty strings, and the trim check below skips whitespace-only records that sit
            // between two pipes.
            lines = resultString.split("\\|");
			for(int i = 0 ; i < lines.length ; i++)
			{
				if(lines[i] == null)
					continue;
				
				if(lines[i].trim().length() > 0)
					result.Results.add(ParseLine(lines[i]));
			}
			                
            result.IsOk = true;
        }
		
		return result;
	}
	
	/**
	 * Decodes one underscore-separated game record. An empty line or a record with fewer than 17
	 * fields yields a result with every field at its default rather than an error, and the caller
	 * still adds that result to the list.
	 */
	private static GamesHistorySingleResult ParseLine(String line)
	{
		GamesHistorySingleResult result = new GamesHistorySingleResult();
		
		if(line != null && line.length() > 0)
		{
	        String[] arr = line.split("_");
	        if (arr.length >= 17)
	        {
	            int idx = 0;
	            // tmp is set back to 0 before each later integer field, so a failed parse stores 0
	            // rather than the value parsed for the previous field.
	            int tmp = 0;
	            // Field order is start date and winner index, then id, hero, deck size, name,
	            // level and device for player one, the same six for player two, and finally the
	            // cancelled flag, score won and score lost.
	            result.GameStartDate = arr[idx++];
	            try
	            {
	            	tmp = Integer.parseInt(arr[idx++]);
	            }
	            catch(Exception e)
	            {
	            	//Do nothing. The previous value of tmp is kept.
	            }
	            result.WinnerPlayerIdx = tmp;
	            
	            result.PlayerId1 = arr[idx++];
	            tmp = 0;
	            try
	            {
	            	tmp = Integer.parseInt(arr[idx++]);
	            }
	            catch(Exception e)
	            {
	            	//Do nothing. The previous value of tmp is kept.
	            }
	            result.PlayerHero1 = tmp;
	            
	            result.PlayerDeckSize1 = arr[idx++];
	            result.PlayerName1 = arr[idx++];
	            result.PlayerLevel1 = arr[idx++];
	            result.DeviceType1 = arr[idx++];
	            result.PlayerId2 = arr[idx++];
	            
	            tmp = 0;
	            try
	            {
	            	tmp = Integer.parseInt(arr[idx++]);
	            }
	            catch(Exception e)
	            {
	            	//Do nothing. The previous value of tmp is kept.
	            }
	            result.PlayerHero2 = tmp;
	            
	            result.PlayerDeckSize2 = arr[idx++];
	            result.PlayerName2 = arr[idx++];
	            result.PlayerLevel2 = arr[idx++];
	            result.DeviceType2 = arr[idx++];
	            
	            try
	            {
	            	// Unlike the hero fields, these last three are assigned only when parsing
	            	// succeeds, so a bad value leaves whatever default GamesHistorySingleResult
	            	// gives them.
	            	result.GameResultCancelled = Integer.parseInt(arr[idx++]) != 0;
	            }
	            catch(Exception e)
	            {
	            	//Do nothing.
	            }
	            
	            try
	            {
	            	result.ScoreWon = Integer.parseInt(arr[idx++]);
	            }
	            catch(Exception e)
	            {
	            	//Do nothing.
	            }
	            
	            try
	            {
	            	result.ScoreLost = Integer.parseInt(arr[idx++]);
	            }
	            catch(Exception e)
	            {
	            	//Do nothing.
	            }
	        }
		}
		
		return result;
	}
}
