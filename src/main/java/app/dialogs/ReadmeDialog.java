/*
 * Shows a fixed-size modal window with the text from ReadmeText.readmeText() in a read-only,
 * word-wrapped scrolling area, and an OK button that hides it.
 */
package app.dialogs;

import ui.MainFrame;

import app.protection.ReadmeText;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ReadmeDialog extends JDialog {

	public ReadmeDialog() {

		getContentPane().setLayout(null);

		final ReadmeDialog dialog = this;
		
		dialog.setSize(836, 691);
		dialog.setResizable(false);
		dialog.setLocationRelativeTo(MainFrame.frame);
		dialog.setModal(true);
		dialog.setTitle("Readme");
		
		JTextArea readmeArea = new JTextArea();
		readmeArea.setLineWrap(true);
		readmeArea.setWrapStyleWord(true);
		readmeArea.setEditable(false);
		JScrollPane readmeScroll = new JScrollPane(readmeArea);
		readmeScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		readmeScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		readmeScroll.setBounds(10, 11, 800, 600);
		dialog.getContentPane().add(readmeScroll);
		
		readmeArea.setText(ReadmeText.readmeText());
		// Resetting the caret after setText keeps the view at the start of the readme rather than
		// at its end.
		readmeArea.setCaretPosition(0);

		JButton okButton = new JButton("OK");
		okButton.setBounds(355, 622, 89, 23);
		dialog.getContentPane().add(okButton);

		okButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				// Hiding the dialog ends the modal wait of the caller that showed it.
				dialog.setVisible(false);
			}
		});

	}

}
