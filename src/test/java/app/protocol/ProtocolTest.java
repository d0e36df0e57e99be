package app.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.bsp.LumpTable;
import exceptions.PacketReaderException;

class ProtocolTest {
	private ServerSocket server;
	private Socket client;
	private Socket accepted;

	@BeforeEach
	void connect() throws Exception {
		// Port 0 takes any free port. A backlog of 1 on loopback is enough for the one client.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		// accept returns once the client above has connected, so both ends exist before each test.
		accepted = server.accept();
	}

	@AfterEach
	void close() throws Exception {
		client.close();
		accepted.close();
		server.close();
	}

	@Test
	void aWrittenPacketReadsBack() throws Exception {
		JSONObject packet = new JSONObject().put("TYPE", PacketType.ERROR).put("ERROR", "some error");
		PacketWriter.write(client, packet);
		JSONObject read = new PacketReader(accepted, new LogSink()).read();
		assertEquals("ERROR", read.getString("TYPE"));
		assertEquals("some error", read.getString("ERROR"));
	}

	@Test
	void refusesWhatIsNotAPacketOfThisVersion() throws Exception {
		// raw writes a 12-byte magic, the compressed length, the raw length, then the data. A
		// refused packet's leftover bytes would be read as the next packet, so each case gets a
		// fresh connection.
		assertEquals("Incorrect magic word.", refusal(raw("JSPROTECTIOX".getBytes(), 10, 10, new byte[0])));
		reconnect();
		// The size check refuses a length of 0 as well as one of 1000001.
		assertEquals("Packet too large (max: 1 MB).", refusal(raw("JSPROTECTION".getBytes(), 0, 10, new byte[0])));
		reconnect();
		assertEquals("Packet too large (max: 1 MB).", refusal(raw("JSPROTECTION".getBytes(), 1000001, 10, new byte[0])));
		reconnect();
		// Valid JSON with type ERROR but no ERROR field counts as missing tags.
		assertEquals("Packet is not JSON or is missing required tags.", refusal(json("{\"TYPE\":\"ERROR\",\"VERSION\":\"2023.12.01\"}")));
		reconnect();
		// A VERSION older than the reader's is refused as outdated.
		assertEquals("Outdated Version. Plase update.", refusal(json("{\"TYPE\":\"EMPTY\",\"VERSION\":\"2022.01.01\"}")));
	}

	private void reconnect() throws Exception {
		close();
		connect();
	}

	private byte[] json(String text) {
		byte[] raw = text.getBytes();
		// -1 makes raw write the compressed data's own length.
		return raw("JSPROTECTION".getBytes(), -1, raw.length, LumpTable.compress(raw));
	}

	private static byte[] raw(byte[] magic, int compressedLength, int rawLength, byte[] data) {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.write(magic);
			out.writeInt(compressedLength < 0 ? data.length : compressedLength);
			out.writeInt(rawLength);
			out.write(data);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return bytes.toByteArray();
	}

	// The reason the reader gives for refusing the bytes.
	private String refusal(byte[] bytes) throws Exception {
		client.getOutputStream().write(bytes);
		client.getOutputStream().flush();
		// A new reader on the accepted socket reads the bytes written above.
		return assertThrows(PacketReaderException.class, () -> new PacketReader(accepted, new LogSink()).read()).getMessage();
	}
}
