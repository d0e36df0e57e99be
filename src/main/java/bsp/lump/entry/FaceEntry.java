/*
 * Decodes a 16-byte record as an int, two shorts and two ints, and write() re-encodes all five
 * into a new byte array in that same order.
 */
package bsp.lump.entry;

import app.binary.BinaryReader;
import app.bsp.LumpTable;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FaceEntry extends LumpEntry {
	private int planeNum;
	private short side;
	private short texInfo;
	/**
	 * fileOffset is the one public field, so a caller may change it before write() stores it.
	 */
	public int fileOffset;
	private int dispInfo;

	public FaceEntry(byte[] entryData) throws exceptions.ByteManipulationException {
		super(entryData);
		BinaryReader binaryReader = new BinaryReader(this.data);
		this.planeNum = binaryReader.readInt();
		this.side = binaryReader.readShort();
		this.texInfo = binaryReader.readShort();
		this.fileOffset = binaryReader.readInt();
		this.dispInfo = binaryReader.readInt();
	}

	@Override
	public final void write() throws IOException {
		ByteArrayOutputStream streamWriter = new ByteArrayOutputStream();
		streamWriter.write(LumpTable.intToBytesReversed(this.planeNum));
		streamWriter.write(LumpTable.shortToBytesReversed(this.side));
		streamWriter.write(LumpTable.shortToBytesReversed(this.texInfo));
		streamWriter.write(LumpTable.intToBytesReversed(this.fileOffset));
		streamWriter.write(LumpTable.intToBytesReversed(this.dispInfo));
		streamWriter.flush();
		streamWriter.close();
		// data is replaced by a fresh array, so edits made to the old array are discarded.
		this.data = streamWriter.toByteArray();
	}
}
