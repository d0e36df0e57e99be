package org.eclipse.jdt.internal.jarinjarloader;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler for the rsrc protocol: each URL opens as an a_2 connection on the class loader
 * it was given.
 */
public final class b_2 extends URLStreamHandler {
	private ClassLoader a;

	public b_2(ClassLoader aClassLoader) {
		a = aClassLoader;
	}

	protected final URLConnection openConnection(URL aUrl) {
		return new a_2(aUrl, a);
	}
}
