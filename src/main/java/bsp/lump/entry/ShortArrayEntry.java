/*
 * Reads a record as an array of shorts, and write() copies them back two bytes apart from offset
 * 0.
 */
package bsp.lump.entry;

import app.binary.BinaryReader;
import app.bsp.LumpTable;

public final class ShortArrayEntry extends LumpEntry {
	private short[] values;

	public ShortArrayEntry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		BinaryReader binaryReader = new BinaryReader(entryData);
		this.values = binaryReader.readShorts();
	}

	@Override
	public final void write() throws exceptions.ByteManipulationException {
		int byteOffset = 0;
		for (short shortData: values) {
			// Unlike the other entries, this uses writeBytes, not writeReversed.
			LumpTable.writeBytes(LumpTable.shortToBytes(shortData), data, byteOffset);
			byteOffset += 2;
		}
	}
}
