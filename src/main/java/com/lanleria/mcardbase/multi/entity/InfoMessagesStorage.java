/*
 * Keeps the last info message in private shared preferences: storeMessage writes its number and
 * text, and getLastMessage reads them back.
 */
package com.lanleria.mcardbase.multi.entity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class InfoMessagesStorage {
	
    private static final String PREF_NAME = "mcinfomessages";
    private static final String PREF_MESSAGE_NUM = "lastmessagenum";
    private static final String PREF_MESSAGE_TEXT = "lastmessagetext";
    
	static public InfoMessage getLastMessage(Activity activity)
	{
		InfoMessage data = null;
		
		try 
		{
			data = new InfoMessage();
			
	        SharedPreferences settings = activity.getSharedPreferences(	PREF_NAME, Context.MODE_PRIVATE);

			// When nothing is stored, the number reads as 0 and the text as null.
			data.MessageNum = settings.getInt(PREF_MESSAGE_NUM, 0);
			data.MessageText = settings.getString(PREF_MESSAGE_TEXT, null);
		} 
		catch (Exception e) 
		{
			// Any failure returns null rather than a partly filled message, so callers must handle
			// null.
			data = null;
		}
		
		return data;
	}

	/**
	 * Unlike the reader, this has no exception handling; data must not be null, and commit writes
	 * synchronously before returning.
	 */
	static public void storeMessage(Activity activity, InfoMessage data)
	{
        SharedPreferences settings = activity.getSharedPreferences(	PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

		editor.putInt(PREF_MESSAGE_NUM, data.MessageNum);
		editor.putString(PREF_MESSAGE_TEXT, data.MessageText);
        
		editor.commit();
	}
}
