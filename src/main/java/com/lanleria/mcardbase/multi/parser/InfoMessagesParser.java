/*
 * Parses an info-message reply into a message number and its text after CommonParser's shared
 * checks. Reply "5" means there is no message, and any other reply must hold at least two
 * underscore-separated fields.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.InfoMessagesResult;

public class InfoMessagesParser {

	public static InfoMessagesResult ParseResult(String responseString)
	{
    	InfoMessagesResult result = new InfoMessagesResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_INFO_MESSAGES_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        if(resultString.equals("5"))
        {
            result.HasNoData = true;
        }
        else
        {
            // Only the first two fields are used, so message text that contains '_' is cut at its
            // first underscore, e.g. "3_Hello_world" gives number 3 and text "Hello". A
            // non-numeric number throws NumberFormatException.
            String[] arr = resultString.split("_");
            if (arr.length >= 2)
            {
            	result.MessageNum = Integer.parseInt(arr[0]);
            	result.MessageText = arr[1];

            	result.IsOk = true;
            }
            else
            {
	            result.HasError = true;
	            result.ErrorMessage = "There was a problem with the received data.";
            }
        }

		
		return result;
	}
}
