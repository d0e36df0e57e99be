/*
 * Base for server requests: a packet type, a JSON payload, and a callback that receives the
 * server's reply.
 */
package app.server;

import app.protocol.PacketType;

import org.json.JSONObject;

public abstract class Request {
   public PacketType type = PacketType.EMPTY;
   protected JSONObject payload;

   public abstract void onResponse(JSONObject response);
}
