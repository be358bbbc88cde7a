/*
 * Describes a matched game: both players' ids, names, heroes, deck sizes, device types and record
 * strings, plus checks on the device type.
 */
package com.lanleria.mcardbase.multi.entity;

public class CheckGameReadyResult extends BaseResult {

	public int PlayersHeroesLevel;
	
	public boolean IsNotFound;
	
	public String Player1Id;
	public String Player2Id;
	
	public String Player1Name;
	public String Player2Name;
	
	public int Player1Hero;
	public int Player2Hero;
	
	public int Player1DeckSize;
	public int Player2DeckSize;
	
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
	 * This field hides the BaseResult IsCancelled of the same name, so code holding a BaseResult
	 * reference reads the other field.
	 */
	public boolean IsCancelled;

	/**
	 * Each check upper-cases the type first, so "and.x" matches, and returns false for null;
	 * Android needs the "AND." prefix including its dot.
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
