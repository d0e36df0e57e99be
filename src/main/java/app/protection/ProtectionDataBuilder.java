package app.protection;

import bsp.surfaceprop.BspTestTask;

import app.bsp.BspFile;
import bsp.lump.BrushLump;
import bsp.lump.BrushSideLump;
import bsp.lump.LumpType;
import bsp.lump.TexInfoLump;
import bsp.lump.TexdataStringDataLump;
import bsp.lump.entry.IntTripleEntry;
import bsp.lump.entry.LumpEntry;
import bsp.lump.entry.ObjectIdEntry;
import bsp.lump.entry.ShortEntry;
import bsp.lump.entry.StringEntry;

import exceptions.SurfacepropException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds ProtectionData from the brush, brush-side, texinfo and texture-string lumps of one BSP.
 */
public final class ProtectionDataBuilder {
   private BspFile bsp;
   private BspTestTask nameResolver;

   public ProtectionDataBuilder(BspFile bsp, BspTestTask nameResolver) {
      this.bsp = bsp;
      this.nameResolver = nameResolver;
   }

   public final ProtectionData build() throws SurfacepropException {
      BrushSideLump brushSides = (BrushSideLump)this.bsp.lumpData.get(LumpType.BRUSHSIDES);
      // Arrays are sized to the full entry count. Entries of another type are skipped, which
      // leaves zeros at the end.
      short[] sidePlanes = new short[brushSides.entries.length];
      int index = 0;

      for(LumpEntry entry : brushSides.entries) {
         if (entry instanceof ShortEntry) {
            ShortEntry side = (ShortEntry)entry;
            sidePlanes[index++] = side.p0;
         }
      }

      BrushLump brushes = (BrushLump)this.bsp.lumpData.get(LumpType.BRUSHES);
      int[] firstSides = new int[brushes.entries.length];
      index = 0;

      for(LumpEntry entry : brushes.entries) {
         if (entry instanceof IntTripleEntry) {
            IntTripleEntry brush = (IntTripleEntry)entry;
            // firstSides and sideCounts are read from the same entries in the same order, so index
            // i in both refers to the same brush.
            firstSides[index++] = brush.p1;
         }
      }

      int[] sideCounts = new int[brushes.entries.length];
      index = 0;

      for(LumpEntry entry : brushes.entries) {
         if (entry instanceof IntTripleEntry) {
            IntTripleEntry brush = (IntTripleEntry)entry;
            sideCounts[index++] = brush.p2;
         }
      }

      TexInfoLump texInfo = (TexInfoLump)this.bsp.lumpData.get(LumpType.TEXINFO);
      int[] texData = new int[texInfo.entries.length];
      index = 0;

      for(LumpEntry entry : texInfo.entries) {
         if (entry instanceof ObjectIdEntry) {
            ObjectIdEntry info = (ObjectIdEntry)entry;
            texData[index++] = info.texData;
         }
      }

      // Texture string indices grouped by their surface property
      HashMap<String, ArrayList<Integer>> indicesByProp = new HashMap<>();
      TexdataStringDataLump stringData = (TexdataStringDataLump)this.bsp.lumpData.get(LumpType.TEXDATA_STRING_DATA);
      int stringIndex = 0;

      for(LumpEntry entry : stringData.entries) {
         if (entry instanceof StringEntry) {
            String textureName = ((StringEntry)entry).value;
            // One lookup per texture name through nameResolver, which may throw
            // SurfacepropException.
            String surfaceProp = this.nameResolver.getSurfaceProp(textureName);
            if (!indicesByProp.containsKey(surfaceProp)) {
               indicesByProp.put(surfaceProp, new ArrayList<>());
            }

            // stringIndex counts only StringEntry items. E.g. properties "metal", "wood", "metal"
            // give metal=[0, 2] and wood=[1].
            indicesByProp.get(surfaceProp).add(stringIndex++);
         }
      }

      // Lists are turned into int[] because ProtectionData and formatTextureMap expect int[]
      // values.
      HashMap<String, int[]> textureIndices = new HashMap<>();

      for(String surfaceProp : indicesByProp.keySet()) {
         textureIndices.put(surfaceProp, indicesByProp.get(surfaceProp).stream().mapToInt(Integer::intValue).toArray());
      }

      return new ProtectionData(firstSides, sideCounts, sidePlanes, texData, textureIndices);
   }
}
