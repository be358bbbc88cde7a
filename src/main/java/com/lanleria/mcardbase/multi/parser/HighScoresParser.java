/*
 * Parses the high-score reply into a HighScoresResult. After CommonParser's shared checks, reply
 * "5" marks not found; otherwise the text is split on '|'. The first record goes to PlayerResult
 * and every later non-blank record goes to PlayersResults, each decoded by position in ParseLine.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.HighScoresResult;
import com.lanleria.mcardbase.multi.entity.HighScoresSingleResult;

public class HighScoresParser {

	public static HighScoresResult ParseResult(String responseString)
	{
    	HighScoresResult result = new HighScoresResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_HIGH_SCORES_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        String[] lines;

        if (resultString.equals("5"))
        {
        	// IsOk stays false on this path, whereas the history parser sets IsOk for its "5"
        	// reply.
        	result.IsNotFound = true;
        }
        else
        {
            lines = resultString.split("\\|");
            // The first record is taken even when it is blank, giving a PlayerResult with default
            // fields. The length check covers a reply made only of pipes, which split turns into
            // an empty array.
            if(lines.length > 0)
			{
				result.PlayerResult = ParseLine(lines[0]);
			}
			                
			for(int i = 1 ; i < lines.length ; i++)
			{
				if(lines[i] == null)
					continue;
				
				if(lines[i].trim().length() > 0)
					result.PlayersResults.add(ParseLine(lines[i]));
			}
			                
            result.IsOk = true;
        }
		
		return result;
	}
	
	private static HighScoresSingleResult ParseLine(String line)
	{
		HighScoresSingleResult result = new HighScoresSingleResult();
		
		if(line != null && line.length() > 0)
		{
	        String[] arr = line.split("_");
	        // Nine fields are read: rank, name, device type, level, score, games won, lost,
	        // disconnected and played. Only the rank is numeric, and fewer than nine fields return
	        // an entry with default values.
	        if (arr.length >= 9)
	        {
	            int idx = 0;
	            int tmp = 0;
	            try
	            {
		            tmp = Integer.parseInt(arr[idx++]);
	            }
	            catch(Exception e)
	            {
	            	//Do nothing. The rank stays 0.
	            }
	            result.PlayerRank = tmp;

	            result.PlayerName = arr[idx++];
	            result.DeviceType = arr[idx++];
	            result.PlayerLevel = arr[idx++];
	            result.PlayerScore = arr[idx++];
	            result.GamesWon = arr[idx++];
	            result.GamesLost = arr[idx++];
	            result.GamesDisconnect = arr[idx++];
	            result.GamesPlayed = arr[idx++];
	        }
		}
		
		return result;
	}
}
