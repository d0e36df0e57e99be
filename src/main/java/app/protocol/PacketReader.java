package app.protocol;

import app.version.BuildInfo;
import app.bsp.LumpTable;
import exceptions.PacketReaderException;
import lombok.SneakyThrows;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PacketReader {
	private Socket socket;
	private LogSink log;
	
	// Magic word for identifying protocol packets (Data Packets): JSPROTECTION
	private static final byte[] magic = "JSPROTECTION".getBytes();
	
	// Largest expansion factor that deflate-compressed data can reach
	private static final long maxDeflateRatio = 1032L;
	
	// Create a new packet on the specified socket, using the specified LogSink for information.
	public PacketReader(Socket socket, LogSink log) {
		this.socket = socket;
		this.log = log;
	}
	
	// Read the JSON data contained in a protocol packet, if any
	public final JSONObject read() throws PacketReaderException {
		try {
			// Reads block for at most 30 seconds, after which they fail as "Unable to read from
			// socket."
			socket.setSoTimeout(30000);
			
			// Open an input stream
			InputStream is = socket.getInputStream();
			DataInputStream dis = new DataInputStream(is);
			
			// Check the magic word
			byte[] checkMagic = new byte[magic.length];
			// The magic word may arrive in more than one piece, so it is read in full.
			dis.readFully(checkMagic);
			
			if (!Arrays.equals(checkMagic,magic)) {
				throw new PacketReaderException("Incorrect magic word.");
			}
			
			// Read the expected length;
			int compressedLength = dis.readInt();
			int rawLength = dis.readInt();
			
			// Lengths are validated before allocation, so a header cannot make the reader allocate
			// more than about 1 MB compressed or 1032 times that uncompressed.
			if (compressedLength<=0 || compressedLength>1000000) {
				throw new PacketReaderException("Packet too large (max: 1 MB).");
			}
			
			// The product is computed in long so that it cannot overflow; for example, 1000000 *
			// 1032 exceeds the int range.
			if (rawLength<=0 || (long)rawLength > (long)compressedLength*maxDeflateRatio) {
				throw new PacketReaderException("Invalid uncompressed packet length.");
			}
			
			log.info("Packet Reader", "Expecting " + compressedLength + " (" + rawLength + ") bytes.");
			
			// Read the packet data
			byte[] compressedData = new byte[compressedLength];
			
			dis.readFully(compressedData);
			
			// Read value is JSON data
			return parse(new String(LumpTable.decompress(compressedData,rawLength)));
		} catch (DataFormatException e) {
			throw new PacketReaderException("Unable to decompress packet",e);
		} catch (EOFException e) {
			throw new PacketReaderException("Read byte amount differs from expected amount.",e);
		} catch (PacketReaderException e) {
			// A refused packet keeps its own reason.
			throw e;
		} catch (Exception e) {
			throw new PacketReaderException("Unable to read from socket.",e);
		}
	}
	
	// Parse the JSON in a data packet, if any.
	@SneakyThrows
	private JSONObject parse(String rawJson) {
		JSONObject packet;
		
		try {
			// Convert String data to JSON
			packet = new JSONObject(rawJson);
			
			// Read packet type
			PacketType type = PacketType.valueOf(packet.get(PacketType.PacketField.TYPE.name()).toString());
			
			log.info("", "Packet Type: " + type);
			
			// Read value of each member of packet
			for (PacketType.PacketField member : type.fields) {
				// Each call throws a JSONException for a missing field, which turns a missing
				// field into a PacketReaderException.
				packet.get(member.name());
			}
			
			// An exact string match is required; any other version is rejected, whether it is
			// older or newer.
			if (packet.get(PacketType.PacketField.VERSION.name()).toString().compareTo(BuildInfo.version) != 0) {
				throw new PacketReaderException("Outdated Version. Plase update.");
			}
		} catch (JSONException e) {
			throw new PacketReaderException("Packet is not JSON or is missing required tags.", e);
		}
		
		return packet;
	}
}
