package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import main.MainClient;
import testsupport.Gui;
import testsupport.StandIn;

class MainClientTest {
	@Test
	void startsWithItsThreeTabsAndChecksTheVersion() throws Exception {
		StandIn server = new StandIn();
		try {
			MainClient.main(new String[0]);
			assertEquals("VERSION_CHECK {\"VERSION\":\"2023.12.01\"}", server.awaitLine("VERSION_CHECK"));
			Gui.await(() -> MainFrame.frame != null && MainFrame.frame.isShowing(), "the main window");
			JTabbedPane tabs = Gui.find(MainFrame.frame.getContentPane(), JTabbedPane.class, t -> true);
			assertEquals(3, tabs.getTabCount());
			assertEquals("BSP Protection", tabs.getTitleAt(0));
			assertEquals("Fingerprint Validator", tabs.getTitleAt(1));
			assertEquals("About", tabs.getTitleAt(2));
			// The answer shows nothing: no dialog opens once the progress dialog is gone.
			Thread.sleep(1000);
			Gui.onEdt(() -> {});
			for (Window window : Window.getWindows()) {
				assertTrue(window == MainFrame.frame || !window.isShowing(), "A dialog opened");
			}
		} finally {
			server.stop();
		}
	}

	@Test
	void startsWhereTheWindowsLookAndFeelIsMissing() throws Exception {
		StandIn server = new StandIn();
		// Without the test classes the look and feel from stubs/ is missing, as off Windows.
		String classPath = Arrays.stream(System.getProperty("surefire.test.class.path").split(File.pathSeparator))
				.filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
		Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dserver.host=" + System.getProperty("server.host"), "-cp", classPath, "main.MainClient").start();
		try {
			server.awaitLine("VERSION_CHECK");
		} finally {
			client.destroy();
			server.stop();
		}
	}
}
