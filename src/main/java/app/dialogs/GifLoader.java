/*
 * Loads an image from a URL on a SwingWorker background thread into the given label and stores the
 * icon in HelpDialog's shared cache. When no usable image results, it shows an error icon and a
 * message instead.
 */
package app.dialogs;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public final class GifLoader extends SwingWorker {

	private JLabel label;
	private String imageUrl;
	
	public GifLoader(JLabel label, String imageUrl) {
		this.label = label;
		this.imageUrl = imageUrl;
	}

	private Void loadImage() {

		// The label is only touched on the event thread.
		SwingUtilities.invokeLater(() -> label.setText("Loading gif..."));

		try {
			URL imageURL = new URL(imageUrl);
			ImageIcon icon = new ImageIcon(imageURL);
			SwingUtilities.invokeLater(() -> {
				label.setIcon(icon);
				label.setText("");
			});
			
			HelpDialog.iconCache.put(imageUrl, icon);
		} catch (MalformedURLException e) {

		}

		// This is queued after the icon update, so on the event thread the check runs once any
		// loaded icon is set; a height of zero or less means nothing usable loaded.
		SwingUtilities.invokeLater(() -> {
			if(label.getIcon() == null || label.getIcon().getIconHeight() <= 0) {
				label.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
				label.setText("Unable to fetch gif. Make sure you have internet connection");
			}
		});
		
		return null;
	}

	@Override
	protected final Object doInBackground() {
		return loadImage();
	}

}
