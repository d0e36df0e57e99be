/*
 * Cuts the lump's bytes into strings at each zero byte and sizes the entry array from the count
 * found.
 */
package bsp.lump;

import bsp.lump.entry.LumpEntry;
import bsp.lump.entry.StringEntry;
import java.util.ArrayList;
import java.util.Arrays;

public final class TexdataStringDataLump extends LumpData {
	public TexdataStringDataLump() {
		super(LumpType.TEXDATA_STRING_DATA);
	}

	@Override
	protected final void load() {
		int entryStart = 0;
		int entryLength = 0;
		ArrayList<StringEntry> entries = new ArrayList<StringEntry>();
		for(byte entryByte: data) {
			entryLength++;
			if(entryByte == 0) {
				// For bytes a,b,0,c,0 the slices are [0,3) and [3,5), each keeping its zero byte;
				// trailing bytes with no zero after them are dropped.
				byte[] entryData = Arrays.copyOfRange(data, entryStart, entryLength);
				entries.add(new StringEntry(entryData));
				entryStart = entryLength;
			}
		}
		this.entries = new LumpEntry[entries.size()];
		this.entries = entries.toArray(this.entries);
	}
}
