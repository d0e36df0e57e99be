package bsp.lump;

import bsp.lump.entry.LumpEntry;
import exceptions.ByteManipulationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One lump's bytes and the entries that its class reads from them.
 */
public abstract class LumpData {
	protected final LumpType type;
	public byte[] data;
	public LumpEntry[] entries;

	protected LumpData(LumpType type) {
		this.type = type;
	}

	/**
	 * Keeps the bytes and sizes entries by the record size (none when it is 0), then loads them.
	 */
	public final void parse(byte[] data) throws ByteManipulationException {
		this.data = data;
		// Integer division drops a partial record: a TEXINFO lump of 150 bytes at 72 each gives 2
		// entries.
		this.entries = new LumpEntry[type.entrySize == 0 ? 0 : data.length / type.entrySize];
		load();
	}

	protected abstract void load() throws ByteManipulationException;

	/**
	 * Rebuilds data from the entries, each one's write() first, then its bytes in order.
	 */
	public void save() throws ByteManipulationException, IOException {
		ByteArrayOutputStream streamWriter = new ByteArrayOutputStream();
		// Every slot must hold an entry by now, so load must fill the whole array it was given.
		for(LumpEntry entry: entries) {
			entry.write();
			streamWriter.write(entry.data);
		}
		data = streamWriter.toByteArray();
	}
}
