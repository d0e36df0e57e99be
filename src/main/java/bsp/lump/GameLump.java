/*
 * Parses the game lump as a count, that many 16-byte records and a trailer; save() writes them
 * back in that order and needs load() to have run first.
 */
package bsp.lump;

import app.binary.BinaryReader;
import app.bsp.LumpTable;
import bsp.lump.entry.FaceEntry;
import bsp.lump.entry.LumpEntry;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class GameLump extends LumpData {
	private int entryCount;
	private byte[] trailer;

	public GameLump() {
		super(LumpType.GAME_LUMP);
	}

	@Override
	protected final void load() throws exceptions.ByteManipulationException {
		BinaryReader binaryReader = new BinaryReader(data);
		entryCount = binaryReader.readInt();
		// With 68 bytes, (68-4)/16 = 4 records fit after the count, so a negative or larger count
		// is rejected.
		if(entryCount < 0 || entryCount > (data.length - 4) / 16) {
			throw new IllegalArgumentException("Invalid game lump entry count: " + entryCount);
		}
		entries = new LumpEntry[entryCount];
		for(int i = 0; i < entryCount; ++i) {
			entries[i] = new FaceEntry(binaryReader.readBytes(16));
		}
		trailer = binaryReader.readRemaining();
	}

	@Override
	public final void save() throws IOException {
		ByteArrayOutputStream streamWriter = new ByteArrayOutputStream();
		streamWriter.write(LumpTable.intToBytesReversed(entryCount));
		for(LumpEntry entry: entries) {
			((FaceEntry)entry).write();
			streamWriter.write(entry.data);
		}
		streamWriter.write(trailer);
		streamWriter.flush();
		streamWriter.close();
		data = streamWriter.toByteArray();
	}
}
