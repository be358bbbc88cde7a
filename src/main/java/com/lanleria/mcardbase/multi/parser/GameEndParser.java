/*
 * Interprets the reply to a game-end request. After CommonParser's empty, size and error-code
 * checks, only the exact reply "1" counts as success, and any other text becomes a generic server
 * error.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.GameEndResult;

public class GameEndParser {

	public static GameEndResult ParseResult(String responseString)
	{
    	GameEndResult result = new GameEndResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_GAME_END_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        // There is no trimming, so "1" followed by a newline is treated as an error.
        if(resultString.equals("1"))
        {
            result.IsOk = true;
        }
        else
        {
            result.HasError = true;
            result.ErrorMessage = "An error occurred in the server.";
        }

		
		return result;
	}
}
