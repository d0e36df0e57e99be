package app.protocol;

import app.version.BuildInfo;
import app.bsp.LumpTable;
import exceptions.PacketSenderException;
import lombok.SneakyThrows;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class PacketWriter {
	// Magic word for identifying protocol packets (whether Error or Data Packets): JSPROTECTION
	/**
	 * The Data Packet's magic word: "JSPROTECTION"
	 */
	private static final byte[] magic = "JSPROTECTION".getBytes();
	
	// Write the specified JSON object.
	@SneakyThrows
	public static void write(Socket socket, JSONObject jsonData) throws PacketSenderException {
		try {
			// The version is written into the caller's object, which changes it, so that the
			// reader's version check passes.
			jsonData.put(PacketType.PacketField.VERSION.name(), BuildInfo.version);
			
			// Initialize streams
			OutputStream out = socket.getOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			
			byte[] rawData = jsonData.toString().getBytes();
			
			// Compress data
			byte[] compressedData = LumpTable.compress(rawData);
			
			// Write magic word
			dos.write(magic);
			
			// Expected length
			int expectedLength = compressedData.length;
			// The header holds the magic word, then the compressed length, then the raw length,
			// both as 4-byte big-endian ints, matching the readInt calls in PacketReader.
			dos.write(ByteBuffer.allocate(4).putInt(expectedLength).array());
			
			// Real length
			int realLength = rawData.length;
			dos.write(ByteBuffer.allocate(4).putInt(realLength).array());
			
			// Write data
			dos.write(compressedData);
			
			// Flush stream
			dos.flush();
		} catch (IOException e) {
			// Declared on write, so callers can answer a failed send.
			throw new PacketSenderException("Packet creation failed.",e);
		}
	}
}
