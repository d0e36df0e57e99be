/*
 * Lays out a label, a square white drop area holding an image preview, a Browse button and a
 * "Selected:" label, through which the user picks one PNG fingerprint image. Dropping a file on
 * the area and choosing it in a file chooser both decode it with ImageIO, store it in
 * fingerprintImage and show it scaled to fill the preview. A file that fails the extension check
 * or cannot be decoded leaves the earlier image and preview in place and logs an error.
 * setControlsEnabled greys the controls as a group.
 */
package ui;

import java.awt.Color;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FingerprintPanel
{
    private JPanel  panel;
    /**
     * posX is always 10; posY, panelWidth and panelHeight come from the constructor.
     */
    private int     posX,        posY, panelWidth, panelHeight;

    /**
     * Null until the first successful load, and replaced only after a file decodes.
     */
    public BufferedImage fingerprintImage;
    private JLabel  label;
    private JButton browseButton;
    private JLabel  imagePreview;
    private JLabel  selectedLabel;
    private JPanel  dropArea;

    public FingerprintPanel(JPanel panel, int posY, int panelWidth, int panelHeight)
    {
        final FingerprintPanel self = this;

        this.panel  = panel;
        this.posX = 10;
        this.posY = posY;
        this.panelWidth  = panelWidth;
        this.panelHeight = panelHeight;

        // The preview is a square fitting both the space left of the button and the height:
        // panelWidth 440 and panelHeight 300 give min(340, 300) = 300.
        final int previewSize = Math.min(this.panelWidth - 100, this.panelHeight);

        this.label = new JLabel("Select the fingerprint you've received after your last protection here:");
        this.label.setBounds(this.posX, this.posY, this.panelWidth, 14);
        this.panel.add(this.label);

        this.browseButton = new JButton("Browse");
        // The button sits 10 pixels right of the preview's edge, since the preview starts at x 10;
        // with previewSize 300 it is at x 320.
        this.browseButton.setBounds(previewSize + 20, this.posY + 24, 90, 30);
        this.panel.add(this.browseButton);

        this.dropArea = new JPanel();
        this.dropArea.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        // Starts 24 pixels below the label's top, under the 14-pixel label.
        this.dropArea.setBounds(this.posX, this.posY + 24, previewSize, previewSize);
        this.dropArea.setBackground(Color.white);
        // With no layout manager the preview keeps the bounds set on it.
        this.dropArea.setLayout(null);
        this.panel.add(this.dropArea);

        this.imagePreview = new JLabel();
        this.imagePreview.setHorizontalAlignment(JLabel.CENTER);
        // The preview fills the drop area; its width and height set the scale of each loaded
        // image.
        this.imagePreview.setBounds(0, 0, previewSize, previewSize);
        this.dropArea.add(this.imagePreview);

        // The handler writes selectedLabel, which is only assigned further down, so it must not
        // run before the constructor finishes.
        new DropTarget(this.dropArea, new DropTargetListener()
        {
            @Override public final void dragEnter(DropTargetDragEvent event) {}
            @Override public final void dragOver(DropTargetDragEvent event) {}
            @Override public final void dropActionChanged(DropTargetDragEvent event) {}
            @Override public final void dragExit(DropTargetEvent event) {}

            @Override public final void drop(DropTargetDropEvent event)
            {
                try
                {
                    final Transferable transferable = event.getTransferable();
                    final DataFlavor[] flavors = transferable.getTransferDataFlavors();
                    // The first file-list flavor is taken; with none, the drop is rejected after
                    // the loop.
                    for (int i = 0; i < flavors.length; i++)
                    {
                        if (flavors[i].isFlavorJavaFileListType())
                        {
                            // Accepted before the checks, so each exit below ends the drop with
                            // dropComplete.
                            event.acceptDrop(DnDConstants.ACTION_COPY);
                            List<?> list = (List<?>) transferable.getTransferData(flavors[i]);

                            // More than one file is refused; an empty list fails at get(0) and
                            // reaches the outer catch.
                            if (list.size() > 1)
                            {
                                event.dropComplete(false);
                                main.AppGlobals.logger.error("Drag&Drop Error", "Only one bsp can be selected.");
                                return;
                            }

                            String absolutePath = list.get(0) + "";
                            File importImageFile = new File(absolutePath);

                            // Lower-casing first makes the check case insensitive, so photo.PNG
                            // passes.
                            if (!importImageFile.getName().toLowerCase().endsWith(".png"))
                            {
                                event.dropComplete(false);
                                main.AppGlobals.logger.error("Input Error", "Selected fingerprint must be a .png.");
                                return;
                            }

                            try
                            {
                                // ImageIO.read returns null for content it cannot decode, which
                                // is a read error that keeps the previous image.
                                BufferedImage image = ImageIO.read(importImageFile);
                                if (image == null)
                                {
                                    throw new IOException("Unable to decode " + importImageFile);
                                }
                                // Assigned only once decoding has succeeded.
                                self.fingerprintImage = image;

                                int width  = self.imagePreview.getWidth();
                                int height = self.imagePreview.getHeight();

                                // Scaled to the preview's exact width and height without keeping
                                // the aspect ratio: a 600x300 image in a 300x300 preview is drawn
                                // at half its width and full height.
                                Image editedImage = self.fingerprintImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                                ImageIcon scaledImage = new ImageIcon(editedImage);
                                self.imagePreview.setIcon(scaledImage);
                                self.selectedLabel.setText("Selected: " + importImageFile.getName());
                            }
                            catch (IOException e)
                            {
                                // Only read and decode errors land here, ending the drop as failed
                                // while fingerprintImage keeps its earlier value; other exceptions
                                // reach the outer catch.
                                event.dropComplete(false);
                                main.AppGlobals.logger.error("Read Error", "Unable to read fingerprint image.");
                                return;
                            }

                            // Reached only after the preview and label were updated.
                            event.dropComplete(true);
                            return;
                        }
                    }

                    event.rejectDrop();
                    main.AppGlobals.logger.error("Drag&Drop Error", "Drop failed: " + event);
                }
                catch (Exception e)
                {
                    event.dropComplete(false);
                    main.AppGlobals.logger.exception("Drag&Drop Error", e);
                }
            }
        });

        // Placed 10 pixels under the drop area, which ends at posY + 24 + previewSize.
        this.selectedLabel = new JLabel("Selected: None");
        this.selectedLabel.setBounds(this.posX, this.posY + previewSize + 34, this.panelWidth, 14);
        this.panel.add(this.selectedLabel);

        this.browseButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                final JFileChooser fileChooser = new JFileChooser();

                // userHome holds the last chosen file path; JFileChooser opens the parent folder
                // when given a non-directory.
                fileChooser.setCurrentDirectory(new File(main.AppGlobals.userHome));
                fileChooser.setFileFilter(new FileNameExtensionFilter("PNG Fingerprint image (*.png)", "png"));

                if (fileChooser.showOpenDialog(MainFrame.frame) != JFileChooser.APPROVE_OPTION)
                {
                    return;
                }

                File importImageFile = fileChooser.getSelectedFile();
                     // Updated before the extension check, so even a refused file moves where the
                     // next dialog opens.
                     main.AppGlobals.userHome = importImageFile.getAbsolutePath();

                // Checked again because a typed name is not limited by the chooser's filter.
                if (!importImageFile.getName().toLowerCase().endsWith(".png"))
                {
                    main.AppGlobals.logger.error("Input Error", "Selected fingerprint must be a .png.");
                    return;
                }

                try
                {
                    // A null from an unreadable image is a read error that keeps the previous image.
                    BufferedImage image = ImageIO.read(importImageFile);
                    if (image == null)
                    {
                        throw new IOException("Unable to decode " + importImageFile);
                    }
                    self.fingerprintImage = image;

                    int width  = self.imagePreview.getWidth();
                    int height = self.imagePreview.getHeight();

                    Image editedImage = self.fingerprintImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                    ImageIcon scaledImage = new ImageIcon(editedImage);
                    self.imagePreview.setIcon(scaledImage);
                    self.selectedLabel.setText("Selected: " + importImageFile.getName());
                }
                catch (IOException e)
                {
                    // There is no drop to complete here; the previous image and preview stay.
                    main.AppGlobals.logger.error("Read Error", "Unable to read fingerprint image.");
                }
            }
        });
    }

    /**
     * Changes appearance and the Browse button only; the DropTarget on dropArea is not touched
     * here.
     */
    public final void setControlsEnabled(boolean enabled)
    {
        this.label.setEnabled(enabled);
        this.browseButton.setEnabled(enabled);
        this.imagePreview.setEnabled(enabled);
        this.dropArea.setBackground(enabled ? Color.white : Color.lightGray);
        this.selectedLabel.setEnabled(enabled);
    }
}
