/*
 * Packs a user's review (name, role, rating, text and a product key) into a packet, sends it
 * through RequestTask, and logs either the server's error or a thank-you. The payload is fixed in
 * the constructor, so send can be called as is.
 */
package app.server;

import app.protocol.PacketType;
import app.protocol.PacketType.PacketField;
import main.AppGlobals;

import org.json.JSONObject;

public final class ReviewSubmission extends Request {
   public ReviewSubmission(String name, String role, int rating, String text, String productKey) {
      this.type = PacketType.ERROR_REPORT;
      this.payload = new JSONObject();
      // The payload's TYPE entry marks the packet as a review; RequestTask also takes its task
      // label from this entry.
      this.payload.put(PacketField.TYPE.name(), PacketType.REVIEW);
      this.payload.put(PacketField.REVIEW_RATING.name(), rating);
      this.payload.put(PacketField.REVIEW_TEXT.name(), text);
      this.payload.put(PacketField.REVIEW_NAME.name(), name);
      this.payload.put(PacketField.REVIEW_ROLE.name(), role);
      this.payload.put(PacketField.REVIEW_PRODUCT.name(), productKey);
   }

   public final void send() {
      (new RequestTask(this, this.payload)).execute();
   }

   public final void onResponse(JSONObject response) {
      if (PacketType.valueOf(response.get(PacketField.TYPE.name()).toString()) == PacketType.ERROR) {
         AppGlobals.logger.error("Server Response error", response.get(PacketField.ERROR.name()).toString());
      } else {
         AppGlobals.logger.info("Review", "Thank you for your review!");
      }

   }
}
