package app.license;

import app.codec.Codec;

import exceptions.JsonConverterException;
import exceptions.LicenseException;

public final class License {
   private String licenseText;

   public License(String licenseText) throws LicenseException {
      this.licenseText = licenseText;
      // The decoded bytes are dropped. Decoding only makes construction fail when the text is not
      // valid hex.
      decode(licenseText);
   }

   @Override
   public final String toString() {
      return this.licenseText;
   }

   private static byte[] decode(String text) throws LicenseException {
      try {
         return Codec.hexToBytes(text);
      } catch (Exception e) {
         // hexToBytes throws JsonConverterException without declaring it
         if (e instanceof JsonConverterException) {
            throw new LicenseException("Unable to parse into license.", (JsonConverterException)e);
         }

         // Exceptions of any other type pass through unchanged.
         throw e;
      }
   }
}
