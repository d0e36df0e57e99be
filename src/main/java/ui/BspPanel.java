/*
 * Builds a read-only path field and a Browse button for picking one .bsp map, either by dropping a
 * file on the field or through a file chooser. Both routes check the extension, warn without
 * stopping above 1 GB, and then call loadBsp, which creates the BspFile in bspMap and writes the
 * path into pathField. loadPathFromField reloads the map from whatever the field holds. Drop and
 * browse report problems through AppGlobals.logger; only loadPathFromField throws to its caller.
 */
package ui;

import app.bsp.BspFile;
import exceptions.BspException;

import java.awt.Color;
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
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class BspPanel
{
    private JComponent panel;
    /**
     * panelHeight is fixed at 30 by the constructor and is the height of both the field and the
     * button.
     */
    private int posX, posY, panelWidth, panelHeight;

    public  JTextField pathField;
    private JButton browseButton;
    /**
     * Changes only when loadBsp succeeds; a failed browse resets it and the field to empty, while
     * a failed drop leaves both as they were.
     */
    public  BspFile bspMap;

    /**
     * Components are placed with setBounds, so the positions only hold if the given panel has no
     * layout manager.
     */
    public BspPanel(JPanel panel, int posX, int posY, int panelWidth)
    {
        // Inside the anonymous listeners this refers to the listener, so self gives them this
        // panel object.
        final BspPanel self = this;

        this.panel = panel;
        this.posX = posX;
        this.posY = posY;
        this.panelWidth = panelWidth;
        this.panelHeight = 30;

        this.pathField = new JTextField();
        // The field takes panelWidth - 100 and the button the last 90 pixels, leaving a 10-pixel
        // gap: with panelWidth 500 the field spans posX to posX+400 and the button posX+410 to
        // posX+500.
        this.pathField.setBounds(this.posX, this.posY, this.panelWidth - 100, this.panelHeight);
        // Not editable, so the text only changes through loadBsp with setField true.
        this.pathField.setEditable(false);
        this.pathField.setBackground(Color.white);
        this.panel.add(this.pathField);

        new DropTarget(this.pathField, new DropTargetListener()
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
                    // Uses the first flavor that is a Java file list; if none is, the loop ends
                    // and the drop is rejected below.
                    for (int i = 0; i < flavors.length; i++)
                    {
                        if (flavors[i].isFlavorJavaFileListType())
                        {
                            // The drop is accepted before any check, so every later exit must call
                            // dropComplete to end it.
                            event.acceptDrop(DnDConstants.ACTION_COPY);
                            List<?> list = (List<?>) transferable.getTransferData(flavors[i]);

                            // Several files at once are refused; an empty list would instead fail
                            // at get(0) and land in the outer catch.
                            if (list.size() > 1)
                            {
                                event.dropComplete(false);
                                main.AppGlobals.logger.error("Drag&Drop Error", "Only one bsp can be selected.");
                                return;
                            }

                            // Concatenating with an empty string calls toString on the list
                            // element, giving its path.
                            String absolutePath = list.get(0) + "";
                            File droppedFile = new File(absolutePath);

                            // The extension test is case sensitive, so a name ending in .BSP is
                            // refused.
                            if (!droppedFile.getName().endsWith(".bsp"))
                            {
                                event.dropComplete(false);
                                main.AppGlobals.logger.error("Input Error", "Selected map must be a .bsp.");
                                return;
                            }

                            // size in GB, only warns
                            double size = (droppedFile.length() / 1024.0f) / 1024.0f / 1024.0f;
                            // Bytes are divided by 1024 three times: a 1610612736-byte file gives
                            // 1.5 and logs the warning, while exactly 1073741824 bytes gives 1.0
                            // and does not. The load goes ahead either way.
                            if (size > 1.0f)
                            {
                                String message =  "";
                                       message += "Map is above " + "1.0 GB!" + "\n\n";
                                       message += "This tool has not been tested for files above this size." + "\n";
                                       message += "If you choose to ignore this warning nothing might happen" + "\n";
                                       message += "however it might just as well crash spectacularly. Be advised.";

                                main.AppGlobals.logger.warning("Massive Bsp", message);
                            }

                            // A BspException thrown here reaches the outer catch, which completes
                            // the drop as failed and shows it.
                            self.loadBsp(absolutePath, true);

                            // Reached only if loadBsp returned without throwing.
                            event.dropComplete(true);
                            return;
                        }
                    }

                    // Reached when no offered flavor was a file list.
                    event.rejectDrop();
                    main.AppGlobals.logger.error("Drag&Drop Error", "Drop failed: " + event);
                }
                catch (Exception e)
                {
                    // Covers failures from getTransferData and loadBsp as well as runtime errors:
                    // the drop is marked failed and the exception is logged.
                    event.dropComplete(false);
                    main.AppGlobals.logger.exception("Drag&Drop Error", e);
                }
            }
        });

        this.browseButton = new JButton("Browse");
        this.browseButton.setBounds(this.posX + this.panelWidth - 90, this.posY, 90, this.panelHeight);
        this.panel.add(this.browseButton);

        this.browseButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                final JFileChooser fileChooser = new JFileChooser();

                // userHome is replaced with the chosen file's path below; JFileChooser uses the
                // parent of a non-directory, so the next dialog opens in that file's folder.
                fileChooser.setCurrentDirectory(new File(main.AppGlobals.userHome));
                fileChooser.setFileFilter(new FileNameExtensionFilter("Binary Space Partition (*.bsp)", "bsp"));

                // Cancel or a dialog error leaves the field and bspMap untouched.
                if (fileChooser.showOpenDialog(MainFrame.frame) != JFileChooser.APPROVE_OPTION)
                {
                    return;
                }

                File selected = fileChooser.getSelectedFile();

                // The chooser's filter does not stop a typed name with another extension, so the
                // name is checked again, case sensitively.
                if (!selected.getName().endsWith(".bsp"))
                {
                    main.AppGlobals.logger.error("Input Error", "Selected map must be a .bsp.");
                    return;
                }

                // size in GB, only warns
                double size = (selected.length() / 1024.0f) / 1024.0f / 1024.0f;
                if (size > 1.0f)
                {
                    String message =  "";
                           message += "Map is above " + "1.0 GB!" + "\n\n";
                           message += "This tool has not been tested for files above this size." + "\n";
                           message += "If you choose to ignore this warning nothing might happen" + "\n";
                           message += "however it might just as well crash spectacularly. Be advised.";

                    main.AppGlobals.logger.warning("Massive Bsp", message);
                }

                // Updated before the load, so a failed load still moves where the next dialog
                // starts.
                main.AppGlobals.userHome = selected.getAbsolutePath();
                try
                {
                    self.loadBsp(main.AppGlobals.userHome, true);
                }
                catch (Exception e)
                {
                    // Unlike the drop path, a failed browse clears the field and bspMap so no
                    // earlier map stays selected.
                    self.pathField.setText("");
                    self.bspMap = null;
                    main.AppGlobals.logger.exception("Unable to set bsp selection.", e);
                    return;
                }
            }
        });
    }

    /**
     * Reloads from the current text without rewriting it; an empty field names no existing file
     * and throws BspException.
     */
    public final void loadPathFromField() throws BspException
    {
        loadBsp(this.pathField.getText(), false);
    }

    /**
     * Validates before building; pathField is only written after the BspFile constructor returns,
     * so a failure there leaves the field as it was.
     */
    private void loadBsp(String bspPath, boolean setField) throws BspException
    {
        File bspFile = new File(bspPath);
        // The path must exist, be a regular file rather than a directory, and end in .bsp, case
        // sensitive.
        if (bspFile.exists() && bspFile.isFile() && bspFile.getName().endsWith(".bsp"))
        {
            this.bspMap = new BspFile(bspFile);
            if (setField) this.pathField.setText(bspPath);
        }
        else throw new BspException("Please select a valid bsp file.");
    }
}
