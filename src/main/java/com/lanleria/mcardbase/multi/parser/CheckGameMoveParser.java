/*
 * Turns the raw reply of a check-game-move request into a CheckGameMoveResult. CommonParser first
 * rejects empty, oversized or server error-code replies, and then the reply is matched against
 * status codes or split into a move. Each failure path returns early, so callers read HasError
 * before any move field.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.CheckGameMoveResult;

public class CheckGameMoveParser {

	public static CheckGameMoveResult ParseResult(String responseString)
	{
    	CheckGameMoveResult result = new CheckGameMoveResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_CHECK_GAME_MOVE_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        // Reply "0" leaves IsOk false and every move field at its default, so it reports neither
        // an error nor a move.
        if(resultString.equals("0") || resultString == "0")
        {
            //Nothing to parse
        }
        else if(resultString.equals("4"))
        {
            result.IsEnemyGiveUp = true;
            result.IsOk = true;
        }
        else if (resultString.equals("3"))
        {
            result.IsGameEnded = true;
            result.IsOk = true;
        }
        else
        {
            String[] arr;
            // A move arrives as four underscore-separated fields, e.g. "12_3_5_A" gives card index
            // 12, card type 3, move number 5 and move type "A". Fewer than four fields leave IsOk
            // false without setting an error, and a non-numeric value in one of the first three
            // fields throws NumberFormatException.
            arr = resultString.split("_");
            if (arr.length >= 4)
            {
                result.PlayedCardIndex = Integer.parseInt(arr[0]);
                result.PlayedCardType = Integer.parseInt(arr[1]);
                result.PlayedMoveNumber = Integer.parseInt(arr[2]);
                result.PlayedMoveType = arr[3];
                
                result.IsOk = true;
            }
        }

		
		return result;
	}
}
