/*
 * Holds the exit code plus the standard and error output text of one shell run.
 */
package com.tencent.qqgamemi.root;

public class CommandResult {
	public int exitCode;
	public String output;
	public String errorOutput;

	public CommandResult(int exitCode, String output, String errorOutput) {
		this.exitCode = exitCode;
		this.output = output;
		this.errorOutput = errorOutput;
	}
}
