package app.protection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.io.TempDir;

import app.Constants;
import app.bsp.BspFile;
import bsp.lump.LumpType;
import exceptions.BspException;
import testsupport.BspBuilder;
import testsupport.Gui;

class BspWriteTaskTest {
	@TempDir
	File dir;

	@BeforeAll
	static void frame() throws Exception {
		// Background tasks parent their dialogs on the program frame, so it must exist before any
		// task runs.
		Gui.frame();
	}

	@ParameterizedTest
	@CsvSource({ "false,false,false,", "true,false,false,", "false,true,false,", "false,true,true,kept in the map" })
	void writesTheProtectedMap(boolean clear, boolean entityLump, boolean strip, String note) throws Exception {
		BspBuilder builder = new BspBuilder();
		BspFile map = new BspFile(builder.write(new File(dir, "map.bsp")));
		BspWriteTask task = new BspWriteTask(map, new File(dir, "out").getPath(), false);
		task.setClearEntities(clear);
		task.setWriteEntityLump(entityLump);
		task.setStripLumps(strip);
		task.setCreatorNote(note != null, note);
		task.execute();
		// execute runs the task on a worker thread. get waits for it and rethrows any failure.
		task.get(30, TimeUnit.SECONDS);

		File written = new File(dir, "out\\map.bsp");
		byte[] bytes = Files.readAllBytes(written.toPath());
		ByteBuffer file = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// 1036 is where BspBuilder puts the first lump, right after the header. The banner now
		// sits there.
		assertArrayEquals(Constants.banner, Arrays.copyOfRange(bytes, 1036, 1036 + Constants.banner.length));
		// A protected map is refused when read back as input.
		BspException protectedMap = assertThrows(BspException.class, () -> new BspFile(written));
		assertTrue(protectedMap.getCause().getMessage().startsWith("Bsp is already protected"));

		// Every other lump stands unchanged where its directory entry now points.
		for (LumpType type : new LumpType[] { LumpType.TEXINFO, LumpType.FACES, LumpType.EDGES, LumpType.BRUSHES,
				LumpType.BRUSHSIDES, LumpType.PAKFILE, LumpType.TEXDATA_STRING_DATA, LumpType.TEXDATA_STRING_TABLE }) {
			assertArrayEquals(builder.lumps.get(type), lump(file, type), type.name());
		}
		// The game lump's sub-lump offset points at the same bytes.
		ByteBuffer game = ByteBuffer.wrap(lump(file, LumpType.GAME_LUMP)).order(ByteOrder.LITTLE_ENDIAN);
		// After the count (4), id (4), flags (2) and version (2), bytes 12 and 16 of the game lump
		// hold the sub-lump's file offset and length.
		int subLump = game.getInt(12);
		assertArrayEquals(builder.subLump, Arrays.copyOfRange(bytes, subLump, subLump + game.getInt(16)));

		String entities = new String(lump(file, LumpType.ENTITIES));
		File lmp = new File(dir, "out\\map_l_0.lmp");
		if (entityLump) {
			String moved = new String(Files.readAllBytes(lmp.toPath()));
			assertTrue(moved.contains("\"classname\" \"logic_auto\"") && moved.contains("This map cannot be decompiled."));
			assertFalse(entities.contains("classname"));
			assertEquals(note != null, entities.contains("\"comment\" \"kept in the map\""));
			// Stripping drops the entity lump's trailing NUL.
			assertEquals(!strip, entities.endsWith("\0"));
		} else {
			assertFalse(lmp.exists());
			assertTrue(entities.contains("This map cannot be decompiled."));
			// Clearing replaces the logic_auto origin 10 20 30 with 0 0 0.
			assertEquals(clear, entities.contains("\"origin\" \"0 0 0\""));
			assertEquals(!clear, entities.contains("\"origin\" \"10 20 30\""));
		}
	}

	private static byte[] lump(ByteBuffer file, LumpType type) {
		// Directory entries are 16 bytes each, after the 8 bytes of magic and version: the offset
		// first, then the length.
		int offset = file.getInt(8 + type.ordinal() * 16);
		int length = file.getInt(12 + type.ordinal() * 16);
		return Arrays.copyOfRange(file.array(), offset, offset + length);
	}
}
