/*
 * Supplies handlers that carry one class loader for the rsrc protocol; any other protocol gets
 * null, which leaves the JVM to use its default handler.
 */
package org.eclipse.jdt.internal.jarinjarloader;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Hands out RsrcURLStreamHandlers for the rsrc protocol.
 */
public final class RsrcURLStreamHandlerFactory implements URLStreamHandlerFactory {
	private ClassLoader classLoader;

	public RsrcURLStreamHandlerFactory(ClassLoader aClassLoader) {
		classLoader = aClassLoader;
	}
	
	public final URLStreamHandler createURLStreamHandler(String protocol) {
		if ( "rsrc".equals(protocol)) {
			return new RsrcURLStreamHandler(classLoader);
		}
		return null;
	}
}
