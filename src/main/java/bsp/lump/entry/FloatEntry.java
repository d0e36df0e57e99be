/*
 * Exposes the float at bytes 24 to 27 of a record as area.
 */
package bsp.lump.entry;

import app.bsp.LumpTable;
import java.nio.ByteBuffer;

public final class FloatEntry extends LumpEntry {
	public float area;

	public FloatEntry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		this.area = LumpTable.readLittleFloat(LumpTable.copyRange(entryData, 24, 4));
	}

	@Override
	public final void write() throws exceptions.ByteManipulationException {
		// ByteBuffer yields big-endian bytes; writing them reversed restores the little-endian
		// order read at offset 24.
		byte[] floatData = ByteBuffer.allocate(4).putFloat(this.area).array();
		LumpTable.writeReversed(floatData, data, 24);
	}
}
