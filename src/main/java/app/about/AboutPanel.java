package app.about;

import app.dialogs.FeedbackDialog;
import app.dialogs.ReadmeDialog;
import app.version.BuildInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "About" tab: the program's version, the Readme and the feedback form.
 */
public final class AboutPanel
{
    public JPanel root;

    /**
     * Components are placed by absolute bounds (null layout), so each one needs its setBounds
     * before it shows.
     */
    public AboutPanel()
    {
        this.root = new JPanel();
        this.root.setLayout(null);

        JLabel versionLabel = new JLabel("BSP Protect Client, version " + BuildInfo.version);
        versionLabel.setBounds(10, 10, 600, 14);
        this.root.add(versionLabel);

        JButton readmeButton = new JButton("Readme");
        readmeButton.setBounds(10, 40, 140, 30);
        this.root.add(readmeButton);
        readmeButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                // Each press opens a new dialog; no earlier one is kept or reused.
                new ReadmeDialog().setVisible(true);
            }
        });

        JButton feedbackButton = new JButton("Give Feedback");
        feedbackButton.setBounds(160, 40, 140, 30);
        this.root.add(feedbackButton);
        feedbackButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                // As with the Readme, each press builds a fresh form.
                new FeedbackDialog().setVisible(true);
            }
        });
    }
}
