/*
 * Accepts any reply that passes CommonParser's empty, size and error-code checks and stores it,
 * unchanged, as the joined game's id in GameId.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.JoinGameResult;

public class JoinGameParser {

	public static JoinGameResult ParseResult(String responseString)
	{
    	JoinGameResult result = new JoinGameResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_JOIN_GAME_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        // There is no format check, so any text other than the codes 996, 997, 998 and 999,
        // including surrounding whitespace, becomes the id.
        result.GameId = resultString;
		result.IsOk = true;
		
		return result;
	}
}
