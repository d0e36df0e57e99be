package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import app.license.License;
import app.protection.ProtectionData;
import exceptions.JsonConverterException;

class CodecTest {
	@Test
	void hexAndArrayTextRoundTrip() throws Exception {
		// The values include zero, -1 and both ends of the signed byte range, so hex output treats
		// bytes as unsigned: -1 gives FF and -128 gives 80.
		byte[] bytes = { 0, 31, -1, 127, -128 };
		assertEquals("001FFF7F80", Codec.bytesToHex(bytes));
		assertArrayEquals(bytes, Codec.hexToBytes(Codec.bytesToHex(bytes)));
		int[] ints = { 3, -1, 2000000 };
		assertArrayEquals(ints, Codec.parseIntArray(Codec.formatIntArray(ints)));
		// Parsing also accepts the spaced list form, not only the text that formatIntArray writes.
		assertArrayEquals(ints, Codec.parseIntArray("[3, -1, 2000000]"));
		short[] shorts = { 7, -8 };
		assertArrayEquals(shorts, Codec.parseShortArray(Codec.formatShortArray(shorts)));
	}

	@Test
	void emptyInputIsRefused() {
		// Empty text and empty arrays raise an exception rather than giving empty output.
		assertThrows(JsonConverterException.class, () -> Codec.parseIntArray(""));
		assertThrows(JsonConverterException.class, () -> Codec.formatIntArray(new int[0]));
		assertThrows(JsonConverterException.class, () -> Codec.bytesToHex(new byte[0]));
	}

	@Test
	void aLicenseMustBeHex() throws Exception {
		new License("0123456789abcdef0123456789ABCDEF");
		assertThrows(Exception.class, () -> new License("not a hex license"));
	}

	@Test
	void protectionDataReadsBackEqual() {
		HashMap<String, int[]> textures = new HashMap<String, int[]>();
		textures.put("metal", new int[] { 0, 2 });
		textures.put("wood", new int[] { 1 });
		// Runs once with textures and once with an empty map, so an empty texture map must also
		// survive the JSON round trip.
		for (HashMap<String, int[]> map : java.util.List.of(textures, new HashMap<String, int[]>())) {
			JSONObject json = new ProtectionData(new int[] { 0, 4 }, new int[] { 4, 6 }, new short[] { 1, -2 }, new int[] { 5 }, map).toJson();
			// Reparsing the printed JSON tests the text form, not only the object in memory.
			ProtectionData read = new ProtectionData(new JSONObject(json.toString()));
			assertArrayEquals(new int[] { 0, 4 }, read.brushFirstSides);
			assertArrayEquals(new short[] { 1, -2 }, read.brushSidePlanes);
			assertTrue(json.similar(read.toJson()), json + " / " + read.toJson());
		}
	}
}
