/*
 * Holds one leaderboard row; the score and game counts arrive as strings, and only the rank is
 * numeric.
 */
package com.lanleria.mcardbase.multi.entity;

public class HighScoresSingleResult {

	public String PlayerName;
	
	public String PlayerScore;

	public String GamesWon;
	public String GamesLost;
	public String GamesDisconnect;
	public String GamesPlayed;
	public String PlayerLevel;

	public String DeviceType;
	
	public int PlayerRank;

    /**
     * Both checks ignore case and return false when the device type is null.
     */
    public boolean IsAndroid()
    {
        return DeviceType != null && DeviceType.toUpperCase().startsWith("AND.");
    }

    public boolean IsWP()
    {
        return DeviceType != null && DeviceType.toUpperCase().startsWith("WP");
    }
	
}
