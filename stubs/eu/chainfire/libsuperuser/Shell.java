/*
 * Stand-in for libsuperuser's Shell (eu.chainfire:libsuperuser, which no registry serves):
 * only SU.available(), which MainService calls to learn whether it has root.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Shell {

	public static class SU {

		/**
		 * Starts su, asks id, and answers whether the shell ran as uid 0. False when su can't be
		 * started.
		 */
		public static boolean available() {
			try {
				Process process = Runtime.getRuntime().exec("su");
				OutputStream in = process.getOutputStream();
				in.write("id\nexit\n".getBytes("ASCII"));
				in.flush();
				BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
				boolean root = false;
				for (String line; (line = out.readLine()) != null;) {
					if (line.contains("uid=0")) root = true;
				}
				process.waitFor();
				return root;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
