package org.eclipse.jdt.internal.jarinjarloader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * Connection for rsrc: URLs. The decoded path part of the URL is looked up
 * as a resource of the given class loader.
 */
public final class RsrcURLConnection extends URLConnection {
	private ClassLoader classLoader;
	
	public RsrcURLConnection(URL aUrl, ClassLoader aClassLoader) {
		super(aUrl);
		classLoader = aClassLoader;
	}

	/*
	 * Nothing to connect; the stream is opened in getInputStream().
	 */
	public final void connect() {
		// Does nothing. The resource is looked up on each getInputStream() call.
		;
	}
	
	public final InputStream getInputStream() throws UnsupportedEncodingException, MalformedURLException {
		// The URL's file part is percent-decoded as UTF-8 before being used as a resource name.
		String path = URLDecoder.decode(url.getFile(), "UTF-8");
		// Each call opens a new stream, and closing it is up to the caller.
		InputStream stream = classLoader.getResourceAsStream(path);
		// A missing resource is reported as MalformedURLException, not as a null stream.
		if ( stream == null ) {
			throw new MalformedURLException(new StringBuffer("Could not open InputStream for URL '").append(url).append("'").toString());
		}
		return stream;
	}
}
