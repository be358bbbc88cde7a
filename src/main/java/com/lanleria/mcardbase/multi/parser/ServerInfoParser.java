/*
 * Turns the server-info reply into a base address. After CommonParser's checks the text is trimmed
 * and given a trailing slash if it lacks one, so "abc" becomes "abc/" while "abc/" is kept as is.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.ServerInfoResult;

public class ServerInfoParser {

	public static ServerInfoResult ParseResult(String responseString)
	{
    	ServerInfoResult result = new ServerInfoResult();
    			
		responseString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_SERVER_INFO_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(responseString, result);
        if(result.HasError)
            return result;

        responseString = responseString.trim();
        if(!responseString.endsWith("/"))
            responseString += "/";

        result.ServerAddress = responseString;
		result.IsOk = true;
		
		return result;

	}
}
