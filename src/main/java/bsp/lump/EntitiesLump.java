package bsp.lump;

import bsp.lump.entry.KeyValueEntry;
import bsp.lump.entry.LumpEntry;
import exceptions.ByteManipulationException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The entity lump: "{ "key" "value" ... }" blocks, one KeyValueEntry each, then a zero byte.
 */
public final class EntitiesLump extends LumpData {
	/**
	 * Set only by stripKeys and never cleared.
	 */
	private boolean stripped;

	public EntitiesLump() {
		super(LumpType.ENTITIES);
	}

	@Override
	protected final void load() {
		ArrayList<LumpEntry> entities = new ArrayList<LumpEntry>();
		int blockStart = -1;
		boolean quoted = false;
		for(int i = 0; i < data.length; ++i) {
			// Braces inside quoted values do not open or close a block.
			if(data[i] == '"') {
				quoted = !quoted;
			} else if(!quoted && data[i] == '{') {
				blockStart = i;
			} else if(!quoted && data[i] == '}' && blockStart >= 0) {
				entities.add(new KeyValueEntry(Arrays.copyOfRange(data, blockStart, i + 1)));
				blockStart = -1;
			}
		}
		// Replaces the array that parse sized, which is empty here because ENTITIES has an
		// entrySize of 0.
		entries = entities.toArray(new LumpEntry[0]);
	}

	@Override
	public final void save() throws ByteManipulationException, IOException {
		super.save();
		// The closing zero byte, left out once stripKeys was called.
		if(!stripped) {
			// copyOf pads with zeros, so the added last byte is 0.
			data = Arrays.copyOf(data, data.length + 1);
		}
	}

	public final void clearEntries() {
		// The entries are kept and only each one's origin is reset. The cast holds because load
		// and addNote create only KeyValueEntry objects.
		for(LumpEntry entity: entries) {
			((KeyValueEntry)entity).resetOrigin();
		}
	}

	public final void addNote(String note) {
		// The note goes in a new block that starts out empty and is placed after every block
		// already read.
		KeyValueEntry entity = new KeyValueEntry("{\n}".getBytes());
		entity.addValue("comment", note);
		entries = Arrays.copyOf(entries, entries.length + 1);
		entries[entries.length - 1] = entity;
	}

	public final void stripKeys() {
		stripped = true;
	}
}
