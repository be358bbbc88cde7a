/*
 * Interprets the update-player reply after CommonParser's shared checks. Reply "9" is reported as
 * player not found through HasError, "8" sets only AlreadyExists and leaves IsOk false, and any
 * other text counts as success.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.UpdatePlayerResult;

public class UpdatePlayerParser {

	public static UpdatePlayerResult ParseResult(String responseString)
	{
    	UpdatePlayerResult result = new UpdatePlayerResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_UPDATE_PLAYER_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        if(resultString.equals("9"))
        {
            result.HasError = true;
            result.ErrorMessage = "Player not found on the server.";
        }
        else if(resultString.equals("8"))
        {
        	result.AlreadyExists = true;
        }
        else
        {        
            result.IsOk = true;
        }
        
		
		return result;
	}
}
