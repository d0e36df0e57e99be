package bsp.lump.entry;

import app.binary.BinaryReader;
import app.bsp.LumpTable;

/**
 * Three consecutive 4-byte ints; write() puts them back at offsets 0, 4 and 8.
 */
public final class IntTripleEntry extends LumpEntry {
	private int p0;
	public int p1;
	public int p2;

	public IntTripleEntry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		BinaryReader binaryReader = new BinaryReader(entryData);
		// Read order sets the byte layout, and write() must keep the same offsets.
		this.p0 = binaryReader.readInt();
		this.p1 = binaryReader.readInt();
		this.p2 = binaryReader.readInt();
	}

	@Override
	public final void write() throws exceptions.ByteManipulationException {
		// Only the 12 bytes used here are overwritten; any later bytes of the record stay as they
		// were.
		LumpTable.writeReversed(LumpTable.intToBytes(p0), data, 0);
		LumpTable.writeReversed(LumpTable.intToBytes(p1), data, 4);
		LumpTable.writeReversed(LumpTable.intToBytes(p2), data, 8);
	}
}
