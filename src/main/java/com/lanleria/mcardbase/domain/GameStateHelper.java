/*
 * Exposes save and load over an Android Bundle; neither method reads or writes anything.
 */
package com.lanleria.mcardbase.domain;

import android.os.Bundle;

public class GameStateHelper 
{
	public void save(Bundle bundle)
	{
		
	}
	
	public void load(Bundle bundle)
	{
		
	}
}
