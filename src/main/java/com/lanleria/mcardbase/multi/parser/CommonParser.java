/*
 * Holds the two checks every reply parser runs in order. ParseHttpResult screens the raw text for
 * emptiness and size, then ParseResult maps server error codes onto the shared BaseResult fields.
 * Both only set HasError, ErrorMessage and ErrorCode and never clear them, so callers test
 * HasError after each call.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.entity.BaseResult;

public class CommonParser {

	public static String ParseHttpResult(String resultString, BaseResult result, int maxLength)
	{
        // There is no trim here, so a whitespace-only reply passes this check and is caught by
        // ParseResult instead.
        if(resultString == null || resultString.length() == 0)
        {
        	result.HasError = true;
        	result.ErrorMessage = "The server has returned an empty result.";
        }
        else if(resultString.length() > maxLength)
        {
        	result.HasError = true;
        	result.ErrorMessage = "The server has not returned the expected result.";
        }
		
		// The input comes back unchanged even on error, so callers must check HasError before
		// using it.
		return resultString;
	}

	public static void ParseResult(String resultString, BaseResult result)
	{
        if(resultString == null || resultString.trim().length() == 0)
        {
        	result.HasError = true;
        	result.ErrorMessage = "The server has returned an empty result.";
        }
        else if(resultString.equals("998") || resultString.equals("997") || resultString.equals("996"))
        {
        	result.HasError = true;
        	result.ErrorCode = resultString;
        	result.ErrorMessage = "There has been an error in the server.";
        }
        else if(resultString.equals("999"))
        {
        	result.HasError = true;
        	result.ErrorCode = resultString;
        	result.ErrorMessage = "There is a problem with the parameters sent to the server.";
        }
	}
}
