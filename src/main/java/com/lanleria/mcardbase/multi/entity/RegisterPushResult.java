/*
 * Responds to registering for push and carries only the BaseResult flags.
 */
package com.lanleria.mcardbase.multi.entity;

public class RegisterPushResult extends BaseResult {

	public RegisterPushResult() {
		super();
	}
	
}
