/*
 * Splits the edge lump's bytes into fixed-size records, each decoded as an array of shorts.
 */
package bsp.lump;

import app.binary.BinaryReader;
import bsp.lump.entry.ShortArrayEntry;

public final class EdgeLump extends LumpData {
	public EdgeLump() {
		super(LumpType.EDGES);
	}

	@Override
	protected final void load() throws exceptions.ByteManipulationException {
		BinaryReader binaryReader = new BinaryReader(data);
		for(int i = 0; i < entries.length; ++i) {
			// Reads are sequential, so record i begins at i times entrySize.
			entries[i] = new ShortArrayEntry(binaryReader.readBytes(type.entrySize));
		}
	}
}
