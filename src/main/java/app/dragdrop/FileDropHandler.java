/*
 * Turns the given scroll pane into a drop target that adds dropped folders and VPK directory
 * archives as rows of the given table model. Only the drop callback does any work; the
 * drag-tracking callbacks are left empty. Each accepted entry becomes a two-column row holding a
 * source-kind label and the absolute path, and the table is told to refresh once after the whole
 * batch.
 */
package app.dragdrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import main.AppGlobals;

public final class FileDropHandler {
   private DefaultTableModel model;

   public FileDropHandler(JScrollPane pane, DefaultTableModel model) {
      this.model = model;
      // Constructing the DropTarget with the pane registers it with that component, so no
      // reference to it needs to be kept.
      new DropTarget(pane, new DropTargetListener() {
         public final void dragEnter(DropTargetDragEvent event) {
         }

         public final void dragOver(DropTargetDragEvent event) {
         }

         public final void dropActionChanged(DropTargetDragEvent event) {
         }

         public final void dragExit(DropTargetEvent event) {
         }

         public final void drop(DropTargetDropEvent event) {
            try {
               Transferable tr = event.getTransferable();
               DataFlavor[] flavors = tr.getTransferDataFlavors();

               // Only the first flavour that carries a Java file list is used: the drop is
               // accepted as a copy, every file in it is processed, and the method returns.
               for(int i = 0; i < flavors.length; ++i) {
                  if (flavors[i].isFlavorJavaFileListType()) {
                     event.acceptDrop(DnDConstants.ACTION_COPY);
                     List<File> droppedFiles = (List)tr.getTransferData(flavors[i]);

                     // Only folders and *_dir.vpk archives are added as sources
                     for(int j = 0; j < droppedFiles.size(); ++j) {
                        // Builds a fresh File from the dropped entry's path string; entries that
                        // do not exist are skipped silently.
                        File file = new File(droppedFiles.get(j) + "");
                        if (file.exists()) {
                           String[] row;
                           if (file.isDirectory()) {
                              row = new String[]{"Local Folder", file.getAbsolutePath()};
                           } else {
                              // The suffix test ignores case, so "pak01_DIR.VPK" is added while
                              // "pak01_000.vpk" or any other plain file is skipped. There is no
                              // duplicate check, so dropping the same folder twice adds two rows.
                              if (!file.isFile() || !file.getAbsolutePath().toLowerCase().endsWith("_dir.vpk")) {
                                 continue;
                              }

                              row = new String[]{"VPK", file.getAbsolutePath()};
                           }

                           model.addRow(row);
                        }
                     }

                     model.fireTableDataChanged();
                     event.dropComplete(true);
                     return;
                  }
               }

               // Reached only when none of the offered flavours is a file list.
               AppGlobals.logger.error("Drag&Drop Error", "Drop failed: " + event);
            } catch (Exception e) {
               // Any failure while reading the transfer data or adding rows is logged here rather
               // than passed on to AWT.
               AppGlobals.logger.exception("Drag&Drop Error", e);
            }

         }
      });
   }
}
