package org.eclipse.jdt.internal.jarinjarloader;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler for the rsrc protocol: each URL opens as an RsrcURLConnection on the class loader
 * it was given.
 */
public final class RsrcURLStreamHandler extends URLStreamHandler {
	private ClassLoader classLoader;

	public RsrcURLStreamHandler(ClassLoader aClassLoader) {
		classLoader = aClassLoader;
	}

	/**
	 * No lookup happens here; the resource is looked up only when the input stream is asked for.
	 */
	protected final URLConnection openConnection(URL aUrl) {
		return new RsrcURLConnection(aUrl, classLoader);
	}
}
