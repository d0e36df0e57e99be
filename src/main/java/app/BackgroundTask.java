package app;

import exceptions.ByteManipulationException;
import exceptions.SurfacepropException;
import main.AppGlobals;

import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

// A convenience class for running backend tasks in the background with a progress bar
public abstract class BackgroundTask extends SwingWorker<Object,Void> {
	// GUI
	private ProgressDialog progressDialog;
	/**
	 * The title and text are kept until doInBackground creates the dialog.
	 */
	private String title;
	private String message;
	
	/**
	 * Create a new background task. The Dialog will show the title and the message as text.
	 * @param title The task's title.
	 * @param message The task's description.
	 */
	public BackgroundTask(String title, String message) {
		this.title = title;
		this.message = message;
	}
	
	
	// The task to be executed in the background
	protected abstract Object runTask() throws ByteManipulationException, SurfacepropException, IOException;
	// Abstract method to be executed after the task has completed
	protected abstract void onResult(Object returnVal);
	
	
	// Wrapper for above abstract method
	@Override
	protected Object doInBackground() throws ByteManipulationException, SurfacepropException, IOException {
		// Open the dialog on the event thread; it runs there before done() does
		SwingUtilities.invokeLater(() -> progressDialog = new ProgressDialog(title,message));
		
		// Run the task
		return runTask();
	}
	
	// Wrapper for onResult. Logs errors if the backend physically crashed, using the LogSink.
	@Override
    protected void done() {
		// Closing comes first so that the frame is re-enabled even when get() throws; task
		// failures arrive here wrapped in an ExecutionException.
		try {
			// Close dialog
			progressDialog.close();
			
			// Get result and pass it on
			onResult(get());
		} catch (Exception e) {
			AppGlobals.logger.exception("Unexpected threaded task error", new Exception("Unable to complete threaded task.",e));
		}
	}
}
