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
   private BspTestTask fingerprint;
   private boolean keepOriginal;
   private boolean renameBsp;
   private boolean writeFingerprint;
   private boolean stripSymbols;
   private String folderName;
   private boolean updating;

   public ProtectionRequest(BspFile bsp, License license, BspTestTask fingerprint) {
      this.bsp = bsp;
      this.license = license;
      this.fingerprint = fingerprint;
      this.payload = new JSONObject();
   }

   public final void configure(boolean keepOriginal, boolean renameBsp, boolean writeFingerprint, boolean stripSymbols, String folderName) {
      this.keepOriginal = keepOriginal;
      this.renameBsp = renameBsp;
      this.writeFingerprint = writeFingerprint;
      this.stripSymbols = stripSymbols;
      this.folderName = folderName;
   }

   public final void sendFullRequest() {
      this.updating = false;
      this.type = PacketType.PROTECTION_FULL_REQUEST;
      this.payload.put(PacketField.TYPE.name(), this.type);
      this.sendRequest();
   }

   @SneakyThrows
   public final void sendUpdateRequest(BufferedImage newTemplate) {
      this.updating = true;

      try {
         this.type = PacketType.PROTECTION_UPDATE_REQUEST;
         this.payload.put(PacketField.TYPE.name(), this.type);
         FingerprintImage fi = new FingerprintImage(newTemplate);
         this.payload.put(PacketField.FINGERPRINT_IMAGE.name(), fi.toJson());
         this.sendRequest();
      } catch (Exception e) {
         throw new BspProtectionException("Unable send protection request.", e);
      }
   }

   @SneakyThrows
   private void sendRequest() {
      try {
         this.payload.put(PacketField.LICENSE.name(), this.license.toString());
         ProtectionData protectionData = (new ProtectionDataBuilder(this.bsp, this.fingerprint)).build();
         this.payload.put(PacketField.PROTECTION_DATA.name(), protectionData.toJson());
         MapSummary fp = new MapSummary(this.bsp, this.license);
         this.payload.put(PacketField.FINGERPRINT_DATA.name(), fp.toJson());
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
         fc.setDialogType(1);
         fc.setFileSelectionMode(1);
         fc.setCurrentDirectory(new File(AppGlobals.userHome));
         boolean writeNewFolder = true;
         String newFolderPath = null;

         // Keep asking until an output folder exists or could be created, or the user cancels
         while(writeNewFolder) {
            if (fc.showSaveDialog(MainFrame.frame) == 0) {
               String basePath = fc.getSelectedFile().getAbsolutePath();
               AppGlobals.userHome = newFolderPath = basePath + "\\" + this.bsp.fileName.replace(".bsp", "_obf");
               File newFilePath;
               if ((newFilePath = new File(newFolderPath)).exists()) {
                  if (JOptionPane.showConfirmDialog(MainFrame.frame, newFolderPath + " already exists. Overwrite ?", "Folder already exists", 0, 2) != 0) {
                     continue;
                  }
               } else {
                  newFilePath.mkdirs();
               }

               writeNewFolder = !newFilePath.isDirectory();
            } else {
               // Cancelled: nothing is written.
               return;
            }
         }

         int renameBsp = JOptionPane.showConfirmDialog(MainFrame.frame, "Should the bsp be renamed to " + this.bsp.fileName.replace(".bsp", "_obf.bsp") + "?\nIMPORTANT: Always remove the \"_obf\" for release!", "Rename bsp?", 0, 3);
         this.applyProtectionData((JSONObject)response.get(PacketField.PROTECTION_DATA.name()));
         BspWriteTask exporter;
         (exporter = new BspWriteTask(this.bsp, newFolderPath, renameBsp == 0)).setClearEntities(this.keepOriginal);
         exporter.setWriteEntityLump(this.renameBsp);
         exporter.setStripLumps(this.writeFingerprint);
         exporter.setCreatorNote(this.stripSymbols, this.folderName);
         exporter.execute();
         JSONObject fingerprintTemplateJson = (JSONObject)response.get(PacketField.FINGERPRINT_IMAGE.name());
         String fingerprintImagePath = newFolderPath + "\\" + this.bsp.fileName.replace(".bsp", "");

         try {
            FingerprintImage fingerprint = new FingerprintImage(fingerprintTemplateJson);
            fingerprint.saveFiles(fingerprintImagePath);
         } catch (Exception e) {
            throw new BspProtectionException("Unable to write fingerprint.", e);
         }

         ReadmeText readme = new ReadmeText(newFolderPath);

         try {
            readme.writeReadme();
         } catch (IOException e) {
            throw new BspProtectionException("Unable to write Readme.", e);
         }

         if (JOptionPane.showConfirmDialog(MainFrame.frame, "Would you like to review this service or give feedback?", "Review", 0, 3) == 0) {
            (new FeedbackDialog(this.updating ? "Update Protection" : "New Protection")).setVisible(true);
         }

      }
   }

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
