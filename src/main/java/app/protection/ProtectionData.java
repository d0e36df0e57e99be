package app.protection;

import app.codec.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Brush, brush-side and texinfo arrays plus texture-string indices grouped by surface property,
 * stored as JSON string values.
 */
public final class ProtectionData {
   public int[] brushFirstSides;
   public int[] brushSideCounts;
   public short[] brushSidePlanes;
   private int[] texInfoTexData;
   private Map textureNameIndices;

   public ProtectionData(int[] brushFirstSides, int[] brushSideCounts, short[] brushSidePlanes, int[] texInfoTexData, HashMap textureNameIndices) {
      this.brushFirstSides = brushFirstSides;
      this.brushSideCounts = brushSideCounts;
      this.brushSidePlanes = brushSidePlanes;
      this.texInfoTexData = texInfoTexData;
      this.textureNameIndices = textureNameIndices;
   }

   public ProtectionData(JSONObject json) {
      this.brushFirstSides = Codec.parseIntArray(json.get(ProtectionKey.PROT_DATA01.name()).toString());
      this.brushSideCounts = Codec.parseIntArray(json.get(ProtectionKey.PROT_DATA02.name()).toString());
      // parseShortArray does not strip brackets, so this relies on the plain "a, b" text from
      // formatShortArray.
      this.brushSidePlanes = Codec.parseShortArray(json.get(ProtectionKey.PROT_DATA03.name()).toString());
      this.texInfoTexData = Codec.parseIntArray(json.get(ProtectionKey.PROT_DATA04.name()).toString());
      this.textureNameIndices = parseTextureMap(json.get(ProtectionKey.PROT_DATA06.name()).toString());
   }

   public final JSONObject toJson() {
      JSONObject json = new JSONObject();
      json.put(ProtectionKey.PROT_DATA01.name(), Codec.formatIntArray(this.brushFirstSides));
      json.put(ProtectionKey.PROT_DATA02.name(), Codec.formatIntArray(this.brushSideCounts));
      json.put(ProtectionKey.PROT_DATA03.name(), Codec.formatShortArray(this.brushSidePlanes));
      json.put(ProtectionKey.PROT_DATA04.name(), Codec.formatIntArray(this.texInfoTexData));
      json.put(ProtectionKey.PROT_DATA06.name(), formatTextureMap(this.textureNameIndices));
      return json;
   }

   // Format: {key={1, 2}, other={3}}
   private static String formatTextureMap(Map map) {
      // An empty map gives "", which parseTextureMap reads back as an empty map because its length
      // is under 2.
      if (map.size() == 0) {
         return "";
      } else {
         String text = "{";

         // HashMap order, so the order of keys in the text can differ between runs.
         for(String key : (Set<String>)map.keySet()) {
            String entry = text + key + "={";
            for(int index : (int[])map.get(key)) {
               entry = entry + index + ", ";
            }

            // Drops the ", " after the last index of this key.
            String trimmed = entry.substring(0, entry.length() - 2);
            text = trimmed + "}, ";
         }

         String trimmed = text.substring(0, text.length() - 2);
         return trimmed + "}";
      }
   }

   private static HashMap parseTextureMap(String text) {
      if (text.length() < 2) {
         return new HashMap();
      } else {
         // Outer braces are removed and entries are split on "},". E.g. "{a={1, 2}, b={3}}" gives
         // "a=1, 2" and "b=3" after the inner braces are stripped.
         String inner = text.substring(1, text.length() - 1);
         HashMap map = new HashMap();
         for(String part : inner.split("},")) {
            String entry = part.trim().replace("{", "").replace("}", "");
            ArrayList<Integer> values = new ArrayList<>();
            String[] keyAndValues = entry.split("=");
            // A key that holds "=", "{", "}" or "}," would not survive the round trip.
            String key = keyAndValues[0].trim();

            for(String number : keyAndValues[1].trim().split(",")) {
               values.add(Integer.parseInt(number.trim()));
            }

            // Stored as int[], the type formatTextureMap casts values to.
            map.put(key, values.stream().mapToInt(Integer::intValue).toArray());
         }

         return map;
      }
   }
}
