/*
 * Exposes the short at bytes 2 and 3 of a record as p0, and write() patches only those bytes.
 */
package bsp.lump.entry;

import app.binary.BinaryReader;
import app.bsp.LumpTable;

public final class ShortEntry extends LumpEntry {
	public short p0;

	public ShortEntry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		BinaryReader binaryReader = new BinaryReader(entryData);

		binaryReader.readBytes(2);	// Skip the first two bytes.
		this.p0 = binaryReader.readShort();
	}

	@Override
	public final void write() throws exceptions.ByteManipulationException {
		// Offset 2 matches the two bytes skipped when reading.
		LumpTable.writeReversed(LumpTable.shortToBytes(p0), data, 2);
	}
}
