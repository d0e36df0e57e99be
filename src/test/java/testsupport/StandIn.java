package testsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the server stand-in from stubs/ in its own process, as a user starts it, and keeps the
 * lines it prints.
 */
public final class StandIn {
	private final Process process;
	private final List<String> lines = new ArrayList<String>();

	public StandIn(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		command.add("server.ServerStandIn");
		for (String arg : args) {
			command.add(arg);
		}
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					synchronized (lines) {
						lines.add(line);
					}
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		awaitLine("Server stand-in");
	}

	/** Waits up to 20 seconds for a printed line that starts with the prefix. */
	public String awaitLine(String prefix) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			synchronized (lines) {
				for (String line : lines) {
					if (line.startsWith(prefix)) {
						return line;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("The stand-in printed no line starting with " + prefix + ": " + lines());
	}

	/** The requests the stand-in has answered so far, one printed line each. */
	public List<String> lines() {
		synchronized (lines) {
			return new ArrayList<String>(lines.subList(1, lines.size()));
		}
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
