/*
 * Holds the outcome flags and error details shared by the response types that extend it.
 */
package com.lanleria.mcardbase.multi.entity;

public class BaseResult{
	public boolean IsOk;
	public boolean HasError;
	public String ErrorCode;
	public String ErrorMessage;
	public boolean IsCancelled;
}
