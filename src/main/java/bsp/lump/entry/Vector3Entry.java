/*
 * Reads three consecutive floats from a record's first twelve bytes; write() does nothing, so data
 * stays as loaded.
 */
package bsp.lump.entry;

import app.binary.BinaryReader;

public final class Vector3Entry extends LumpEntry {
	private float[] vector = new float[3];

	public Vector3Entry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		BinaryReader binaryReader = new BinaryReader(entryData);
		for(int i = 0; i < vector.length; ++i) {
			this.vector[i] = binaryReader.readFloat();
		}
	}

	@Override
	public final void write() {

	}
}
