/*
 * Stand-in for the maker's server, which cannot be had here. It listens on 127.0.0.1 (port 49049,
 * or the first argument), reads one request per connection with the project's own PacketReader and
 * answers with PacketWriter. The second argument sets its own version, so that an outdated client
 * can be tried. As the licence server it refuses every protection request: nothing makes it
 * accept one.
 */
package server;

import app.bsp.LumpTable;
import app.codec.Codec;
import app.protocol.ErrorPacket;
import app.protocol.LogSink;
import app.protocol.PacketReader;
import app.protocol.PacketType;
import app.protocol.PacketType.PacketField;
import app.protocol.PacketWriter;
import app.version.BuildInfo;
import exceptions.PacketReaderException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerStandIn {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 49049;
		if (args.length > 1) {
			BuildInfo.version = args[1];
		}
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Server stand-in version " + BuildInfo.version + " listening on 127.0.0.1:" + port);
			while (true) {
				try (Socket socket = server.accept()) {
					PacketWriter.write(socket, answer(socket));
				} catch (Exception e) {
					System.out.println("Unable to answer: " + LumpTable.fullMessage(e));
				}
			}
		}
	}

	// Reads one request, prints its type and the fields used, and builds the answer.
	private static JSONObject answer(Socket socket) throws IOException {
		JSONObject request;
		try {
			request = new PacketReader(socket, new LogSink()).read();
		} catch (PacketReaderException e) {
			System.out.println("UNREADABLE " + LumpTable.fullMessage(e));
			return new ErrorPacket(LumpTable.describe(e)).toJson();
		}

		PacketType type = PacketType.valueOf(request.get(PacketField.TYPE.name()).toString());
		JSONObject used = new JSONObject();
		JSONObject response = new JSONObject();
		switch (type) {
			case VERSION_CHECK:
				used.put(PacketField.VERSION.name(), request.get(PacketField.VERSION.name()));
				response.put(PacketField.TYPE.name(), PacketType.VERSION_CHECK);
				break;
			case ERROR_REPORT:
			case REVIEW:
				for (PacketField field : type.fields) {
					used.put(field.name(), request.get(field.name()));
				}
				response.put(PacketField.TYPE.name(), PacketType.EMPTY);
				break;
			case FINGERPRINT_SIMILARITY_REQUEST:
				int similarity = similarity(request);
				used.put(PacketField.FINGERPRINT_SIMILARITY.name(), similarity);
				response.put(PacketField.TYPE.name(), PacketType.FINGERPRINT_SIMILARITY_RESPONSE);
				response.put(PacketField.FINGERPRINT_SIMILARITY.name(), similarity);
				break;
			case PROTECTION_FULL_REQUEST:
			case PROTECTION_UPDATE_REQUEST:
				response = new ErrorPacket("License refused: this stand-in for the licence server accepts no license.").toJson();
				break;
			default:
				response = new ErrorPacket("Unexpected request type: " + type).toJson();
		}
		System.out.println(type + " " + used);
		return response;
	}

	// Share, in whole percent, of the map's material hashes whose low 24 bits are the RGB of some
	// pixel of the fingerprint image; 0 when the map has no hashes.
	private static int similarity(JSONObject request) throws IOException {
		JSONArray hashes = request.getJSONObject(PacketField.FINGERPRINT_DATA.name()).getJSONArray("material_hashes");
		String hex = request.getJSONObject(PacketField.FINGERPRINT_IMAGE.name()).getString("image");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Codec.hexToBytes(hex)));
		HashSet<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				colours.add(image.getRGB(x, y) & 0xFFFFFF);
			}
		}
		if (hashes.length() == 0) {
			return 0;
		}
		int found = 0;
		for (int i = 0; i < hashes.length(); i++) {
			if (colours.contains(hashes.getInt(i) & 0xFFFFFF)) {
				found++;
			}
		}
		return found * 100 / hashes.length();
	}
}
