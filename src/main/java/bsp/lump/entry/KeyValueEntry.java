package bsp.lump.entry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entity block of quoted key-value lines; keys keep first-seen order and may repeat.
 */
public final class KeyValueEntry extends LumpEntry {
	/**
	 * A key maps to every value seen for it, in the order they were seen.
	 */
	private HashMap<String, ArrayList<String>> keyValuePairs = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> keyOrder = new ArrayList<String>();

	public KeyValueEntry(byte[] entryData) {
		super(entryData);

		// Extract data.
		String rawData = new String(entryData).trim();

		// Split data into key-value pairs.
		String[] entries = rawData.substring(1, rawData.length() - 2).trim().split("\n");
		for (String entry: entries) {
			if (entry.length() > 0) {
				// Extract key-value pair and strip quotes.
				int splitIndex = entry.indexOf(" ");
				String key = entry.substring(0, splitIndex).trim();
				String value = entry.substring(splitIndex, entry.length()).trim();
				// Quotes are removed here and added back in write().
				this.addValue(key.replace("\"", ""), value.replace("\"", ""));
			}
		}
	}

	public final void addValue(String key, String value) {
		// Add key if it does not exist.
		if (!this.keyValuePairs.containsKey(key)) {
			// Recording the key only on first sight keeps write() from printing it twice.
			this.keyOrder.add(key);
			this.keyValuePairs.put(key, new ArrayList<String>());
		}

		// Add value;
		this.keyValuePairs.get(key).add(value);
	}

	public final void resetOrigin() {
		if (!this.keyValuePairs.containsKey("origin")) {
			return;
		}

		// Only reset origin of supported entity classes.
		try {
			// Lower-case class names become enum names, e.g. "logic_auto" to LOGIC_AUTO; any other
			// name leaves the origin as it is.
			EntityClass.valueOf(keyValuePairs.get("classname").get(0).toUpperCase());
		} catch (IllegalArgumentException exception) {
			return;
		}

		// Build new origin string.
		String originString = "";
		// The new origin is "0 0 0".
		originString += Integer.valueOf(0).toString() + " ";
		originString += Integer.valueOf(0).toString() + " ";
		originString += Integer.valueOf(0).toString();

		// Set entity origin.
		for (int pairIndex = 0; pairIndex < this.keyValuePairs.get("origin").size(); pairIndex++) {
			this.keyValuePairs.get("origin").set(pairIndex, originString);
		}
	}

	@Override
	public final void write() throws IOException {
		ByteArrayOutputStream streamWriter = new ByteArrayOutputStream();

		streamWriter.write((new byte[] {0x7B, 0x0A}));	// {

		for (int keyIndex = 0; keyIndex < keyOrder.size(); keyIndex++) {
			String key = keyOrder.get(keyIndex);
			// A repeated key is written once per value, so repeats survive a round trip.
			for(int pairIndex = 0; pairIndex < keyValuePairs.get(key).size(); ++pairIndex) {
				String value = keyValuePairs.get(key).get(pairIndex);
				streamWriter.write(("\"" + key + "\"").getBytes());
				streamWriter.write(new byte[] {0x20});
				streamWriter.write(("\"" + value + "\"").getBytes());
				streamWriter.write(new byte[] {0x0A});
			}
		}

		streamWriter.write((new byte[] {0x7D, 0x0A}));	// }

		streamWriter.close();
		this.data = streamWriter.toByteArray();
	}
}
