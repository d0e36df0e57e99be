package bsp.lump.entry;

import java.io.IOException;

/**
 * Base of all lump records; data holds the raw bytes that write() updates.
 */
public abstract class LumpEntry {
	public byte[] data;

	public LumpEntry(byte[] entryData) {
		this.data = entryData;
	}

	/**
	 * Must be called before data is written out, or changes to fields are lost.
	 */
	public abstract void write() throws exceptions.ByteManipulationException, IOException;
}
