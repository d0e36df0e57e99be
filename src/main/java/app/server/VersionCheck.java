/*
 * Asks the server whether this client version is current. A reply without an error does nothing;
 * an error containing "Outdated Version" shows a warning, opens the download page and ends the
 * process, and any other error is only logged.
 */
package app.server;

import app.SourceChooser;
import app.protocol.PacketType;
import app.protocol.PacketType.PacketField;
import main.AppGlobals;

import org.json.JSONObject;

public final class VersionCheck extends Request {
   public VersionCheck() {
      this.type = PacketType.VERSION_CHECK;
      this.payload = new JSONObject();
      this.payload.put(PacketField.TYPE.name(), this.type);
   }

   public final void send() {
      (new RequestTask(this, this.payload)).execute();
   }

   public final void onResponse(JSONObject response) {
      if (PacketType.valueOf(response.get(PacketField.TYPE.name()).toString()) == PacketType.ERROR) {
         String error = response.get(PacketField.ERROR.name()).toString();
         if (error.contains("Outdated Version")) {
            AppGlobals.logger.warning("Outdated Version", "There is a new version out! Download it now to proceed.");
            SourceChooser.openUrl("https://www.mapservice.example/#download");
            // Exits with status -1 right after opening the page, which stops the application.
            System.exit(-1);
         } else {
            AppGlobals.logger.error("Server Response error", error);
         }
      }

   }
}
