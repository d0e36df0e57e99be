/*
 * Shows a modal form that collects a free-text description and contact details for a bug. Once
 * both fields pass the length checks, it sends them as a BugReport built from either a message
 * string or a Throwable. The constructors store the message or cause, then run configureWindow,
 * which sizes the window and calls createComponents before addListeners, because the listeners
 * attach to the components that method creates. The send listener reads the two fields. A key
 * listener on the details area trims overlong text and keeps the counter label current.
 */
package app.dialogs;

import ui.MainFrame;

import app.server.BugReport;

import main.AppGlobals;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class BugReportDialog extends JDialog {
	
	/**
	 * Limits in characters; both are checked on send, the details limit also while typing.
	 */
	private int maxContactLength = 50;
	private int maxDetailsLength = 600;
	
	private JTextArea detailsArea;
	private JLabel counterLabel;
	private JTextField contactField;
	private JButton cancelButton;
	private JButton sendButton;
	private String message;
	/**
	 * Set only by the two-argument constructor and null otherwise; when it is set, the report is
	 * built from it instead of from message.
	 */
	private Throwable cause;
	
	public BugReportDialog(String message) {
		this.message = message;
		configureWindow();
	}
	
	public BugReportDialog(String message, Throwable cause) {
		this.message = message;
		this.cause = cause;
		configureWindow();
	}
	
	private void configureWindow() {
		
		// With a null layout, every component is placed by the absolute setBounds values below,
		// inside the fixed 460 by 612 window.
		this.getContentPane().setLayout(null);
		
		this.setSize(460, 612);
		this.setResizable(false);
		this.setLocationRelativeTo(MainFrame.frame);
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel hides
		// it.
		this.setModal(true);
		this.setTitle("Bug report");
		
		createComponents();
		addListeners();
		
	}
	
	private void createComponents() {

		JLabel header0 = new JLabel("Please check first if this is an actual bug and not just an error on your end.");
		header0.setBounds(10, 11, 420, 14);
		
		JLabel header1 = new JLabel("Provide some additional information here:");
		header1.setBounds(10, 36, 420, 14);
		
		detailsArea = new JTextArea();
		detailsArea.setLineWrap(true);
		detailsArea.setWrapStyleWord(true);
		
		JScrollPane detailsPane = new JScrollPane(detailsArea);
		detailsPane.setBounds(10, 61, 420, 412);
		detailsPane.setPreferredSize(new Dimension(200, 300));
		detailsPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		detailsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		// Starts as "0 / 600" with the default limit; the key listener rewrites it after each
		// typed character.
		counterLabel = new JLabel("0 / " + maxDetailsLength);
		counterLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		counterLabel.setBounds(342, 484, 88, 14);
		this.getContentPane().add(counterLabel);
		
		JLabel contactHeader = new JLabel("How can you be contacted?");
		contactHeader.setBounds(10, 484, 507, 14);
		
		contactField = new JTextField();
		contactField.setBounds(10, 509, 420, 20);
		
		sendButton = new JButton("OK");
		sendButton.setBounds(242, 540, 89, 23);
		
		cancelButton = new JButton("Cancel");
		cancelButton.setBounds(341, 541, 89, 23);

		this.getContentPane().add(header0);
		this.getContentPane().add(header1);
		this.getContentPane().add(detailsPane);
		this.getContentPane().add(contactHeader);
		this.getContentPane().add(contactField);
		this.getContentPane().add(sendButton);
		this.getContentPane().add(cancelButton);
		
	}
	
	private void addListeners() {
		sendButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {

				String details = detailsArea.getText();
				String contact = contactField.getText();

				// Both fields are required; details over the limit, such as pasted text keyTyped
				// has not cut yet, are not sent.
				if(details.isEmpty() || contact.isEmpty()) {
					AppGlobals.logger.warning("Bug report", "Some fields are empty.");
					return;
				}
				
				if(details.length() > maxDetailsLength) {
					AppGlobals.logger.warning("Bug report", "Details too long (max: " + maxDetailsLength + ").");
					return;
				}
				
				if(contact.length() > maxContactLength) {
					AppGlobals.logger.warning("Bug report", "Contact info too long (max: " + maxContactLength + ").");
					return;
				}
				
				// The dialog is hidden before sending, so it closes even when send throws, and the
				// failure then reaches only the log.
				setVisible(false);
				
				BugReport report;
				
				// A non-null cause takes priority; message is passed on only when no Throwable was
				// given.
				if(cause == null) {
					report = new BugReport(message, details, contact);
				}else {
					report = new BugReport(cause, details, contact);
				}
					
				try {
					report.send();
				} catch (Exception e1) {
					AppGlobals.logger.exception("Bug report error", e1);
				}
				
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		detailsArea.addKeyListener(new KeyListener() {

			@Override
			public final void keyTyped(KeyEvent e) {
				
				// If the text is already longer than the limit when a key is typed, that key is
				// dropped and the text is cut back to its first maxDetailsLength characters; for
				// example, 605 pasted characters become 600 on the next keystroke.
				if(detailsArea.getText().length() > maxDetailsLength) {
					e.consume();
					detailsArea.setText(detailsArea.getText().substring(0, maxDetailsLength));
				}
				
				// Counted once the typed character is in.
				SwingUtilities.invokeLater(() -> counterLabel.setText(detailsArea.getText().length() + " / " + maxDetailsLength));
				
			}

			@Override
			public final void keyPressed(KeyEvent e) {
				
			}

			@Override
			public final void keyReleased(KeyEvent e) {
				
			}
			
		});
	}
	
}
