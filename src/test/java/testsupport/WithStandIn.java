package testsupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Runs the server stand-in on its default port around the tests of a class. */
public abstract class WithStandIn {
	protected static StandIn server;

	@BeforeAll
	static void startStandIn() throws Exception {
		Gui.frame();
		server = new StandIn();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		server.stop();
	}
}
