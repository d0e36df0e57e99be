package app.mapdata;

import app.codec.Codec;

import exceptions.FingerprintImageException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Holds a fingerprint image, kept as PNG both on disk and as hex text in JSON.
 */
public final class FingerprintImage {
   private BufferedImage image;

   public FingerprintImage(BufferedImage image) {
      this.image = image;
   }

   @SneakyThrows
   public FingerprintImage(JSONObject json) {
      // Expects "image" to hold the hex text that toJson writes.
      byte[] imageBytes = Codec.hexToBytes(json.get("image").toString());

      try {
         // ImageIO.read returns null when no reader accepts the bytes, so image can end up null
         // without an exception.
         this.image = ImageIO.read(new ByteArrayInputStream(imageBytes));
      } catch (IOException e) {
         throw new FingerprintImageException("Fingerprint image read error.", e);
      }
   }

   public final void saveFiles(String basePath) throws FingerprintImageException {
      try {
         ImageIO.write(this.image, "png", new File(basePath + "_fingerprint.png"));
         // The same PNG is written again under a .png_bk name as a backup copy.
         ImageIO.write(this.image, "png", new File(basePath + "_fingerprint.png_bk"));
      } catch (IOException e) {
         throw new FingerprintImageException("Fingerprint write error.", e);
      }
   }

   /**
    * SneakyThrows lets the checked FingerprintImageException escape without a throws clause.
    */
   @SneakyThrows
   public final JSONObject toJson() {
      try {
         JSONObject json = new JSONObject();
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         ImageIO.write(this.image, "png", stream);
         json.put("image", Codec.bytesToHex(stream.toByteArray()));
         return json;
      } catch (Exception e) {
         throw new FingerprintImageException("Fingerprint image conversion error.", e);
      }
   }
}
