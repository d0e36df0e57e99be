package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import ui.MainFrame;

/**
 * Drives Swing as a user would: clicks that may open modal dialogs go through the event queue,
 * and the dialogs that open are read and closed here.
 */
public final class Gui {
	/** The program's frame, which dialogs and background tasks parent on. */
	public static void frame() throws Exception {
		onEdt(() -> {
			// Created only once, so every test that calls frame shares the same frame.
			if (MainFrame.frame == null) {
				MainFrame.frame = new JFrame();
			}
		});
	}

	public static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** Clicks the button later on the event thread, so that a modal dialog it opens blocks nothing here. */
	public static void click(Container root, String text) throws Exception {
		click(root, text, 0);
	}

	/** Clicks the n-th button (from 0) that shows the text. */
	public static void click(Container root, String text, int n) throws Exception {
		// get throws when fewer than n + 1 buttons show the text.
		AbstractButton button = all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).skip(n).findFirst().get();
		SwingUtilities.invokeLater(button::doClick);
		// Waits until the event thread has run the click. A modal dialog it opens keeps events
		// flowing, so this returns while the dialog is up.
		onEdt(() -> {});
	}

	public static <T extends Component> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
		List<T> found = all(root, type);
		for (T component : found) {
			if (test.test(component)) {
				return component;
			}
		}
		throw new AssertionError("No such " + type.getSimpleName());
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first: a child comes before its own descendants, so get(0) is the first in that
		// order.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** All text a window shows: labels, text components and option pane messages. */
	public static String text(Container root) {
		StringBuilder text = new StringBuilder();
		for (Component component : all(root, Component.class)) {
			if (component instanceof JLabel) text.append(((JLabel) component).getText()).append('\n');
			if (component instanceof JTextComponent) text.append(((JTextComponent) component).getText()).append('\n');
			// The message object is added too, so its text may appear twice when the pane also
			// shows it as a label.
			if (component instanceof JOptionPane) text.append(((JOptionPane) component).getMessage()).append('\n');
		}
		return text.toString();
	}

	/** Waits up to 20 seconds for a visible dialog with this title that shows the text. */
	public static JDialog awaitDialog(String title, String shows) throws Exception {
		// 200 rounds of 100 ms make the 20 seconds.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// getWindows also returns hidden and closed windows, so isShowing keeps only open
				// dialogs.
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())
						&& text((JDialog) window).contains(shows)) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog \"" + title + "\" showing " + shows);
	}

	/** Reads the dialog's text and closes it. */
	public static String close(JDialog dialog) throws Exception {
		String text = text(dialog);
		onEdt(() -> {
			dialog.setVisible(false);
			dialog.dispose();
		});
		// Lets the code that opened a modal dialog run on once it returns.
		onEdt(() -> {});
		return text;
	}

	/** Answers the next file chooser with the file. */
	public static void choose(File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// The chooser is found by what the dialog contains, not by its title.
				if (window instanceof JDialog && window.isShowing() && !all((JDialog) window, JFileChooser.class).isEmpty()) {
					JFileChooser chooser = all((JDialog) window, JFileChooser.class).get(0);
					onEdt(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					// Lets the code that opened the chooser go on with the chosen file before this
					// returns.
					onEdt(() -> {});
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No file chooser opened");
	}

	/** Waits up to 20 seconds for the condition. */
	public static void await(java.util.function.BooleanSupplier condition, String what) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// Tested once more after the loop, so a condition met during the last sleep still passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("Timed out waiting for " + what);
		}
	}
}
