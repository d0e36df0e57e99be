package app.codec;

import exceptions.JsonConverterException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import lombok.SneakyThrows;

public final class Codec {
   private static final byte[] hexDigits = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

   /**
    * SneakyThrows lets JsonConverterException escape undeclared, so callers see it unchecked.
    */
   @SneakyThrows
   public static int[] parseIntArray(String text) {
      if (text.length() == 0) {
         throw new JsonConverterException("Empty String cannot be converted.");
      } else {
         // Brackets are removed anywhere in the text, so "[1, 2]" and "1, 2" both give {1, 2}.
         // Spaces around numbers are trimmed.
         String[] parts = text.replace("[", "").replace("]", "").split(",");
         int[] values = new int[parts.length];

         for(int i = 0; i < values.length; ++i) {
            values[i] = Integer.parseInt(parts[i].trim());
         }

         return values;
      }
   }

   @SneakyThrows
   public static String formatIntArray(int[] values) {
      if (values.length == 0) {
         throw new JsonConverterException("Empty String cannot be converted.");
      } else {
         String text = "";
         for(int value : values) {
            text = text + value + ", ";
         }

         // Drops the trailing ", ", e.g. {1, 2} gives "1, 2".
         return text.substring(0, text.length() - 2);
      }
   }

   @SneakyThrows
   public static byte[] hexToBytes(String hex) {
      ArrayList<String> pairs = new ArrayList<>();
      int length = hex.length();

      // The text is cut into two-character pairs, one per output byte.
      for(int i = 0; i < length; i += 2) {
         pairs.add(hex.substring(i, Math.min(length, i + 2)));
      }

      String[] pairArray = pairs.toArray(new String[0]);
      byte[] bytes = new byte[pairArray.length];

      for(int i = 0; i < bytes.length; ++i) {
         String pair;
         if ((pair = pairArray[i]).trim().length() > 2) {
            throw new JsonConverterException("String too short to convert to hexData.");
         }

         // High digit shifted by four plus low digit, e.g. "1F" gives (1 << 4) + 15 = 31.
         bytes[i] = (byte)((Character.digit(pair.charAt(0), 16) << 4) + Character.digit(pair.charAt(1), 16));
      }

      return bytes;
   }

   /**
    * Same "a, b, c" layout as formatIntArray, read back by parseShortArray; an empty array is
    * refused as there.
    */
   @SneakyThrows
   public static String formatShortArray(short[] values) {
      if (values.length == 0) {
         throw new JsonConverterException("Empty String cannot be converted.");
      }

      String text = "";
      for(int value : values) {
         text = text + value + ", ";
      }

      return text.substring(0, text.length() - 2);
   }

   public static short[] parseShortArray(String text) {
      String[] parts = text.split(",");
      short[] values = new short[parts.length];

      for(int i = 0; i < values.length; ++i) {
         values[i] = Short.parseShort(parts[i].trim());
      }

      return values;
   }

   public static String bytesToHex(byte[] bytes) throws JsonConverterException {
      if (bytes.length == 0) {
         throw new JsonConverterException("Empty byte array cannot be converted.");
      } else {
         // Two hex characters per byte, so the output is twice the input length.
         byte[] hex = new byte[bytes.length << 1];

         for(int i = 0; i < bytes.length; ++i) {
            // The mask gives 0..255, so a negative byte still indexes the table, e.g. (byte)-1
            // becomes 255 and then "FF".
            int value = bytes[i] & 255;
            hex[i << 1] = hexDigits[value >>> 4];
            hex[(i << 1) + 1] = hexDigits[value & 15];
         }

         return new String(hex, StandardCharsets.UTF_8);
      }
   }
}
