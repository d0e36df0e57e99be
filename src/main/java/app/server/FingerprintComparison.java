/*
 * Asks the server how closely a fingerprint image matches a BSP map and shows the answer in a
 * progress bar. send reads the map file, turns the image and a summary of the map into JSON, and
 * hands the packet to RequestTask. onResponse later sets the bar's value and tints it according to
 * the score.
 */
package app.server;

import app.bsp.BspFile;
import app.mapdata.FingerprintImage;
import app.mapdata.MapSummary;
import app.protocol.PacketType;
import app.protocol.PacketType.PacketField;
import exceptions.FingerprintMatchException;
import lombok.SneakyThrows;
import main.AppGlobals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JProgressBar;

import org.json.JSONObject;

public final class FingerprintComparison extends Request {
   private JProgressBar progressBar;
   private BufferedImage image;
   private File file;

   public FingerprintComparison(BufferedImage image, File file, JProgressBar progressBar) {
      this.type = PacketType.FINGERPRINT_SIMILARITY_REQUEST;
      this.progressBar = progressBar;
      this.image = image;
      this.file = file;
   }

   @SneakyThrows
   public final void send() {
      try {
         JSONObject payload = new JSONObject();
         // The map file is read on every call to send, not when the object is built.
         BspFile bsp = new BspFile(this.file);
         FingerprintImage fingerprintImage = new FingerprintImage(this.image);
         MapSummary fingerprintData = new MapSummary(bsp);
         payload.put(PacketField.TYPE.name(), this.type);
         payload.put(PacketField.FINGERPRINT_IMAGE.name(), fingerprintImage.toJson());
         payload.put(PacketField.FINGERPRINT_DATA.name(), fingerprintData.toJson());
         (new RequestTask(this, payload)).execute();
      } catch (Exception e) {
         throw new FingerprintMatchException("Unable to compare fingerprints.", e);
      }
   }

   public final void onResponse(JSONObject response) {
      if (PacketType.valueOf(response.get(PacketField.TYPE.name()).toString()) == PacketType.ERROR) {
         AppGlobals.logger.error("Server Response error", response.get(PacketField.ERROR.name()).toString());
      } else {
         // The similarity must arrive as an integer string; parseInt throws otherwise.
         int val = Integer.parseInt(response.get(PacketField.FINGERPRINT_SIMILARITY.name()).toString());
         // Scores outside 0 to 100 leave the bar untouched, including its indeterminate state.
         if (val >= 0 && val <= 100) {
            this.progressBar.setIndeterminate(false);
            this.progressBar.setValue(val);
            // Blend from red (no match) to green (full match)
            Color colorA = new Color(255, 180, 180);
            Color colorB = new Color(150, 255, 150);
            // Linear mix by score: at 50, p is 0.5 and the colour becomes (202, 217, 165) after
            // truncation; 0 gives the first colour and 100 the second.
            float p = val / 100.0F;
            float r = colorB.getRed() * p + colorA.getRed() * (1.0F - p);
            float g = colorB.getGreen() * p + colorA.getGreen() * (1.0F - p);
            float b = colorB.getBlue() * p + colorA.getBlue() * (1.0F - p);
            Color targetColor = new Color((int)r, (int)g, (int)b);
            this.progressBar.setForeground(targetColor);
         }
      }

   }
}
