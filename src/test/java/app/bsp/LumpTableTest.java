package app.bsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.Test;

import bsp.lump.LumpType;
import exceptions.BspException;
import exceptions.SurfacepropException;

class LumpTableTest {
	@Test
	void align4RoundsUpToAMultipleOfFour() {
		// Rounds toward positive infinity, so -6 becomes -4, not -8.
		assertEquals(8, LumpTable.align4(6));
		assertEquals(8, LumpTable.align4(8));
		assertEquals(-4, LumpTable.align4(-6));
	}

	@Test
	void resizeLumpShiftsTheLaterLumpsByTheAlignedChange() throws Exception {
		ByteBuffer directory = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		// Each directory slot is 16 bytes, and offset and length are its first two ints. Here
		// ENTITIES sits at 1036 with 10 bytes and TEXINFO, slot 6, at 1048 with 72.
		directory.putInt(0, 1036).putInt(4, 10);
		directory.putInt(6 * 16, 1048).putInt(6 * 16 + 4, 72);
		LumpTable table = new LumpTable(directory.array());

		// Growing ENTITIES from 10 to 15 bytes moves TEXINFO by the returned 8, from 1048 to 1056.
		assertEquals(8, table.resizeLump(LumpType.ENTITIES, 15));
		assertEquals(15, table.getLength(LumpType.ENTITIES));
		assertEquals(1036, table.getOffset(LumpType.ENTITIES));
		assertEquals(1056, table.getOffset(LumpType.TEXINFO));
		// Unchanged length, or the last lump in the file: nothing moves.
		assertEquals(0, table.resizeLump(LumpType.ENTITIES, 15));
		assertEquals(0, table.resizeLump(LumpType.TEXINFO, 100));
		assertEquals(1056, table.getOffset(LumpType.TEXINFO));
	}

	@Test
	void describeAndFullMessageFollowTheCauseChain() {
		Exception chain = new BspException("Unable to read bsp", new SurfacepropException("inner", new IllegalStateException("root")));
		// describe lists the whole chain, one line per cause, while fullMessage gives only the
		// root cause. A null gives "Invalid Exception".
		assertEquals("\nBspException: Unable to read bsp\nCaused by: SurfacepropException: inner\nCaused by: IllegalStateException: root\n",
				LumpTable.describe(chain));
		assertEquals("IllegalStateException: root", LumpTable.fullMessage(chain));
		assertEquals("Invalid Exception", LumpTable.fullMessage(null));
	}

	@Test
	void compressedBytesOfAnySizeReadBackAndBrokenOnesAreRefused() {
		byte[] noise = new byte[5000];
		// Seeded, so the same 5000 bytes are used on every run.
		new Random(1).nextBytes(noise);
		// The preemptive limit makes a decompress that never returns fail the test instead of
		// hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// Empty, one byte, short text and incompressible noise must all round-trip.
			for (byte[] data : new byte[][] { new byte[0], { 7 }, "JSPROTECTION".getBytes(), noise }) {
				assertArrayEquals(data, LumpTable.decompress(LumpTable.compress(data), data.length));
			}
			byte[] compressed = LumpTable.compress(noise);
			// Half the compressed bytes, and an expected length one short, must both be refused.
			assertThrows(DataFormatException.class, () -> LumpTable.decompress(Arrays.copyOf(compressed, compressed.length / 2), noise.length));
			assertThrows(DataFormatException.class, () -> LumpTable.decompress(compressed, noise.length - 1));
		});
	}
}
