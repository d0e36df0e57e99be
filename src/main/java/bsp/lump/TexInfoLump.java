/*
 * Splits the texinfo lump into fixed-size records and keeps from each only the int at byte offset
 * 68.
 */
package bsp.lump;

import app.binary.BinaryReader;
import bsp.lump.entry.ObjectIdEntry;

public final class TexInfoLump extends LumpData {
	public TexInfoLump() {
		super(LumpType.TEXINFO);
	}

	@Override
	protected final void load() throws exceptions.ByteManipulationException {
		BinaryReader binaryReader = new BinaryReader(data);
		for(int i = 0; i < entries.length; ++i) {
			entries[i] = new ObjectIdEntry(binaryReader.readBytes(type.entrySize));
		}
	}
}
