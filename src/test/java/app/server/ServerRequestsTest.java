package app.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import testsupport.Gui;
import testsupport.StandIn;

class ServerRequestsTest {
	@Test
	void anOutdatedClientIsToldSo() throws Exception {
		Gui.frame();
		// The server is given a version later than the client's, so it answers the bug report as
		// outdated.
		StandIn server = new StandIn("49049", "2099.01.01");
		try {
			new BugReport("trace", "info", "contact").send();
			assertTrue(server.awaitLine("UNREADABLE").contains("Outdated Version"));
			Gui.close(Gui.awaitDialog("Server Response error", "PacketReaderException: Outdated Version"));
		} finally {
			server.stop();
		}
	}
}
