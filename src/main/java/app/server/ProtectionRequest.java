/*
 * Sends a BSP map with its license and protection data to the server, then writes the protected
 * result from the server's reply. A caller first passes export options to configure, then calls
 * sendFullRequest or, with a new fingerprint template, sendUpdateRequest; both fill the shared
 * payload and go through sendRequest. onResponse asks for an output folder, patches the brush
 * lumps with the returned data, starts the BSP export with the stored options, and saves the
 * returned fingerprint and a readme beside it. The options are read only in onResponse, so they
 * must be set before the answer arrives.
 */
package app.server;

import app.bsp.BspFile;
import app.dialogs.FeedbackDialog;
import app.license.License;
import app.mapdata.FingerprintImage;
import app.mapdata.MapSummary;
import app.protection.BspWriteTask;
import app.protection.ProtectionData;
import app.protection.ProtectionDataBuilder;
import app.protection.ReadmeText;
import app.protocol.PacketType;
import app.protocol.PacketType.PacketField;
import bsp.lump.BrushLump;
import bsp.lump.BrushSideLump;
import bsp.lump.LumpType;
import bsp.lump.entry.IntTripleEntry;
import bsp.lump.entry.ShortEntry;
import bsp.surfaceprop.BspTestTask;
import exceptions.BspProtectionException;
import lombok.SneakyThrows;
import main.AppGlobals;
import ui.MainFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.json.JSONObject;

public final class ProtectionRequest extends Request {
   private BspFile bsp;
   private License license;
   private BspTestTask testTask;
   private boolean clearEntities;
   private boolean writeEntityLump;
   private boolean stripLumps;
   private boolean noteEnabled;
   private String creatorNote;
   /**
    * Used only to choose the label of the optional feedback dialog.
    */
   private boolean updating;

   public ProtectionRequest(BspFile bsp, License license, BspTestTask testTask) {
      this.bsp = bsp;
      this.license = license;
      this.testTask = testTask;
      // One payload object is reused, and each send adds or overwrites keys on it.
      this.payload = new JSONObject();
   }

   public final void configure(boolean clearEntities, boolean writeEntityLump, boolean stripLumps, boolean noteEnabled, String creatorNote) {
      this.clearEntities = clearEntities;
      this.writeEntityLump = writeEntityLump;
      this.stripLumps = stripLumps;
      this.noteEnabled = noteEnabled;
      this.creatorNote = creatorNote;
   }

   public final void sendFullRequest() {
      this.updating = false;
      this.type = PacketType.PROTECTION_FULL_REQUEST;
      this.payload.put(PacketField.TYPE.name(), this.type);
      this.sendRequest();
   }

   @SneakyThrows
   public final void sendUpdateRequest(BufferedImage newTemplate) {
      // sendUpdateRequest adds the new template image to the payload; sendFullRequest adds no
      // image.
      this.updating = true;

      try {
         this.type = PacketType.PROTECTION_UPDATE_REQUEST;
         this.payload.put(PacketField.TYPE.name(), this.type);
         FingerprintImage fingerprintImage = new FingerprintImage(newTemplate);
         this.payload.put(PacketField.FINGERPRINT_IMAGE.name(), fingerprintImage.toJson());
         this.sendRequest();
      } catch (Exception e) {
         throw new BspProtectionException("Unable send protection request.", e);
      }
   }

   @SneakyThrows
   private void sendRequest() {
      try {
         this.payload.put(PacketField.LICENSE.name(), this.license.toString());
         // The protection data is computed from the current map and the test task on each send.
         ProtectionData protectionData = (new ProtectionDataBuilder(this.bsp, this.testTask)).build();
         this.payload.put(PacketField.PROTECTION_DATA.name(), protectionData.toJson());
         MapSummary fingerprintData = new MapSummary(this.bsp, this.license);
         this.payload.put(PacketField.FINGERPRINT_DATA.name(), fingerprintData.toJson());
         (new RequestTask(this, this.payload)).execute();
      } catch (Exception e) {
         throw new BspProtectionException("Unable to send protection request.", e);
      }
   }

   @SneakyThrows
   public final void onResponse(JSONObject response) {
      if (PacketType.valueOf(response.get(PacketField.TYPE.name()).toString()) == PacketType.ERROR) {
         AppGlobals.logger.error("Server Response error", response.get(PacketField.ERROR.name()).toString());
      } else {
         JFileChooser fc = new JFileChooser();
         fc.setDialogType(JFileChooser.SAVE_DIALOG);
         fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         // The chooser opens in the folder stored in AppGlobals.userHome, which the loop below
         // replaces with each chosen output folder.
         fc.setCurrentDirectory(new File(AppGlobals.userHome));
         boolean writeNewFolder = true;
         String newFolderPath = null;

         // Keep asking until an output folder exists or could be created, or the user cancels
         while(writeNewFolder) {
            if (fc.showSaveDialog(MainFrame.frame) == JFileChooser.APPROVE_OPTION) {
               String basePath = fc.getSelectedFile().getAbsolutePath();
               // For a map "de_map.bsp" and a chosen "C:\out", the output folder is
               // "C:\out\de_map_obf"; every ".bsp" in the name is replaced.
               AppGlobals.userHome = newFolderPath = basePath + "\\" + this.bsp.fileName.replace(".bsp", "_obf");
               File newFolder = new File(newFolderPath);
               if (newFolder.exists()) {
                  // Declining the overwrite skips the flag update and shows the chooser again.
                  if (JOptionPane.showConfirmDialog(MainFrame.frame, newFolderPath + " already exists. Overwrite ?", "Folder already exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                     continue;
                  }
               } else {
                  newFolder.mkdirs();
               }

               // If the path exists but is not a folder, or mkdirs failed, the chooser is shown
               // again.
               writeNewFolder = !newFolder.isDirectory();
            } else {
               // Cancelled: nothing is written.
               return;
            }
         }

         int renameBsp = JOptionPane.showConfirmDialog(MainFrame.frame, "Should the bsp be renamed to " + this.bsp.fileName.replace(".bsp", "_obf.bsp") + "?\nIMPORTANT: Always remove the \"_obf\" for release!", "Rename bsp?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         // The lumps are patched in memory before the export task is created and started, so the
         // export sees the server's values.
         this.applyProtectionData((JSONObject)response.get(PacketField.PROTECTION_DATA.name()));
         BspWriteTask exporter = new BspWriteTask(this.bsp, newFolderPath, renameBsp == JOptionPane.YES_OPTION);
         exporter.setClearEntities(this.clearEntities);
         exporter.setWriteEntityLump(this.writeEntityLump);
         exporter.setStripLumps(this.stripLumps);
         exporter.setCreatorNote(this.noteEnabled, this.creatorNote);
         exporter.execute();
         JSONObject fingerprintTemplateJson = (JSONObject)response.get(PacketField.FINGERPRINT_IMAGE.name());
         // For the example above this is "C:\out\de_map_obf\de_map", which saveFiles receives as
         // its path base.
         String fingerprintImagePath = newFolderPath + "\\" + this.bsp.fileName.replace(".bsp", "");

         try {
            FingerprintImage fingerprint = new FingerprintImage(fingerprintTemplateJson);
            fingerprint.saveFiles(fingerprintImagePath);
         } catch (Exception e) {
            // Thrown through @SneakyThrows, this ends onResponse before the readme is written and
            // before the feedback prompt.
            throw new BspProtectionException("Unable to write fingerprint.", e);
         }

         ReadmeText readme = new ReadmeText(newFolderPath);

         try {
            readme.writeReadme();
         } catch (IOException e) {
            throw new BspProtectionException("Unable to write Readme.", e);
         }

         if (JOptionPane.showConfirmDialog(MainFrame.frame, "Would you like to review this service or give feedback?", "Review", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            (new FeedbackDialog(this.updating ? "Update Protection" : "New Protection")).setVisible(true);
         }

      }
   }

   /**
    * Copies the server's values into the loaded map: for each brush entry i, p1 becomes
    * brushFirstSides[i] and p2 becomes brushSideCounts[i], and for each brush side i, p0 becomes
    * brushSidePlanes[i]. Each array must be at least as long as its lump, or the index error is
    * wrapped like any other failure.
    */
   private void applyProtectionData(JSONObject obj) throws BspProtectionException {
      try {
         ProtectionData data = new ProtectionData(obj);
         BrushLump brushes = (BrushLump)this.bsp.lumpData.get(LumpType.BRUSHES);

         for(int i = 0; i < brushes.entries.length; ++i) {
            IntTripleEntry b = (IntTripleEntry)brushes.entries[i];
            b.p1 = data.brushFirstSides[i];
            b.p2 = data.brushSideCounts[i];
         }

         BrushSideLump sides = (BrushSideLump)this.bsp.lumpData.get(LumpType.BRUSHSIDES);

         for(int i = 0; i < sides.entries.length; ++i) {
            ShortEntry side = (ShortEntry)sides.entries[i];
            side.p0 = data.brushSidePlanes[i];
         }

      } catch (Exception e) {
         throw new BspProtectionException("Unable to update bsp with protection data.", e);
      }
   }
}
