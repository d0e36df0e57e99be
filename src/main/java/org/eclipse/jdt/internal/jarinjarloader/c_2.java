package org.eclipse.jdt.internal.jarinjarloader;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Hands out b_2 stream handlers for the rsrc protocol.
 */
public final class c_2 implements URLStreamHandlerFactory {
	private ClassLoader a;

	public c_2(ClassLoader aClassLoader) {
		a = aClassLoader;
	}
	
	public final URLStreamHandler createURLStreamHandler(String protocol) {
		// Any other protocol gives null, which leaves that protocol to the default handlers.
		if ( "rsrc".equals(protocol)) {
			return new b_2(a);
		}
		return null;
	}
}
