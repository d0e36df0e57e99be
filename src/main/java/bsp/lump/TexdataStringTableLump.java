/*
 * Splits the string table lump into fixed-size records, each read as one int.
 */
package bsp.lump;

import app.binary.BinaryReader;
import bsp.lump.entry.IntEntry;

public final class TexdataStringTableLump extends LumpData {
	public TexdataStringTableLump() {
		super(LumpType.TEXDATA_STRING_TABLE);
	}

	@Override
	protected final void load() throws exceptions.ByteManipulationException {
		BinaryReader binaryReader = new BinaryReader(data);
		for(int i = 0; i < entries.length; ++i) {
			// Record i starts at i times entrySize because reads are sequential.
			entries[i] = new IntEntry(binaryReader.readBytes(type.entrySize));
		}
	}
}
