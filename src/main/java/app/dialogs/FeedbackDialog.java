/*
 * Shows a modal feedback form with name and role fields, a 0 to 5 rating slider and a message
 * area; its send button checks the input and submits it as a ReviewSubmission tagged with toolId.
 * configureWindow sizes the window, then createComponents builds every control at absolute
 * positions before addListeners wires them up. A change listener copies the slider value into a
 * large label, and a key listener trims the message and updates its counter. The dialog closes
 * only after a successful send; failed checks and send errors are logged and leave it open for
 * correction.
 */
package app.dialogs;

import ui.MainFrame;

import app.server.ReviewSubmission;

import main.AppGlobals;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class FeedbackDialog extends JDialog {

	/**
	 * One limit shared by the name and role fields, checked only on send.
	 */
	private int maxNameLength = 35;
	/**
	 * Message limit, enforced both while typing and again on send.
	 */
	private int maxMessageLength = 250;

	private JButton cancelButton;
	private JButton sendButton;
	private JTextArea messageArea;
	private JSlider ratingSlider;
	private JLabel ratingLabel;
	private JLabel counterLabel;
	private JTextField nameField;
	private JTextField roleField;
	
	private String toolId;
	
	public FeedbackDialog() {
		toolId = "";
		configureWindow();
	}
	
	public FeedbackDialog(String toolId) {
		this.toolId = toolId;
		configureWindow();
	}
	
	private void configureWindow() {
		
		this.getContentPane().setLayout(null);
		
		this.setSize(435, 526);
		this.setResizable(false);
		this.setLocationRelativeTo(MainFrame.frame);
		this.setModal(true);
		this.setTitle("Give Feedback");
		
		createComponents();
		addListeners();
		
	}

	private void createComponents() {
		JLabel topLbl = new JLabel("Rate, review or give feedback. Your input is important and can change this tool.");
		topLbl.setBounds(10, 11, 400, 14);
		this.getContentPane().add(topLbl);

		JLabel nameLabel = new JLabel("Name (can be alias):");
		nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		nameLabel.setBounds(20, 36, 165, 20);
		this.getContentPane().add(nameLabel);

		JLabel roleLabel = new JLabel("Role (mapper, server owner, etc):");
		roleLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		roleLabel.setBounds(20, 67, 165, 20);
		this.getContentPane().add(roleLabel);

		nameField = new JTextField();
		nameField.setBounds(195, 36, 215, 20);
		this.getContentPane().add(nameField);
		nameField.setColumns(10);

		roleField = new JTextField();
		roleField.setColumns(10);
		roleField.setBounds(195, 67, 215, 20);
		this.getContentPane().add(roleField);

		cancelButton = new JButton("Cancel");
		cancelButton.setBounds(321, 457, 89, 23);
		this.getContentPane().add(cancelButton);

		sendButton = new JButton("Send");
		sendButton.setBounds(222, 457, 89, 23);
		this.getContentPane().add(sendButton);

		messageArea = new JTextArea();
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		
		JScrollPane messageScroll = new JScrollPane(messageArea);
		messageScroll.setBounds(10, 218, 400, 200);
		messageScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		messageScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.getContentPane().add(messageScroll);

		ratingSlider = new JSlider();
		ratingSlider.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		// JSlider's default minimum of 0 is kept, so ratings run from 0 to 5, starting at 5 to
		// match the label's initial "5 / 5".
		ratingSlider.setMaximum(5);
		ratingSlider.setValue(5);
		ratingSlider.setSnapToTicks(true);
		ratingSlider.setPaintTicks(true);
		ratingSlider.setBounds(10, 116, 400, 40);
		this.getContentPane().add(ratingSlider);

		ratingLabel = new JLabel("5 / 5");
		ratingLabel.setFont(new Font("Tahoma", Font.BOLD, 30));
		ratingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ratingLabel.setBounds(150, 167, 100, 40);
		this.getContentPane().add(ratingLabel);

		counterLabel = new JLabel("0 / " + maxMessageLength);
		counterLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		counterLabel.setBounds(321, 429, 88, 14);
		this.getContentPane().add(counterLabel);
		
	}
	
	private void addListeners() {
		
		ratingSlider.addChangeListener(new ChangeListener() {
			@Override
			public final void stateChanged(ChangeEvent e) {
				// Keeps the large label in step with the slider; for example, dragging to 3 shows
				// "3 / 5".
				ratingLabel.setText(ratingSlider.getValue() + " / 5");
			}
		});

		messageArea.addKeyListener(new KeyListener() {

			@Override
			public final void keyTyped(KeyEvent e) {

				// If the message is already over the limit when a key is typed, that key is
				// dropped and the text is cut to its first maxMessageLength characters.
				if (messageArea.getText().length() > maxMessageLength) {
					e.consume();
					messageArea.setText(messageArea.getText().substring(0, maxMessageLength));
				}

				// Counted once the typed character is in.
				SwingUtilities.invokeLater(() -> counterLabel.setText(messageArea.getText().length() + " / " + maxMessageLength));

			}

			@Override
			public final void keyPressed(KeyEvent e) {

			}

			@Override
			public final void keyReleased(KeyEvent e) {

			}

		});

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		sendButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {

				try {

					int rating = ratingSlider.getValue();
					String message = messageArea.getText();
					String name = nameField.getText();
					String role = roleField.getText();

					// All three text fields are required; a message over the limit, such as pasted
					// text keyTyped has not cut yet, is not sent.
					if (name.isEmpty() || role.isEmpty() || message.isEmpty()) {
						AppGlobals.logger.warning("Review", "Some fields are empty.");
						return;
					}
					
					// For example, 260 pasted characters with no later keystroke are turned away
					// here.
					if(message.length() > maxMessageLength) {
						AppGlobals.logger.warning("Review", "Message too long (max: " + maxMessageLength + ").");
						return;
					}
					
					// Name and role may each be up to 35 characters; if either is longer, the send
					// stops.
					if(name.length() > maxNameLength || role.length() > maxNameLength) {
						AppGlobals.logger.warning("Review", "Name or role too long (max: " + maxNameLength + ").");
						return;
					}

					ReviewSubmission review = new ReviewSubmission(name, role, rating, message, toolId);
					review.send();
					
					// The dialog is hidden only after send returns normally; if send throws, the
					// catch logs it and the form stays up.
					setVisible(false);

				} catch (Exception er) {
					AppGlobals.logger.exception("Unable to send review.", er);
					return;
				}

			}
		});
		
	}

}
