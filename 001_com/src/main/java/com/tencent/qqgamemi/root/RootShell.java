/*
 * Runs command lines in an "su" or "sh" process and packs the outcome into a CommandResult.
 * runCommand wraps a single line for runCommands, which feeds the lines to the shell's stdin and
 * ends with "exit". It reads stdout on the calling thread while a drain thread reads stderr, then
 * waits for the exit code. Streams are closed and the process is destroyed in finally on every
 * path.
 */
package com.tencent.qqgamemi.root;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootShell {

	public static CommandResult runCommand(String command, boolean root) {
		return runCommands(new String[] { command }, root, true);
	}

	public static CommandResult runCommands(String[] commands, boolean root,
			boolean needResult) {

		// Null or empty input never starts a process and yields exit code -1 with both outputs
		// null.
		if (commands == null || commands.length == 0) {
			return new CommandResult(-1, null, null);
		}

		int retcode = -1;
		Process process = null;
		DataOutputStream dataoutputstream = null;
		StringBuilder stringbuffer = null;
		StringBuilder errorBuffer = null;
		BufferedReader bufferedreader = null;
		BufferedReader errorReader = null;

		try {
			process = Runtime.getRuntime().exec(root ? "su" : "sh");
			dataoutputstream = new DataOutputStream(process.getOutputStream());
			int cmdSize = commands.length;
			for (int i = 0; i < cmdSize; i++) {
				String command = commands[i];
				if (command != null) {
					dataoutputstream.write(command.getBytes());
					dataoutputstream.writeBytes("\n");
					dataoutputstream.flush();
				}
			}
			// Sending exit lets the shell end after the commands, so the stdout loop below reaches
			// end of stream and waitFor can return.
			dataoutputstream.writeBytes("exit\n");
			dataoutputstream.flush();
			stringbuffer = new StringBuilder();
			errorBuffer = new StringBuilder();

			bufferedreader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			errorReader = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			// stderr is read on its own thread so a full error pipe cannot stall the shell while
			// stdout is read here.
			Thread errThread = drain(errorReader, errorBuffer);
			String tmp = null;
			do {
				tmp = bufferedreader.readLine();
				if (tmp != null) {
					// Lines are joined without separators, so output lines "a" and "b" become
					// "ab".
					stringbuffer.append(tmp);
				} else {
					break;
				}
			} while (true);
			errThread.join();
			// retcode stays -1 if exec, a write or a read throws first.
			retcode = process.waitFor();
			// With needResult false the exit code is still returned, but both output strings
			// become null.
			if (!needResult) {
				stringbuffer = null;
				errorBuffer = null;
			}
		} catch (IOException ee) {
			ee.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try {
				if (dataoutputstream != null) {
					dataoutputstream.close();
				}
				if (bufferedreader != null) {
					bufferedreader.close();
				}
				if (errorReader != null) {
					errorReader.close();
				}
			} catch (IOException ee) {
				ee.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}

		return new CommandResult(retcode, stringbuffer == null ? null
				: stringbuffer.toString(), errorBuffer == null ? null
				: errorBuffer.toString());
	}

	/**
	 * Starts a thread that appends each line from reader to out until end of stream; callers join
	 * it before reading out.
	 */
	private static Thread drain(final BufferedReader reader,
			final StringBuilder out) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						out.append(line);
					}
				} catch (IOException ee) {
					ee.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}
}
