/*
 * Parses the reply to a check-game-ready request into a CheckGameReadyResult that holds both
 * players' details. After the shared empty, size and error-code checks in CommonParser,
 * single-digit codes mark not found, cancelled or still waiting, and any other reply is read as a
 * 19-field record.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.CheckGameReadyResult;

public class CheckGameReadyParser {

	public static CheckGameReadyResult ParseResult(String responseString)
	{
    	CheckGameReadyResult result = new CheckGameReadyResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_CHECK_GAME_READY_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        // Codes "9", "7" and "8" all leave IsOk false. Only "7" sets IsCancelled, the same flag
        // the early check after ParseHttpResult reads.
        if(resultString.equals("9"))
        {
            result.IsNotFound = true;
        }
        else if(resultString.equals("7"))
        {
            result.IsCancelled = true;
        }
        else if (resultString.equals("8"))
        {
            //Nothing to parse
        }
        else
        {
            String[] arr;
            arr = resultString.split("_");
			// Fields are read strictly by position through idx: eight per player, then both device
			// types, then the heroes level, so inserting a field shifts every later one. Fields
			// beyond the 19th are ignored, and a non-integer hero, deck size or heroes level
			// throws NumberFormatException.
			if (arr.length >= 19)
			{
				int idx = 0;
				result.Player1Id = arr[idx++];
				result.Player1Hero = Integer.parseInt(arr[idx++]);
				result.Player1DeckSize = Integer.parseInt(arr[idx++]);
				result.Player1Name = arr[idx++];
				result.Player1Level = arr[idx++];
				result.Player1Wins = arr[idx++];
				result.Player1Loss = arr[idx++];
				result.Player1Disconnect = arr[idx++];
				result.Player2Id = arr[idx++];
				result.Player2Hero = Integer.parseInt(arr[idx++]);
				result.Player2DeckSize = Integer.parseInt(arr[idx++]);
				result.Player2Name = arr[idx++];
				result.Player2Level = arr[idx++];
				result.Player2Wins = arr[idx++];
				result.Player2Loss = arr[idx++];
				result.Player2Disconnect = arr[idx++];
				result.Player1DeviceType = arr[idx++];
				result.Player2DeviceType = arr[idx++];
				result.PlayersHeroesLevel = Integer.parseInt(arr[idx++]);
				
                result.IsOk = true;
			}
        }

		
		return result;
	}
}
