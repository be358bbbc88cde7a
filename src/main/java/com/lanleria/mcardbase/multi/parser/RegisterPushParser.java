/*
 * Checks the reply to a push-registration request. Once CommonParser's empty, size and error-code
 * checks pass, only the exact text "1" sets IsOk, and any other reply, including "1" with trailing
 * whitespace, becomes a generic server error.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.RegisterPushResult;

public class RegisterPushParser {

	public static RegisterPushResult ParseResult(String responseString)
	{
    	RegisterPushResult result = new RegisterPushResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_REGISTER_PUSH_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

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
