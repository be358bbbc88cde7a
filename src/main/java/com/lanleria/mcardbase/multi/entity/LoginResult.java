package com.lanleria.mcardbase.multi.entity;

public class LoginResult extends BaseResult {

	/**
	 * player ID
	 */
	public String PlayerId;
	
	/**
	 * player Name
	 */
	public String PlayerName;
	
	/**
	 * Plain fields set by the caller. No bound is kept between CurrentGameCount and MaxGameCount,
	 * nor on the open-game counts.
	 */
	public int CurrentGameCount;
	
	public int MaxGameCount;
	
	/**
	 * whether to allow notifications
	 */
	public boolean NotificationsAllowed;
	
	public String NotificationsAllowedMessage;
	
	public int NotificationsPlayersCount;
	
	public int NotificationLengthMins;

	/**
	 * whether update version available
	 */
	public boolean IsUpdateAvailable;

	/**
	 * update version
	 */
	public int UpdateVersion;

	/**
	 * update folder name
	 */
	public String UpdateFolderName;

	/**
	 * update info
	 */
	public String UpdateInfo;

	public boolean HasCustomError;

	public int OpenGameCountQuick;
	
	public int OpenGameCountMedium;
	
	public int OpenGameCountLong;
}
