package app.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import main.AppGlobals;
import testsupport.Gui;
import testsupport.WithStandIn;

class DialogsTest extends WithStandIn {
	@Test
	void anErrorWithCausesIsShownOnItsInnermostAndCanBeReported() throws Exception {
		// Logged later on the event thread, so the modal error dialog does not block this thread.
		SwingUtilities.invokeLater(() -> AppGlobals.logger.error("Load error",
				"Unable to read bsp" + "\nCaused by: BspException: bad lump".repeat(12) + "\nCaused by: IOException: disk gone"));
		// Twelve causes come before the last one. The dialog shows only the innermost, and the
		// full text is long enough to scroll.
		JDialog error = Gui.awaitDialog("Error", "IOException: disk gone");
		assertFalse(Gui.text(error).contains("bad lump"));
		// Details longer than their pane scroll.
		Gui.click(error, "Show Details");
		JViewport details = (JViewport) Gui.find(error, JTextArea.class, area -> area.getText().contains("bad lump")).getParent();
		Gui.await(() -> details.getViewSize().height > details.getExtentSize().height, "details that scroll");

		Gui.click(error, "Report Error");
		JDialog form = Gui.awaitDialog("Bug report", "Please check first");
		Gui.click(form, "OK");
		// The empty fields stop the report before anything reaches the server.
		Gui.close(Gui.awaitDialog("Bug report", "Some fields are empty."));
		assertTrue(server.lines().isEmpty());

		Gui.onEdt(() -> {
			Gui.all(form, JTextArea.class).get(0).setText("Happened on load.");
			Gui.all(form, JTextField.class).get(0).setText("me@example.org");
		});
		Gui.click(form, "OK");
		// 13 is the length of the "ERROR_REPORT " prefix, so the rest of the line is the JSON
		// report.
		JSONObject report = new JSONObject(server.awaitLine("ERROR_REPORT ").substring(13));
		assertEquals("Happened on load.", report.getString("BUG_ADDITIONAL_INFO"));
		assertEquals("me@example.org", report.getString("BUG_CONTACT"));
		assertTrue(report.getString("BUG_STACKTRACE").contains("IOException: disk gone"));
		Gui.close(Gui.awaitDialog("Bug report", "Thanks for your help."));
		Gui.close(error);
	}

	@Test
	void helpShowsItsErrorTextWhenTheGifCannotBeFetched() throws Exception {
		// A file URL that does not exist makes the gif fetch fail without any network access.
		SwingUtilities.invokeLater(() -> new HelpDialog("Help", "A short guide.", "file:/nonexistent/help.gif").setVisible(true));
		assertTrue(Gui.close(Gui.awaitDialog("Help", "Unable to fetch gif")).contains("A short guide."));
	}
}
