package app.mapdata;

import app.license.License;

import app.bsp.BspFile;
import bsp.lump.FaceLump;
import bsp.lump.LumpData;
import bsp.lump.LumpType;
import bsp.lump.TexdataStringDataLump;
import bsp.lump.entry.FloatEntry;
import bsp.lump.entry.LumpEntry;
import bsp.lump.entry.StringEntry;

import exceptions.FingerprintDataException;

import org.json.JSONObject;

/**
 * Summary of one map: lump offsets and lengths, total face area, texture-name hashes, license text
 * and file name, all put into JSON by toJson.
 */
public final class MapSummary {
   /**
    * One slot per non-placeholder LumpType, so that count must stay at or below 64.
    */
   private int[] offsetArray = new int[64];
   private int[] lengthArray = new int[64];
   private int faceArea;
   private License license;
   private int[] materialHashes;
   private String mapName;

   public MapSummary() {
   }

   public MapSummary(BspFile bsp) throws FingerprintDataException {
      try {
         this.loadFrom(bsp);
         // Any exception from loadFrom or from the License constructor is rethrown wrapped in
         // FingerprintDataException.
         this.license = new License("");
      } catch (Exception e) {
         throw new FingerprintDataException("", e);
      }
   }

   public MapSummary(BspFile bsp, License license) {
      this.loadFrom(bsp);
      this.license = license;
   }

   public final JSONObject toJson() {
      JSONObject json = new JSONObject();
      json.put("offset_array", this.offsetArray);
      json.put("length_array", this.lengthArray);
      json.put("faceArea", this.faceArea);
      json.put("license", this.license.toString());
      json.put("material_hashes", this.materialHashes);
      json.put("mapname", this.mapName);
      return json;
   }

   private void loadFrom(BspFile bsp) {
      int index = 0;

      // Offsets and lengths of every real lump, placeholders skipped
      for(LumpType type : LumpType.values()) {
         if (type != LumpType.PLACEHOLDER) {
            // index counts only real lumps, so the slots stay packed with no gaps where
            // placeholders sit.
            this.offsetArray[index] = bsp.lumps.getOffset(type);
            this.lengthArray[index] = bsp.lumps.getLength(type);
            ++index;
         }
      }

      LumpData faceData = bsp.lumpData.get(LumpType.FACES);
      if (faceData instanceof FaceLump) {
         FaceLump faces = (FaceLump)faceData;
         float area = 0.0F;

         for(LumpEntry entry : faces.entries) {
            if (entry instanceof FloatEntry) {
               area += ((FloatEntry)entry).area;
            }
         }

         // The float sum is cut toward zero, e.g. 10.7 + 2.6 = 13.3 becomes 13. faceArea stays 0
         // when FACES is not a FaceLump.
         this.faceArea = (int)area;
      }

      TexdataStringDataLump stringData = (TexdataStringDataLump)bsp.lumpData.get(LumpType.TEXDATA_STRING_DATA);
      int[] hashes = new int[stringData.entries.length];

      for(int i = 0; i < stringData.entries.length; ++i) {
         // Each name becomes its String.hashCode, in lump order; equal names give equal hashes.
         hashes[i] = ((StringEntry)stringData.entries[i]).value.hashCode();
      }

      this.materialHashes = hashes;
      this.mapName = bsp.fileName;
   }
}
