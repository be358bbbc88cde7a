/*
 * Holds one row of game history with display helpers: device and hero checks for each side, a
 * result label relative to the local player, and a local start time. GameResult compares the
 * winner's id with MPContext.MyPlayerId, so that id must be set first.
 */
package com.lanleria.mcardbase.multi.entity;

import android.content.Context;
import android.text.format.DateFormat;

import com.lanleria.mcardbase.multi.common.MPContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GamesHistorySingleResult {

	public String GameStartDate;
	public boolean GameResultCancelled;
	
	public int PlayerHero1;
	public int PlayerHero2;
	
	/**
	 * A value of 1 selects PlayerId1, and any other value selects PlayerId2.
	 */
	public int WinnerPlayerIdx;
	
	public String PlayerId1;
	public String PlayerId2;
	
	public String PlayerName1;
	public String PlayerName2;
	
	public String PlayerDeckSize1;
	public String PlayerDeckSize2;
	
	public String DeviceType1;
	public String DeviceType2;
	
	public String PlayerLevel1;
	public String PlayerLevel2;
	
	public int ScoreWon;
	public int ScoreLost;

    public boolean Player1IsAndroid()
    {
        return DeviceType1 != null && DeviceType1.toUpperCase().startsWith("AND.");
    }

    public boolean Player2IsAndroid()
    {
        return DeviceType2 != null && DeviceType2.toUpperCase().startsWith("AND.");
    }

    public boolean Player1IsWP()
    {
        return DeviceType1 != null && DeviceType1.toUpperCase().startsWith("WP");
    }

    public boolean Player2IsWP()
    {
        return DeviceType2 != null && DeviceType2.toUpperCase().startsWith("WP");
    }

    /**
     * Unknown means neither prefix matched, which includes a null device type.
     */
    public boolean Player1IsUnknown()
    {
        return !Player1IsAndroid() && !Player1IsWP();
    }

    public boolean Player2IsUnknown()
    {
        return !Player2IsAndroid() && !Player2IsWP();
    }

    public boolean Player1IsHero0()
    {
        return PlayerHero1 == 0;
    }

    public boolean Player1IsHero1()
    {
        return PlayerHero1 == 1;
    }

    public boolean Player1IsHero2()
    {
        return PlayerHero1 == 2;
    }

    public boolean Player2IsHero0()
    {
        return PlayerHero2 == 0;
    }

    public boolean Player2IsHero1()
    {
        return PlayerHero2 == 1;
    }

    public boolean Player2IsHero2()
    {
        return PlayerHero2 == 2;
    }
    
    public String GameResult()
    {
    	String result = "???";
    	
    	// A cancelled game reads as a draw, whatever the winner fields hold.
    	if (GameResultCancelled)
    	{
    		result = "DRAW";
    	}
    	else
    	{
    		String winnerId = WinnerPlayerIdx == 1 ? PlayerId1 : PlayerId2;
    		// A null or empty winner id leaves the "???" placeholder.
    		if (winnerId != null && winnerId.length() != 0)
    		{
    			if (winnerId.equals(MPContext.MyPlayerId))
    			{
        			// The score line is added only when non-zero: ScoreWon 15 gives "WON\n+15",
        			// while 0 gives just "WON".
        			result = "WON" + (ScoreWon != 0 ? ("\n+" + String.valueOf(ScoreWon)) : "");
    			}
    			else
    			{
        			result = "LOST" + (ScoreLost != 0 ? ("\n-" + String.valueOf(ScoreLost)) : "");
    			}
    		}
    	}
    	
    	return result;
    }

    public String GameStartDateLocal(Context context)
    {
    	// This fallback is kept when parsing throws, including for a null GameStartDate.
    	Date date = new Date(0, 0, 0, 0, 0, 0);

    	try 
    	{
    		// The stored text is read as GMT in this fixed pattern, and the formatters below show
    		// it in the device's time zone.
    		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		TimeZone gmtTZ = TimeZone.getTimeZone("GMT");
    		format.setTimeZone(gmtTZ);
			date = format.parse(GameStartDate);
	    	
		} catch (Exception e) {
		}

		// The date and time parts follow the user's locale and 12/24-hour setting.
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
    
    
}
