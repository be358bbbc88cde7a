package com.lanleria.mcardbase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in game server (stubs/mpserver) on a free loopback port and points the app at it the way the
 * README says: the JVM's http.proxyHost / http.proxyPort.
 */
public class TestServer implements AutoCloseable {

	private final Process process;
	public final int port;

	public TestServer(String... options) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("python3", "stubs/mpserver/server.py", "--port", "0"));
		cmd.addAll(Arrays.asList(options));
		process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		port = Integer.parseInt(line.replace("listening on ", "").trim());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		process.destroy();
	}
}
