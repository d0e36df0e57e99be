/*
 * Places a masked text field for a license key and a toggle button at fixed coordinates on the
 * given component. The field starts showing the key in a symbol font; the button switches between
 * that and a readable font and swaps its icon. getLicense strips the dashes from the field text
 * and builds a License from it.
 */
package ui;

import app.license.License;
import exceptions.LicenseException;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

public final class LicensePanel
{
    private JComponent panel;
    private int        posX, posY, panelWidth, panelHeight;

    private JFormattedTextField uuidField;

    private ImageIcon showIcon;
    private ImageIcon hideIcon;

    // true while the license is shown in the wingdings font
    private boolean masked = true;

    public LicensePanel(JComponent panel)
    {
        final LicensePanel self = this;

        this.panel = panel;
        // Fixed position and size, independent of the parent's dimensions.
        this.posX = 391;
        this.posY = 504;
        this.panelWidth  = 440;
        this.panelHeight = 30;

        this.showIcon = loadIcon("/resources/unhide.png");
        this.hideIcon = loadIcon("/resources/hide.png");

        final JButton button = new JButton();
        button.setIcon(this.showIcon);
        // The 40-pixel button sits at the right end; the field gets 440 - 40 - 10 = 390 pixels,
        // leaving a 10-pixel gap.
        button.setBounds(this.posX + this.panelWidth - 40, this.posY, 40, this.panelHeight);
        this.panel.add(button);

        // Each H accepts one hex character, so the mask takes 32 hex digits in dash-separated
        // groups of 8-4-4-4-12, 36 characters in all.
        this.uuidField = new JFormattedTextField(createMask("HHHHHHHH-HHHH-HHHH-HHHH-HHHHHHHHHHHH"));
        this.uuidField.setBounds(this.posX, this.posY, this.panelWidth - 40 - 10, this.panelHeight);
        this.uuidField.setColumns(36);
        this.uuidField.setHorizontalAlignment(JTextField.CENTER);
        this.uuidField.setFont(new Font("wingdings", Font.PLAIN, 18));
        this.uuidField.setText("00000000-0000-0000-0000-000000000000");

        button.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent event)
            {
                // The icon is chosen from the state before the flip: while masked, a click shows
                // the hide icon and switches to Tahoma.
                button.setIcon(self.masked ? self.hideIcon : self.showIcon);
                self.masked = !self.masked;
                self.uuidField.setFont(new Font(self.masked ? "wingdings" : "Tahoma", Font.PLAIN, 18));
            }
        });

        this.panel.add(this.uuidField);
    }

    /**
     * Scales the resource to 20 by 15 pixels; an IOException is logged and null returned, leaving
     * the button without an icon.
     */
    private ImageIcon loadIcon(String path)
    {
        try
        {
            URL resource = this.getClass().getResource(path);
            BufferedImage  img = ImageIO.read(resource);

            Image editedImage = img.getScaledInstance(20, 15, Image.SCALE_SMOOTH);
            return new ImageIcon(editedImage);
        }
        catch (IOException e)
        {
            main.AppGlobals.logger.exception("Unable to create button icons.", e);
        }

        return null;
    }

    public final License getLicense() throws LicenseException
    {
        try
        {
            // Removing the dashes leaves the 32 hex digits; any failure in License is wrapped as
            // the cause of a LicenseException.
            return new License(this.uuidField.getText().toString().replace("-", ""));
        }
        catch (Exception e)
        {
            throw new LicenseException("Unable to parse License.", e);
        }
    }

    /**
     * An invalid pattern ends the process with status -1 instead of returning.
     */
    private static MaskFormatter createMask(String pattern)
    {
        MaskFormatter formatter = null;
        try
        {
            formatter = new MaskFormatter(pattern);
        }
        catch(ParseException exc)
        {
            System.exit(-1);
        }
        return formatter;
    }
}
