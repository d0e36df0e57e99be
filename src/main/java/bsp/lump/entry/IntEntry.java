/*
 * Holds a record's first four bytes as an int and writes it back reversed at offset 0, leaving any
 * later bytes untouched.
 */
package bsp.lump.entry;

import app.binary.BinaryReader;
import app.bsp.LumpTable;

public final class IntEntry extends LumpEntry {
	private int value;

	public IntEntry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		BinaryReader binaryReader = new BinaryReader(entryData);
		this.value = binaryReader.readInt();
	}

	@Override
	public final void write() throws exceptions.ByteManipulationException {
		LumpTable.writeReversed(LumpTable.intToBytes(this.value), data, 0);
	}
}
