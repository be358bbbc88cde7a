/*
 * Checks the reply to a give-up request. After CommonParser's shared checks, only the exact reply
 * "1" means success, and any other text sets HasError with a generic message.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.SendGiveUpResult;

public class SendGiveUpParser {

	public static SendGiveUpResult ParseResult(String responseString)
	{
    	SendGiveUpResult result = new SendGiveUpResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_GIVE_UP_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        // The comparison is exact and untrimmed.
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
