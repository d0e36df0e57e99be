package app.binary;

import app.bsp.LumpTable;

import exceptions.ByteManipulationException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

// Convenience class for incrementally reading primitives from a byte array
public final class BinaryReader {
	// Shared byte array and manipulation offset
	private byte[] data;
	private int offset;
	
	// Create BinaryReader for processing the array from the start
	public BinaryReader(byte[] data) {
		this.data = data;
		this.offset = 0;
	}
	
	// Create BinaryReader for processing the array from a given position
	public BinaryReader(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}
	
	// Read a zero-terminated string from the position pointer, stopping there
	public final String readString() {
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		
		// The terminating zero is consumed, so the offset ends just past it; the bytes are decoded
		// with the platform default charset.
		for (byte read = data[offset++]; read != 0x00; read=data[offset++]) {
			str.write(read);
		}
		
		return new String(str.toByteArray());
	}
	
	// Read a little endian integer and advance pointer by int size
	public final int readInt() throws ByteManipulationException {
		int val =  LumpTable.readLittleInt(LumpTable.copyRange(data, offset, 4));
		offset+=4;
		return val;
	}
	
	// Read a little endian float and advance pointer by float size
	public final float readFloat() throws ByteManipulationException {
		float val =  LumpTable.readLittleFloat(LumpTable.copyRange(data, offset, 4));
		offset+=4;
		return val;
	}
	
	// Read a little endian short and advance pointer by short size
	public final short readShort() throws ByteManipulationException {
		byte[] raw = LumpTable.copyRange(data, offset, 2);
		
		// Any range longer than two bytes is rejected; a shorter one fails when index 1 is read
		// below.
		if (raw.length>2) {
			throw new ByteManipulationException("Raw Data byte count does not match requested primitive!");
		}
		
		// Wrap into a 4x long byte array that can be converted to an int
		byte[] wrappedShort = new byte[4];
		
		// The bytes are swapped into the low half of a big-endian int, so bytes 0x34 0x12 read as
		// 0x1234.
		wrappedShort[2] = raw[1];
		wrappedShort[3] = raw[0];
		
		int shortInt = ByteBuffer.wrap(wrappedShort).getInt();
		
		offset+=2;
		
		return (short)shortInt;
	}
	
	// Read two big endian short numbers and advance pointer by two short sizes
	public final short[] readShorts() throws ByteManipulationException {
		short[] shorts = new short[2];
		
		// Read two big endian shorts
		for (int i = 0; i<2; i++) {
			byte[] raw = LumpTable.copyRange(data, (offset+(i*2)), 2);
			
			if (raw.length>2) {
				throw new ByteManipulationException("Raw Data byte count does not match requested primitive!");
			}
			
			// Wrap into a 4x long byte array that can be converted to an int
			byte[] wrappedShort = new byte[4];
			
			// Unlike readShort, the byte order is kept, so these two values are read big-endian.
			wrappedShort[2] = raw[0];
			wrappedShort[3] = raw[1];
			
			int shortInt = ByteBuffer.wrap(wrappedShort).getInt();
			
			shorts[i] = (short)shortInt;
		}

		// The offset only advances once both shorts have been read, so an exception leaves it
		// where it was.
		offset+=4;
		
		return shorts;
	}

	// Read a given number of bytes from the position pointer, advancing it equally
	public final byte[] readBytes(int size) throws ByteManipulationException {
		byte[] range = LumpTable.copyRange(data, offset, size);
		offset+=size;
		return range;
	}
	
	// Read from the position pointer to the end of the data, without advancing the pointer
	public final byte[] readRemaining() throws ByteManipulationException {
		// The offset is left in place, so a later read starts again from the same position.
		return LumpTable.copyRange(data, offset, data.length-offset);
	}
}
