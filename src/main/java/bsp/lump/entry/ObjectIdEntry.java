/*
 * Exposes the int at bytes 68 to 71 of a texinfo record as texData; write() patches only those
 * four bytes.
 */
package bsp.lump.entry;

import app.binary.BinaryReader;
import app.bsp.LumpTable;

public final class ObjectIdEntry extends LumpEntry {
	public int texData;

	public ObjectIdEntry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		BinaryReader binaryReader = new BinaryReader(entryData);
		// Skips the first 68 bytes to reach the stored texdata index.
		binaryReader.readBytes(68);
		this.texData = binaryReader.readInt();
	}

	@Override
	public final void write() throws exceptions.ByteManipulationException {
		// Offset 68 must match the 68 bytes skipped in the constructor.
		LumpTable.writeReversed(LumpTable.intToBytes(texData), data, 68);
	}
}
