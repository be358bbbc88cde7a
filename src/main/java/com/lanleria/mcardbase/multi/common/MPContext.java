/*
 * Keeps process-wide static state for the multiplayer client in two groups. One group is per-match
 * data for both players, which ResetGameData clears. The other is device and user settings, which
 * the reset leaves as they are, including MyPrivateKey and MyPlayerIndex.
 */
package com.lanleria.mcardbase.multi.common;

public class MPContext 
{
    //player and game settings
    public static String GameId;
    public static String PlayerId1;
    public static String PlayerName1;
    public static int PlayerHeroIndex1;
    public static int PlayerDeckSize1;
    public static String PlayerId2;
    public static String PlayerName2;
    public static int PlayerHeroIndex2;
    public static int PlayerDeckSize2;
    public static int PlayersHeroesLevel;
    
    //device and user settings
    public static String DeviceId;
    public static String MyPlayerId;
    public static String MyPlayerName;
    public static String AppVersion;
    public static String OsVersion;
    public static int MyDeckSize;
    public static int MyPlayerIndex;
    public static int MyHeroIndex;
    public static int MyHeroLevel;
    public static String MyPrivateKey; //private key for a match
    public static String ServerAddress;
    
    /**
     * Returns false whenever MyPlayerId is null, and also when PlayerId1 is null, since
     * equals(null) is false. Right after ResetGameData it therefore stays false until PlayerId1 is
     * set again.
     */
    public static boolean IsPlayer1()
    {
    	return (MyPlayerId != null && MyPlayerId.equals(PlayerId1));
    }
    
    /**
     * Sets strings back to null and numbers back to 0, so a fresh match starts from unset values
     * rather than the last game's data.
     */
    public static void ResetGameData()
    {
        GameId = null;
        
        PlayerId1 = null;
        PlayerName1 = null;
        PlayerHeroIndex1 = 0;
        PlayerDeckSize1 = 0;
        
        PlayerId2 = null;
        PlayerName2 = null;
        PlayerHeroIndex2 = 0;
        PlayerDeckSize2 = 0;
        
        PlayersHeroesLevel = 0;
    }
    
}
