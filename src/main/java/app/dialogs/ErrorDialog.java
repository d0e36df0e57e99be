/*
 * Shows an error with an icon, a description label and a read-only message area, plus a details
 * pane that can be toggled and a button that opens BugReportDialog. Both constructors create the
 * same empty components and pass their texts to populate, which fills them and then calls
 * buildLayout and addListeners. The Throwable form gets its message and details from LumpTable and
 * keeps the cause for the bug report. setVisible is overridden so that the main frame is disabled
 * while this dialog shows and enabled again when it hides.
 */
package app.dialogs;

import app.bsp.LumpTable;

import ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public final class ErrorDialog extends JDialog {
	
	//Components
	private JLabel iconLabel;
	private JLabel messageLabel;
	private JTextArea messageArea;
	private JTextArea detailsArea;
	private JScrollPane detailsPane;
	private JButton okButton;
	private JButton detailsButton;
	private JButton reportButton;
	private JPanel contentPanel;
	
	//General
	private Throwable cause;
	
	/**
	 * The base size is 500 by 150; showing the details pane adds 100 to the height, and hiding it
	 * restores this size.
	 */
	private int dialogWidth;
	private int dialogHeight;
	private boolean detailsShown;
	/**
	 * populate sets this to true before buildLayout reads it, so the report button is always
	 * added.
	 */
	private boolean showReport;
	
	public ErrorDialog(String description, String error, String details) {
		dialogWidth = 500;
		dialogHeight = 150;
		
		detailsShown = false;
		showReport = false;

		iconLabel = new JLabel();
		messageLabel = new JLabel();
		messageArea = new JTextArea("");
		detailsArea = new JTextArea("");
		detailsPane = new JScrollPane();
		
		okButton = new JButton("OK");
		detailsButton = new JButton("Show Details");
		reportButton = new JButton("Report Error");
		
		contentPanel = new JPanel(new BorderLayout());
		
		populate(description, error, details);
	}
	
	public ErrorDialog(String errorTitle, Throwable cause) {
		dialogWidth = 500;
		dialogHeight = 150;
		
		detailsShown = false;
		showReport = false;
		
		iconLabel = new JLabel();
		messageLabel = new JLabel();
		messageArea = new JTextArea("");
		detailsArea = new JTextArea("");
		detailsPane = new JScrollPane();
		
		okButton = new JButton("OK");
		detailsButton = new JButton("Show Details");
		reportButton = new JButton("Report Error");
		
		contentPanel = new JPanel(new BorderLayout());
		
		// cause is stored after populate, but the listeners read it only when the report button is
		// clicked, by which time it is set.
		populate(errorTitle, LumpTable.fullMessage(cause), LumpTable.describe(cause));
		
		this.cause = cause;
	}
	
	private void populate(String description, String error, String details) {
		
		this.setSize(dialogWidth, dialogHeight);
		this.setResizable(false);
		this.setLocationRelativeTo(MainFrame.frame);
		this.setModal(true);
		
		messageArea.setText(error);
		messageArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		messageLabel.setText(description);
		
		// An empty details string is replaced with a fixed notice, so the pane and any bug report
		// built from it never get empty text; details must not be null, since isEmpty is called on
		// it.
		detailsArea.setText(details.isEmpty() ? "No further details to show." : details);
		detailsArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		detailsArea.setLineWrap(true);
		detailsArea.setWrapStyleWord(true);
		detailsArea.setEditable(false);
		
		detailsPane = new JScrollPane(detailsArea);
		detailsPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		detailsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		iconLabel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
		
		showReport = true;
		
		buildLayout();
		addListeners();
	}
	
	@Override
	public final void setVisible(boolean visible) {
		// While visible, the main frame is disabled so it takes no input; passing false enables it
		// again.
		MainFrame.frame.setEnabled(!visible);
		MainFrame.frame.toFront();
		toFront();
		// The super call comes last because setVisible(true) on a modal dialog blocks until the
		// dialog is hidden.
		super.setVisible(visible);
	}
	
	private void buildLayout() {
		this.setTitle("Error");
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setEditable(false);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		
		if(showReport) {
			buttonPanel.add(reportButton);
		}
		
		buttonPanel.add(detailsButton);
		// Giving the message area the icon label's background makes it blend with the panel behind
		// it.
		messageArea.setBackground(iconLabel.getBackground());
		
		JScrollPane messageAreaPane = new JScrollPane(messageArea);
		messageAreaPane.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		
		messageLabel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		// Fixed preferred size keeps the details pane small; the area inside it scrolls.
		detailsPane.setPreferredSize(new Dimension(100, 100));
		
		contentPanel.add(iconLabel, BorderLayout.WEST);
		
		JPanel infoPanel = new JPanel(new BorderLayout());
		infoPanel.add(messageLabel, BorderLayout.NORTH);
		infoPanel.add(messageAreaPane);
		contentPanel.add(infoPanel);
		
		this.add(contentPanel);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	private void addListeners() {
		
		okButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		detailsButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				
				// Moves the details pane into or out of the south slot of contentPanel; revalidate
				// is needed so the layout picks up the added or removed component.
				if(detailsShown) {
					detailsButton.setText("Show Details");
					contentPanel.remove(detailsPane);
					setSize(dialogWidth, dialogHeight);
					contentPanel.revalidate();
					detailsShown = false;
				}else {
					detailsButton.setText("Hide Details");
					contentPanel.add(detailsPane, BorderLayout.SOUTH);
					setSize(dialogWidth, dialogHeight + 100);
					contentPanel.revalidate();
					detailsShown = true;
				}
				
			}
		});
		
		reportButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				
				BugReportDialog bugDialog;
				
				if(cause == null) {
					// The bug report's message is the text shown in the details pane, which is the
					// fixed notice when there were no details.
					bugDialog = new BugReportDialog(detailsArea.getText());
				}else {
					bugDialog = new BugReportDialog(detailsArea.getText(), cause);
				}
				
				bugDialog.setVisible(true);
				
				// This runs only after the modal bug dialog closes, so each error dialog starts at
				// most one report.
				reportButton.setEnabled(false);
			}
		});
		
	}
	
}
