/*
 * Error value carrying a numeric code, a name and an optional human-readable text that can be set
 * later.
 */
package com.tencent.qqgamemi.pbware.base;

public class BaseError {
	protected int code;
	protected String name;
	protected String humanText;
	
	public BaseError(int code, String name) {
		this(code, name, null);
	}
	
	public BaseError(int code, String name, String humanText) {
		this.code = code;
		this.name = name;
		this.humanText = humanText;
	}
	
	public void setHumanText(String text) {
		this.humanText = text;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public String getCodeHexString() {
		// Hex form of the code, for example 255 gives "ff"; negative codes give their
		// two's-complement digits.
		return Integer.toHexString(this.code);
	}
	
	public String getName() {
		return name;
	}
	
	public String getHumanText() {
		return this.humanText;
	}
	
	@Override
	public String toString() {
		return "[Error: " + name + ", " + code + "]";
	}
}
