/*
 * Runs the system ping binary against one host, waits for it to exit, and turns its exit code and
 * output into three results: reachability, a round-trip time and an error string. Callers set the
 * host, call ping(), then read the getters, and the fields keep their values from one call to the
 * next.
 */
package crop.computer.askey.askeymeshwifi.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingProcess {

	private final static String TAG = "LOG_TAG_" + PingProcess.class.getSimpleName();

	private String hostname;

	private boolean isReachable = false;

	private String errorState = null;

	/**
	 * Stays -1 until a run reports no packet loss.
	 */
	private float pingTime = -1.0f;

	public PingProcess() {
		hostname = "127.0.0.1";
	}

	public PingProcess(String hostname) {
		this.hostname = hostname;
	}

	public void setHost(String hostname) {
		this.hostname = hostname;
	}

	public void ping() throws IOException, InterruptedException {
		ProcessBuilder processBuilder;
		Process process;

		processBuilder = new ProcessBuilder();
		String cmd = "/system/bin/ping";
		String count = "-c 10";
		String timeOut = " -w 5 ";
		// ProcessBuilder passes each element to the binary as one argument, with no shell in
		// between.
		processBuilder.command(cmd, count + timeOut, hostname);
		// Error output is merged into the same stream read below.
		processBuilder.redirectErrorStream(true);
		process = processBuilder.start();
		LOG.e(TAG, "waiting ... ");
		process.waitFor();
		int returnVal;
		returnVal = process.exitValue();

		// The output is read and parsed only on exit code 0; code 1 and every other code only set
		// an error string.
		if (returnVal == 0) {
			final InputStream is = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line;
			StringBuffer buffer = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				LOG.e(TAG, line);
				buffer.append(line);
				buffer.append("\n");
			}
			reader.close();
			LOG.d(TAG, buffer.toString());
			getPingState(buffer.toString());

		} else if (returnVal == 1) {
			errorState = "Error:1";
			LOG.d(TAG, errorState);
		} else {
			errorState = "Error:2";
			LOG.d(TAG, errorState);
		}
	}

	private void getPingState(String message) {
		// leading space keeps e.g. "20% packet loss" out of the no-loss case
		if (message.contains(" 0% packet loss")) {
			int start = message.indexOf("/mdev = ");
			int end = message.indexOf(" ms", start);
			// Example: for "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms", start points at "/mdev =
			// ", start + 8 skips those eight characters, and end is the next " ms", giving
			// "1.2/3.4/5.6/0.7". The first slash field, 1.2 (the minimum), becomes pingTime.
			this.pingTime = Float.valueOf(message.substring(start + 8, end).split("/")[0]);
			this.isReachable = true;
			this.errorState = null;
			LOG.e(TAG, "isReachable = " + isReachable);
		} else if (message.contains("100% packet loss"))
			this.errorState = "100% packet loss";
		else if (message.contains("% packet loss"))
			this.errorState = "partial packet loss";
		else if (message.contains("unknown host"))
			this.errorState = "unknown host";
		else
			this.errorState = "unknown error in getPingStats";
	}

	public float getPingTime() {
		return pingTime;
	}

	public boolean isReachable() {
		return isReachable;
	}

	public String getErrorState() {
		return errorState;
	}
}
