/*
 * Interprets the reply to sending a move after CommonParser's shared checks. Codes "4" and "3"
 * report that the opponent gave up or that the game ended, and both still set IsOk; "9" is the
 * only move-specific failure.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.SendMoveResult;

public class SendMoveParser {

	public static SendMoveResult ParseResult(String responseString)
	{
    	SendMoveResult result = new SendMoveResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_SEND_MOVE_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        if(resultString.equals("4"))
        {
            result.IsEnemyGiveUp = true;
            result.IsOk = true;
        }
        else if (resultString.equals("3"))
        {
            result.IsGameEnded = true;
            result.IsOk = true;
        }
        else if(resultString.equals("9"))
        {
            result.HasError = true;
            result.ErrorMessage = "An error occurred and the move could not be sent to the server.";
        }
        else
        {        
            // Any other text counts as accepted, and its content is not read.
            result.IsOk = true;
        }
        
		
		return result;
	}
}
