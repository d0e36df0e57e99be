package app;

import ui.MainFrame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

// The ProgressDialog displays a non-modal, indeterminate progress bar while the user waits for the backend to finish up
final class ProgressDialog {
	private JDialog dialog;
	
	// Display the dialog
	public ProgressDialog(String title, String message) {
		// Message in a JOptionPane
		JOptionPane optionPane = new JOptionPane();
        optionPane.setOptions(new Object[] {});
        optionPane.setMessage(message);
        
        // Progress bar
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        optionPane.add(progressBar);
        
        // Show dialog
        dialog = optionPane.createDialog(MainFrame.frame,title);
        // The user cannot close this dialog; only close() removes it, so every opened dialog must
        // be closed or the main frame stays disabled.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // It is non-modal so that the constructor returns and the caller can go on with the work
        // while the bar is shown.
        dialog.setModal(false);
        dialog.setVisible(true);
        
        // Freeze user input
        MainFrame.frame.setEnabled(false);
	}
	
	// Close the dialog after the backend finished its task
	public final void close() {
		// The main frame is re-enabled only after the dialog is gone, so input cannot reach it
		// while the dialog is still visible.
		dialog.setVisible(false);
		dialog.dispose();
		
		// Allow user input again
		MainFrame.frame.setEnabled(true);
	}
}
