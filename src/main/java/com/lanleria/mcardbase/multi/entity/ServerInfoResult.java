/*
 * Responds with the server address to use.
 */
package com.lanleria.mcardbase.multi.entity;

public class ServerInfoResult extends BaseResult {
	
	/**
	 * server address
	 */
	public String ServerAddress;
	
}
