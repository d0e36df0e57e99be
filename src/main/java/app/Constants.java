/*
 * Holds one fixed byte sequence as a public static constant.
 */
package app;

// Hard-coded program constants
public final class Constants {
	/**
	 * Bytes use the platform default charset, so they depend on the host.
	 */
	public static final byte[] banner = 
			"protected_by_Sam_Ryder_visit_samryder.example".getBytes();
}
