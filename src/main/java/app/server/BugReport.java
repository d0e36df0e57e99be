/*
 * Builds an error-report packet from a stack trace plus the user's extra info and contact, sends
 * it through RequestTask, and logs either the server's error or a thank-you when the answer
 * arrives. Both constructors go through populate, so the payload always holds the same four
 * fields.
 */
package app.server;

import app.protocol.PacketType;
import app.protocol.PacketType.PacketField;
import main.AppGlobals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public final class BugReport extends Request {
   public BugReport(String stackTrace, String additionalInfo, String contact) {
      this.populate(stackTrace, additionalInfo, contact);
   }

   public BugReport(Throwable t, String additionalInfo, String contact) {
      // The full printed stack trace, including any causes, is captured as text through a
      // StringWriter.
      StringWriter w = new StringWriter();
      PrintWriter pw = new PrintWriter(w);
      t.printStackTrace(pw);
      this.populate(w.toString(), additionalInfo, contact);
   }

   private void populate(String stackTrace, String additionalInfo, String contact) {
      this.type = PacketType.ERROR_REPORT;
      this.payload = new JSONObject();
      this.payload.put(PacketField.TYPE.name(), this.type);
      this.payload.put(PacketField.BUG_STACKTRACE.name(), stackTrace);
      this.payload.put(PacketField.BUG_ADDITIONAL_INFO.name(), additionalInfo);
      this.payload.put(PacketField.BUG_CONTACT.name(), contact);
   }

   public final void send() {
      (new RequestTask(this, this.payload)).execute();
   }

   public final void onResponse(JSONObject response) {
      // PacketType.valueOf throws if the TYPE value is not a constant name, and get throws if a
      // key is missing; neither is caught here.
      if (PacketType.valueOf(response.get(PacketField.TYPE.name()).toString()) == PacketType.ERROR) {
         AppGlobals.logger.error("Server Response error", response.get(PacketField.ERROR.name()).toString());
      } else {
         AppGlobals.logger.info("Bug report", "Thanks for your help.");
      }
   }
}
