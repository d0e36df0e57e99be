package app.protocol;

/**
 * Defines a sink for PacketReader output.
 */
public class LogSink {
	/**
	 * Prints information messages.
	 * @param sender The sender of the message.
	 * @param message The message.
	 */
	public void info(String sender, String message) {

	}
	
	/**
	 * Prints warning messages.
	 * @param sender The sender of the message.
	 * @param message The message.
	 */
	public void warning(String sender, String message) {

	}

	/**
	 * Prints short error messages.
	 * @param sender The sender of the message.
	 * @param message The message.
	 */
	public void error(String sender, String message) {

	}
	
	/**
	 * Prints entire stack traces
	 * @param sender The sender of the message.
	 * @param e The throwable containing a stack trace.
	 */
	public void exception(String sender, Throwable e) {

	}
	
}
