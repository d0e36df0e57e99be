package app.protection;

import app.BackgroundTask;
import app.Constants;

import app.bsp.BspFile;
import app.bsp.LumpTable;
import bsp.lump.EntitiesLump;
import bsp.lump.GameLump;
import bsp.lump.LumpData;
import bsp.lump.LumpType;
import bsp.lump.entry.FaceEntry;
import bsp.lump.entry.KeyValueEntry;
import bsp.lump.entry.LumpEntry;

import exceptions.ByteManipulationException;

import main.AppGlobals;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Background task that edits the entities lump, recomputes lump offsets and writes the .bsp. It
 * can also write the entity data to a separate .lmp file.
 */
public final class BspWriteTask extends BackgroundTask {
   private BspFile map;
   private String outputDir;
   private boolean obfuscate;
   private byte[] entityLumpData;
   private boolean clearEntities;
   private boolean writeEntityLump;
   private boolean stripLumps;
   private boolean noteEnabled;
   private String creatorNote;

   public BspWriteTask(BspFile map, String outputDir, boolean obfuscate) {
      super("Bsp Writing", "Writing bsp to file.");
      this.map = map;
      this.obfuscate = obfuscate;
      this.outputDir = outputDir;
   }

   public final void setClearEntities(boolean clearEntities) {
      this.clearEntities = clearEntities;
   }

   public final void setWriteEntityLump(boolean writeEntityLump) {
      this.writeEntityLump = writeEntityLump;
   }

   public final void setStripLumps(boolean stripLumps) {
      this.stripLumps = stripLumps;
   }

   public final void setCreatorNote(boolean noteEnabled, String creatorNote) {
      // Call after setWriteEntityLump(true). If that flag is still false, the note is turned off
      // and creatorNote is left as it was.
      if (!this.writeEntityLump) {
         this.noteEnabled = false;
      } else {
         this.creatorNote = creatorNote;
         this.noteEnabled = noteEnabled;
      }
   }

   private void shiftLumpOffsets() {
      int offset = 0;
      // Offsets are realigned for the banner that writeBsp puts before each non-empty lump.
      this.map.lumps.realignAll(Constants.banner.length);
      for(LumpType type : this.map.lumps.getOrder()) {
         LumpData data = this.map.lumpData.get(type);
         // offset adds resizeLump's result plus the 4-aligned banner length for every lump up to
         // and including the current one.
         offset += this.map.lumps.resizeLump(type, data.data.length) + LumpTable.align4(Constants.banner.length);
         if (type == LumpType.GAME_LUMP) {
            GameLump gameLump = (GameLump)data;
            // Game lump entries move by the total gathered up to the game lump, so lumps later in
            // the order do not add to it.
            for(LumpEntry entry : gameLump.entries) {
               ((FaceEntry)entry).fileOffset += offset;
            }
         }
      }

   }

   private void writeBsp() {
      FileOutputStream out = null;
      try {
         // Output path joined with a backslash separator.
         String path = this.outputDir + "\\" + this.map.fileName;
         if (this.obfuscate) {
            path = path.replace(".bsp", "") + "_obf.bsp";
         }

         out = new FileOutputStream(path);
         out.write(this.map.magic);
         out.write(this.map.versionBytes);
         byte[] header = this.map.lumps.toBytes();
         int total = this.map.lumps.totalLength();
         // The total length is split at a random point into two header values
         int firstPart = (new Random()).nextInt(total / 2);
         int secondPart = total - firstPart;
         // Big-endian bytes reversed, so both values are stored little-endian.
         byte[] firstBytes = LumpTable.reverse((ByteBuffer.allocate(4)).putInt(firstPart).array());
         byte[] secondBytes = LumpTable.reverse((ByteBuffer.allocate(4)).putInt(secondPart).array());

         for(int i = 0; i < 4; ++i) {
            // Header bytes 432 to 439 are replaced by the two parts.
            header[i + 432] = firstBytes[i];
            header[i + 436] = secondBytes[i];
         }

         out.write(header);
         out.write(this.map.trailerBytes);
         // position tracks bytes written so far, so that gap lines each lump up with its table
         // offset. The start value must equal the length of everything written above.
         int position = 1036;
         for(LumpType type : this.map.lumps.getOrder()) {
            if (type != LumpType.PLACEHOLDER) {
               if (type == LumpType.ENTITIES && this.writeEntityLump) {
                  // The entity file sits next to the map, with "_l_0.lmp" in place of ".bsp".
                  String lumpPath = path.replace(".bsp", "_l_0.lmp");
                  try (FileOutputStream lumpOut = new FileOutputStream(lumpPath)) {
                     lumpOut.write(this.map.versionBytes);
                     lumpOut.write(LumpTable.intToBytes(0));
                     lumpOut.write(LumpTable.reverse(LumpTable.intToBytes(this.map.lumps.getVersion(LumpType.ENTITIES))));
                     lumpOut.write(LumpTable.reverse(LumpTable.intToBytes(this.entityLumpData.length)));
                     lumpOut.write(this.map.trailerBytes);
                     lumpOut.write(this.entityLumpData);
                  }
               }

               LumpData data = this.map.lumpData.get(type);
               // Lumps with no bytes are skipped, banner included.
               if (data.data.length > 0) {
                  out.write(Constants.banner);
                  int afterBanner = position + Constants.banner.length;
                  // Zero bytes fill the space up to the table offset. If the offset lies before
                  // the end of the banner, gap is negative and new byte[gap] throws.
                  int gap = this.map.lumps.getOffset(type) - afterBanner;
                  position = afterBanner + gap;
                  out.write(new byte[gap]);
                  // Bytes are rebuilt from the entries just before writing.
                  data.save();
                  out.write(data.data);
                  position += data.data.length;
               }
            }
         }

         // Writes 1 to 4 bytes. When position is already a multiple of 4 it still writes 4, e.g.
         // 1000 gives 4 and 1001 gives 3.
         int padding = 4 - position % 4;
         out.write(new byte[padding]);
         out.flush();
         out.close();
      } catch (NullPointerException e) {
         AppGlobals.logger.exception("Bsp write error: Could not find " + this.outputDir, e);
      } catch (FileNotFoundException e) {
         AppGlobals.logger.exception("Bsp write error: Could not find " + this.outputDir, e);
      } catch (IOException e) {
         AppGlobals.logger.exception("Bsp write error: Unable to write to disk! Insufficient authorization?", e);
      } catch (Exception e) {
         AppGlobals.logger.exception("Unexpected error while writing bsp.", e);
      } finally {
         // The map file is closed on every path, also when a write above failed.
         if (out != null) {
            try {
               out.close();
            } catch (IOException e) {
            }
         }
      }

   }

   @Override
   protected final Object runTask() throws ByteManipulationException, IOException {
      EntitiesLump entities = (EntitiesLump)this.map.lumpData.get(LumpType.ENTITIES);
      String note = this.creatorNote;
      // entries[0] must exist. The text is added under the "comment" key of the first entity.
      KeyValueEntry firstEntity = (KeyValueEntry)entities.entries[0];
      String comment = "\n\nThis map cannot be decompiled.\nThe creator of this map does not wish for anyone to decompile it.\nPlease respect this decision and do not continue trying.\nIf you just want to know how something works consider contacting the dev directly.\nMost of us devs are perfectly happy to share knowledge. We just dislike theft.\n";
      if (note != null) {
         comment = comment + "Additional creators note:\n" + note + "\n";
      }

      firstEntity.addValue("comment", comment + "\nVisit mapprotect.example to get your map protected!\n");
      entities.save();
      if (this.clearEntities) {
         entities.clearEntries();
         entities.save();
      }

      if (this.writeEntityLump) {
         // Captured before the entries are emptied. These bytes become the body of the .lmp file.
         this.entityLumpData = entities.data;
         if (entities.entries.length > 0) {
            entities.entries = new LumpEntry[0];
         }

         if (this.noteEnabled) {
            entities.addNote(this.creatorNote);
         }

         if (this.stripLumps) {
            entities.stripKeys();
         }

         entities.save();
      }

      // Offsets are recomputed after the entity bytes change size and before anything is written.
      this.shiftLumpOffsets();
      this.writeBsp();
      return null;
   }

   @Override
   protected final void onResult(Object result) {
   }
}
