/*
 * Holds the application's version string in a public static field.
 */
package app.version;

public final class BuildInfo {
    public static String version = "2023.12.01";
}
