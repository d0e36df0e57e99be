package ui.fingerprint;

import app.server.FingerprintComparison;
import exceptions.BspException;
import main.AppGlobals;
import ui.BspPanel;
import ui.FingerprintPanel;
import ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The "Fingerprint Validator" tab: compares a new version of a map with the fingerprint received
 * after its last protection, and shows the similarity the server answers.
 */
public final class FingerprintValidatorPanel
{
    public JPanel root;

    public FingerprintValidatorPanel()
    {
        this.root = new JPanel();
        this.root.setLayout(null);

        JLabel mapLabel = new JLabel("Select the new version of your map:");
        mapLabel.setBounds(10, 10, 600, 14);
        this.root.add(mapLabel);
        final BspPanel bspPanel = new BspPanel(this.root, 10, 30, 910);

        final FingerprintPanel fingerprintPanel = new FingerprintPanel(this.root, 80, 600, 300);

        // Range 0 to 100 with the string painted, so a value of 73 shows as "73%".
        final JProgressBar bar = new JProgressBar(0, 100);
        bar.setStringPainted(true);
        bar.setBounds(10, 470, 810, 30);
        this.root.add(bar);

        final JButton compareButton = new JButton("Compare");
        compareButton.setBounds(830, 470, 90, 30);
        this.root.add(compareButton);

        compareButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                try
                {
                    // A map that fails to load stops the comparison before the fingerprint is
                    // checked.
                    bspPanel.loadPathFromField();
                }
                catch (BspException e)
                {
                    AppGlobals.logger.exception("Fingerprint comparison", e);
                    return;
                }

                // Both the map and the fingerprint are required before anything is sent.
                if (fingerprintPanel.fingerprintImage == null)
                {
                    AppGlobals.logger.error("Fingerprint comparison", "Please select a fingerprint.");
                    return;
                }

                MainFrame.disableTemporarily(compareButton, 5);
                // Indeterminate until the server's answer sets the value.
                bar.setIndeterminate(true);
                try
                {
                    // The file is taken from the text in the path field, not from bspPanel.bspMap.
                    new FingerprintComparison(fingerprintPanel.fingerprintImage, new File(bspPanel.pathField.getText()), bar).send();
                }
                catch (Exception e)
                {
                    // Leaves indeterminate mode so the bar does not keep animating after a
                    // failure.
                    bar.setIndeterminate(false);
                    AppGlobals.logger.exception("Fingerprint comparison", e);
                }
            }
        });
    }
}
