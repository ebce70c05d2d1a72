package com.solralix.x63.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a fixed shell command and returns its output lines, or null when it printed nothing or
 * could not run (used to tell whether the device is rooted).
 */
public class ExecShell {

	public enum SHELL_CMD {
		/**
		 * which prints the path of su when it finds one. No output means no su, and executeCommand
		 * then returns null.
		 */
		check_su_binary(new String[] { "/system/xbin/which", "su" });

		String[] command;

		SHELL_CMD(String[] command) {
			this.command = command;
		}
	}

	public ExecShell() {
	}

	public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
		ArrayList<String> fullResponse = new ArrayList<String>();
		try {
			Process process = Runtime.getRuntime().exec(shellCmd.command);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				fullResponse.add(line);
			}
			// Only standard output is read. Error output is ignored.
			in.close();
			process.destroy();
		} catch (Exception e) {
			return null;
		}
		return fullResponse.isEmpty() ? null : fullResponse;
	}
}
