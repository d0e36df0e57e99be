package org.eclipse.jdt.internal.jarinjarloader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;

import org.junit.jupiter.api.Test;

class RsrcHandlerTest {
	@Test
	void rsrcUrlsOpenResourcesOfTheClassLoader() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		RsrcURLStreamHandlerFactory factory = new RsrcURLStreamHandlerFactory(loader);
		URLStreamHandler handler = factory.createURLStreamHandler("rsrc");
		// With a null context the URL uses the handler passed in. resources/hide.png must be on
		// the test classpath.
		try (InputStream in = new URL(null, "rsrc:resources/hide.png", handler).openStream();
				InputStream expected = loader.getResourceAsStream("resources/hide.png")) {
			assertArrayEquals(expected.readAllBytes(), in.readAllBytes());
		}
		// A missing resource shows up as MalformedURLException when the stream is opened.
		assertThrows(MalformedURLException.class, () -> new URL(null, "rsrc:resources/missing.png", handler).openStream());
		// Other protocols get null, which leaves them to the default handlers.
		assertNull(factory.createURLStreamHandler("http"));
	}
}
