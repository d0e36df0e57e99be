package bsp.lump.entry;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the raw bytes in data; value is only a trimmed, lower-case copy.
 */
public final class StringEntry extends LumpEntry {
	public String value;

	public StringEntry(byte[] entryData) {
		super(entryData);
		// Store the value trimmed and in lower case.
		this.value = new String(entryData, StandardCharsets.UTF_8).trim().toLowerCase();
	}

	@Override
	public final void write() {

	}
}
