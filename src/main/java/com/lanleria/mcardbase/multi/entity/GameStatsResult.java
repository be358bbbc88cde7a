/*
 * Holds the final figures for a finished game: winner id, names, scores, device types and record
 * strings, all kept as text.
 */
package com.lanleria.mcardbase.multi.entity;

public class GameStatsResult extends BaseResult {

	/**
	 * The winner is identified by player id, not by index.
	 */
	public String WinnerPlayerId;
	
	public String Player1Name;
	public String Player2Name;
	
	public boolean GameResultCancelled;
	
	public String Player1Score;
	public String Player2Score;
	
	public String Player1DeviceType;
	public String Player2DeviceType;

    public String Player1Wins;
    public String Player1Loss;
    public String Player1Disconnect;
    public String Player1Level;

    public String Player2Wins;
    public String Player2Loss;
    public String Player2Disconnect;
    public String Player2Level;

    /**
     * These checks work as in the other results: the type is upper-cased and matched on the "AND."
     * or "WP" prefix, and null yields false.
     */
    public boolean Player1IsAndroid()
    {
        return Player1DeviceType != null && Player1DeviceType.toUpperCase().startsWith("AND.");
    }

    public boolean Player2IsAndroid()
    {
        return Player2DeviceType != null && Player2DeviceType.toUpperCase().startsWith("AND.");
    }

    public boolean Player1IsWP()
    {
        return Player1DeviceType != null && Player1DeviceType.toUpperCase().startsWith("WP");
    }

    public boolean Player2IsWP()
    {
        return Player2DeviceType != null && Player2DeviceType.toUpperCase().startsWith("WP");
    }
	
}
