package app.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import app.protection.ReadmeText;
import testsupport.Gui;
import testsupport.WithStandIn;

class AboutPanelTest extends WithStandIn {
	@Test
	void showsTheReadmeAndSendsFeedback() throws Exception {
		// A one-element array lets the lambda hand the panel out of the event thread.
		AboutPanel[] created = new AboutPanel[1];
		// Swing components are built on the event dispatch thread.
		Gui.onEdt(() -> created[0] = new AboutPanel());
		AboutPanel panel = created[0];

		Gui.click(panel.root, "Readme");
		assertTrue(Gui.close(Gui.awaitDialog("Readme", "BSP PROTECTION README")).contains(ReadmeText.readmeText()));

		Gui.click(panel.root, "Give Feedback");
		JDialog form = Gui.awaitDialog("Give Feedback", "Rate, review");
		Gui.click(form, "Send");
		// An incomplete form is refused, and nothing may reach the server.
		Gui.close(Gui.awaitDialog("Review", "Some fields are empty."));
		assertTrue(server.lines().isEmpty());

		Gui.onEdt(() -> {
			// The first text field is the name and the second is the role, matching REVIEW_NAME
			// and REVIEW_ROLE below.
			List<JTextField> fields = Gui.all(form, JTextField.class);
			fields.get(0).setText("Alias");
			fields.get(1).setText("mapper");
			Gui.all(form, JTextArea.class).get(0).setText("Works well.");
			Gui.all(form, JSlider.class).get(0).setValue(4);
		});
		Gui.click(form, "Send");
		// substring(7) skips the 7 characters of "REVIEW " and leaves the JSON.
		JSONObject review = new JSONObject(server.awaitLine("REVIEW ").substring(7));
		assertEquals("Alias", review.getString("REVIEW_NAME"));
		assertEquals("mapper", review.getString("REVIEW_ROLE"));
		assertEquals(4, review.getInt("REVIEW_RATING"));
		assertEquals("Works well.", review.getString("REVIEW_TEXT"));
		Gui.close(Gui.awaitDialog("Review", "Thank you for your review!"));
	}
}
