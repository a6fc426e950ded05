/*
 * An error value that pairs a numeric code with a short name and a readable message; toString
 * shows only the name and the code.
 */
package com.tencent.qqgamemi.mgc.error;

public class MgcError
{
	protected int code;
	protected String name;
	protected String message;
	
	public MgcError(int c, String n, String m)
	{
		code = c;
		name = n;
		message = m;
	}
	
	@Override
	public String toString()
	{
		return "[Error: " + this.name + ", " + this.code + "]";
	}
}
