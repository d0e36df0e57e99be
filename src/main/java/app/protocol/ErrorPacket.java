package app.protocol;

import org.json.JSONObject;

// Data Packet exchanged with a server, in the simple form of an Error packet.
public final class ErrorPacket {
	/**
	 * The type is stored as the enum constant, and the version is only added by PacketWriter when
	 * the packet is sent.
	 */
	private JSONObject json = new JSONObject();
	
	// Create a new instance of an Error packet carrying the given error message
	public ErrorPacket(String error) {
		json.put(PacketType.PacketField.TYPE.name(), PacketType.ERROR);
		json.put(PacketType.PacketField.ERROR.name(), error);
	}
	
	// Return the packet's contents as a JSON object
	public final JSONObject toJson() {
		return json;
	}
}
