/*
 * Parses the login reply into a LoginResult. After CommonParser's shared checks it handles, in
 * order, an outdated-version code, a "9" code that returns with nothing set, a custom error
 * prefixed "5555", and finally the player record. The record may be followed by a '|' and an
 * update line, so one reply can carry both the player data and the update details.
 */
package com.lanleria.mcardbase.multi.parser;

import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.entity.LoginResult;

public class LoginParser {

	public static LoginResult ParseResult(String responseString)
	{
    	LoginResult result = new LoginResult();
    			
    	String resultString = CommonParser.ParseHttpResult(responseString, result, MPConsts.PAGE_LOGIN_MAX_RESPONSE_SIZE);
    			
        if(result.IsCancelled || result.HasError)
            return result;

        CommonParser.ParseResult(resultString, result);
        if(result.HasError)
            return result;

        if(resultString.equals("8"))
        {
            result.HasError = true;
            result.ErrorMessage = "Your game version is too old. Please install the latest version.";
            return result;
        }

        if (resultString.equals("9"))
        {
            //Nothing to parse
            return result;
        }

        // The message is the second underscore field, e.g. "5555_Server busy" shows "Server busy",
        // and any text after a further underscore is dropped.
        if(resultString.startsWith("5555"))
        {
            //Custom error message
            result.HasError = true;
            result.HasCustomError = true;
            String[] cust = resultString.split("_");
            if(cust.length > 1)
            	result.ErrorMessage = cust[1];
            else
            	result.ErrorMessage = "There was a problem with the received data.";

            return result;
        }

        String[] lines;
        String[] arr;

        lines = resultString.split("\\|");

        // The first record needs eleven fields: id and name, then eight integers for game counts,
        // notification settings and the allowed flag, then the allowed message. A non-numeric
        // integer field throws NumberFormatException out of the method.
        arr = lines[0].split("_");
        if (arr.length >= 11)
        {
            int idx = 0;
            result.PlayerId = arr[idx++];
            result.PlayerName = arr[idx++];
            result.CurrentGameCount = Integer.parseInt(arr[idx++]);
            result.MaxGameCount = Integer.parseInt(arr[idx++]); 
            result.OpenGameCountQuick = Integer.parseInt(arr[idx++]);
            result.OpenGameCountMedium = Integer.parseInt(arr[idx++]);
            result.OpenGameCountLong = Integer.parseInt(arr[idx++]);
            result.NotificationLengthMins = Integer.parseInt(arr[idx++]);
            result.NotificationsPlayersCount = Integer.parseInt(arr[idx++]);
            result.NotificationsAllowed = Integer.parseInt(arr[idx++]) != 0;
            result.NotificationsAllowedMessage = arr[idx++];

            // IsOk is set before the update line is read, so a malformed update line yields both
            // IsOk and HasError true.
            result.IsOk = true;

            result.IsUpdateAvailable = false;
            // A second non-blank record means an update is available, e.g. "Fixes_12_v12" gives
            // info "Fixes", version 12 and folder "v12". Each field is trimmed, and the version
            // must be an integer.
            if (lines.length > 1 && lines[1].trim().length() > 0)
            {
                result.IsUpdateAvailable = true;
                arr = lines[1].split("_");
				if(arr.length >= 3)
				{                
					result.UpdateInfo = arr[0].trim();
	                result.UpdateVersion = Integer.parseInt(arr[1].trim());
	                result.UpdateFolderName = arr[2].trim();
				}
				else
				{
		            result.HasError = true;
		            result.ErrorMessage = "There was a problem with the received data.";
				}
            }        

        }
        else
        {
            result.HasError = true;
            result.ErrorMessage = "There was a problem with the received data.";

            return result;
        }
		
		return result;
	}
}
