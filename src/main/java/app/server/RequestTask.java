/*
 * Runs one request packet against the server and passes the reply back to the Request that created
 * it. runTask opens a socket, writes the JSON packet and reads the reply; onResult hands that
 * reply to the listener's onResponse and then brings the main window to the front.
 */
package app.server;

import app.BackgroundTask;
import app.protocol.ErrorPacket;
import app.protocol.LogSink;
import app.protocol.PacketReader;
import app.protocol.PacketType.PacketField;
import app.protocol.PacketWriter;
import app.bsp.LumpTable;
import exceptions.PacketReaderException;
import exceptions.PacketSenderException;
import ui.MainFrame;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.json.JSONObject;

public final class RequestTask extends BackgroundTask {
   private JSONObject request;
   private Request listener;

   public RequestTask(Request listener, JSONObject request) {
      // The task is labelled by the packet's TYPE entry, so the request must already contain one.
      super("Server Request", request.get(PacketField.TYPE.name()).toString());
      this.listener = listener;
      this.request = request;
   }

   private JSONObject sendRequest() {
      // The socket is closed on every path, also when the request or its answer fails.
      try (Socket socket = new Socket(System.getProperty("server.host", "connect.mapservice.example"), 49049)) {
         PacketWriter.write(socket, this.request);
         return new PacketReader(socket, new LogSink()).read();
      } catch (UnsupportedEncodingException e) {
         // Each handled failure becomes an error packet's JSON, so the listener receives a reply
         // object instead of an exception. UnsupportedEncodingException is an IOException, so it
         // must be caught first to get its own message.
         String message = "Deflation/ Inflation issue: \n" + LumpTable.describe(e);
         return (new ErrorPacket(message)).toJson();
      } catch (IOException e) {
         String message = "Unable to connect to server or timeout (make sure you can reach www.mapservice.example): \n" + LumpTable.describe(e);
         return (new ErrorPacket(message)).toJson();
      } catch (PacketSenderException e) {
         String message = "Unable to send request packet: \n" + LumpTable.describe(e);
         return (new ErrorPacket(message)).toJson();
      } catch (PacketReaderException e) {
         String message = "Unable to read response packet: \n" + LumpTable.describe(e);
         return (new ErrorPacket(message)).toJson();
      }
   }

   protected final Object runTask() {
      return this.sendRequest();
   }

   /**
    * The result cast here is the object that sendRequest returned: either the server's reply or an
    * error packet.
    */
   protected final void onResult(Object result) {
      JSONObject response = (JSONObject)result;
      this.listener.onResponse(response);
      MainFrame.frame.toFront();
   }
}
