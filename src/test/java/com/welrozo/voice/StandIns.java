/*
 * Each starter first probes its port and launches a process only when nothing answers, then polls
 * until the port accepts connections, so calls from later test classes cost one connect each.
 * Every process launched is kept in started and ended by a single shutdown hook. The methods are
 * synchronized, so two callers in one JVM never both find a port closed and both start a server.
 */
package com.welrozo.voice;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-ins of stubs/ once per test JVM (unless they already run, e.g. from the start
 * command): the news server (HTTP, reached through -Dhttp.proxyHost/-Dhttp.proxyPort), and for the
 * push tests mosquitto plus the UDP push redirect stand-in.
 */
public class StandIns {
	/**
	 * Can be changed with -Dnews.port; the broker and redirect ports are fixed.
	 */
	public static final int NEWS_PORT = Integer.getInteger("news.port", 18080);
	public static final int BROKER_PORT = 18830;
	public static final int REDIRECT_PORT = 12121;
	private static final File DIR = new File(System.getProperty("project.dir", "."));
	private static final List<Process> started = new ArrayList<Process>();

	public static synchronized void news() {
		if (!listening(NEWS_PORT))
			start("python3", "stubs/news_server.py", String.valueOf(NEWS_PORT));
		waitFor(NEWS_PORT);
	}

	public static synchronized void push() {
		news();
		if (!listening(BROKER_PORT))
			start("mosquitto", "-p", String.valueOf(BROKER_PORT));
		waitFor(BROKER_PORT);
		// The redirect uses UDP, which a TCP connect cannot detect, so redirectStarted records
		// whether this JVM started it, and a 500 ms sleep takes the place of a port wait.
		if (started.isEmpty() || !redirectStarted) {
			start("python3", "stubs/push_redirect.py", String.valueOf(REDIRECT_PORT), String.valueOf(BROKER_PORT));
			redirectStarted = true;
			sleep(500);
		}
	}
	private static boolean redirectStarted;

	private static void start(String... cmd) {
		try {
			Process p = new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true)
					.redirectOutput(new File(System.getProperty("java.io.tmpdir"), new File(cmd[cmd[0].equals("python3") ? 1 : 0]).getName() + ".log")).start();
			started.add(p);
			// The hook is added once, with the first process, and destroys every process in
			// started, waiting for each to exit.
			if (started.size() == 1)
				Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(process -> {
					process.destroy();
					try {
						process.waitFor();
					} catch (InterruptedException e) {
					}
				})));
		} catch (Exception e) {
			throw new IllegalStateException("cannot start " + String.join(" ", cmd), e);
		}
	}

	private static boolean listening(int port) {
		// A TCP connect to localhost shows whether something listens; any failure counts as not
		// listening.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void waitFor(int port) {
		// Up to 100 tries 100 ms apart, about 10 seconds, then one last check before giving up.
		for (int i = 0; i < 100 && !listening(port); i++)
			sleep(100);
		if (!listening(port))
			throw new IllegalStateException("nothing listens on " + port);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
