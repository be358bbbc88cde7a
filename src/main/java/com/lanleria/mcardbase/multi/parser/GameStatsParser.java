/*
 * Reads the end-of-game statistics reply into a GameStatsResult after CommonParser's shared
 * checks. The reply is one underscore-separated record read by position: six fields for each
 * player, then both device types, the winner id and a cancelled flag.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.GameStatsResult;

public class GameStatsParser {

	public static GameStatsResult ParseResult(String responseString)
	{
    	GameStatsResult result = new GameStatsResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_GAME_STATS_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        String[] arr;
        arr = resultString.split("_");
        // The check requires all 16 fields, so arr[15] always exists; the catch only covers a
        // non-numeric cancelled value, which leaves GameResultCancelled at its default. Fewer than
        // 16 fields leave IsOk false with no error set.
        if (arr.length >= 16)
        {
            int idx = 0;
            result.Player1Name = arr[idx++];
            result.Player1Level = arr[idx++];
            result.Player1Score = arr[idx++];
            result.Player1Wins = arr[idx++];
            result.Player1Loss = arr[idx++];
            result.Player1Disconnect = arr[idx++];
            result.Player2Name = arr[idx++];
            result.Player2Level = arr[idx++];
            result.Player2Score = arr[idx++];
            result.Player2Wins = arr[idx++];
            result.Player2Loss = arr[idx++];
            result.Player2Disconnect = arr[idx++];
            result.Player1DeviceType = arr[idx++];
            result.Player2DeviceType = arr[idx++];
            result.WinnerPlayerId = arr[idx++];
            try
            {
            	// Any nonzero number means cancelled, e.g. "2" gives true and "0" gives false.
            	result.GameResultCancelled = Integer.parseInt(arr[idx++]) != 0;
            }
            catch(Exception e)
            {
                //Do nothing. This is an optional field
            }
            
            result.IsOk = true;
        }

		
		return result;
	}
}
