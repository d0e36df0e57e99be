/*
 * Holds shared static state: a log sink and the user's home directory.
 */
package main;

import app.ErrorDialogLogger;

import app.protocol.LogSink;

public final class AppGlobals {
    public static final LogSink logger = new ErrorDialogLogger();
    
    public static String userHome = System.getProperty("user.home");
}
