package app.bsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bsp.lump.BrushLump;
import bsp.lump.EntitiesLump;
import bsp.lump.GameLump;
import bsp.lump.LumpType;
import bsp.lump.PlaceholderLump;
import bsp.lump.TexInfoLump;
import bsp.lump.TexdataStringDataLump;
import bsp.lump.entry.FaceEntry;
import bsp.lump.entry.IntTripleEntry;
import bsp.lump.entry.ObjectIdEntry;
import bsp.lump.entry.StringEntry;
import exceptions.BspException;
import testsupport.BspBuilder;

class BspFileTest {
	@TempDir
	File dir;

	@Test
	void loadsEveryLumpIntoItsClassAndEntries() throws Exception {
		BspBuilder builder = new BspBuilder();
		BspFile bsp = new BspFile(builder.write(new File(dir, "map.bsp")));

		EntitiesLump entities = (EntitiesLump) bsp.lumpData.get(LumpType.ENTITIES);
		// The built map holds two entity blocks.
		assertEquals(2, entities.entries.length);
		TexInfoLump texinfo = (TexInfoLump) bsp.lumpData.get(LumpType.TEXINFO);
		assertEquals(1, ((ObjectIdEntry) texinfo.entries[1]).texData);
		IntTripleEntry brush = (IntTripleEntry) ((BrushLump) bsp.lumpData.get(LumpType.BRUSHES)).entries[1];
		assertEquals(1, brush.p1);
		assertEquals(1, brush.p2);
		GameLump game = (GameLump) bsp.lumpData.get(LumpType.GAME_LUMP);
		// The offset is absolute in the file: the game lump's own offset plus 20.
		assertEquals(builder.offsets.get(LumpType.GAME_LUMP) + 20, ((FaceEntry) game.entries[0]).fileOffset);
		TexdataStringDataLump strings = (TexdataStringDataLump) bsp.lumpData.get(LumpType.TEXDATA_STRING_DATA);
		assertEquals("metal/plate", ((StringEntry) strings.entries[1]).value);
		// An empty lump still loads, with zero bytes of data.
		assertEquals(0, bsp.lumpData.get(LumpType.ORIGINALFACES).data.length);
		// PLANES has no class of its own, so it loads as a PlaceholderLump.
		assertInstanceOf(PlaceholderLump.class, bsp.lumpData.get(LumpType.PLANES));
		// At 56 bytes per face record, two entries mean a lump of 112 to 167 bytes.
		assertEquals(2, bsp.lumpData.get(LumpType.FACES).entries.length);
	}

	@Test
	void refusesAnotherFormatOrVersion() throws Exception {
		BspBuilder wrongMagic = new BspBuilder();
		wrongMagic.magic = "IBSP".getBytes();
		BspException format = assertThrows(BspException.class, () -> new BspFile(wrongMagic.write(new File(dir, "a.bsp"))));
		// The reason is carried by the cause, not by the BspException itself.
		assertEquals("Unsupported bsp format.", format.getCause().getMessage());

		BspBuilder oldVersion = new BspBuilder();
		// One below 19, the lowest version LumpType describes.
		oldVersion.version = 18;
		BspException version = assertThrows(BspException.class, () -> new BspFile(oldVersion.write(new File(dir, "b.bsp"))));
		assertEquals("Unsupported bsp version.", version.getCause().getMessage());
	}
}
