package app;

import app.protocol.LogSink;

import javax.swing.JOptionPane;
import ui.MainFrame;
import app.dialogs.ErrorDialog;

// Log sink that shows its messages in dialogs
public final class ErrorDialogLogger extends LogSink {

	
	/**
	 * Each dialog is modal and blocks the calling thread until the user dismisses it.
	 */
	@Override
	public final void info(String logSource, String message) {
		// Display info message
		JOptionPane.showMessageDialog(MainFrame.frame, message,
				logSource,
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	@Override
	public final void warning(String logSource, String message) {
		// Display warning message
		JOptionPane.showMessageDialog(
				MainFrame.frame,
				message,
				logSource,
				JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public final void error(String logSource, String message) {
		// If the error message contains a nested exception, show the dialog for it
		if (message.contains("Caused by")) {
			// The offset of 11 skips the nine characters of "Caused by" plus the two that follow
			// it, so "Caused by: X" yields "X"; the last occurrence is the innermost cause.
			String msg = message.substring(message.lastIndexOf("Caused by")+11,message.length());
			
			new ErrorDialog(logSource, msg, message).setVisible(true);
		} else {
			// Otherwise, just tell the user about the error
			JOptionPane.showMessageDialog(
					MainFrame.frame,
					"ERROR: " + message,
					logSource,
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public final void exception(String logSource, Throwable e) {
		// Pass this on to the ErrorDialog
		new ErrorDialog(logSource, e).setVisible(true);
	}
}
