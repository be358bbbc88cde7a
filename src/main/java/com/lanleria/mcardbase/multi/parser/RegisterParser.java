/*
 * Interprets the create-player reply after CommonParser's shared checks. Reply "9" is a server
 * error, "8" flags an existing player without setting IsOk or HasError, and any other text is
 * taken as the new player's id.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.RegisterResult;

public class RegisterParser {

	public static RegisterResult ParseResult(String responseString)
	{
    	RegisterResult result = new RegisterResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_CREATE_PLAYER_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        if(resultString.equals("9"))
        {
            result.HasError = true;
            result.ErrorMessage = "There was a problem creating your user in the server.";
        }
        else if(resultString.equals("8"))
        {
        	result.AlreadyExists = true;
        }
        else
        {        
            // The whole reply becomes the id, neither split nor trimmed.
            result.PlayerId = resultString;
            result.IsOk = true;
		}
		
		return result;
	}
}
