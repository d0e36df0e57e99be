package app.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.bsp.BspFile;
import app.index.MaterialIndex;
import app.pak.PakVmtResolver;
import bsp.surfaceprop.PatternMatcher;
import bsp.surfaceprop.VmtParser;
import testsupport.BspBuilder;

class MaterialsTest {
	@TempDir
	File dir;

	/**
	 * A patch vmt that includes brick/base.vmt and inserts a key. It has no surfaceprop of its
	 * own.
	 */
	private static final String PATCH = "patch\n{\n\tinclude \"materials/brick/base.vmt\"\n\tinsert\n\t{\n\t\t\"$detail\" \"x\"\n\t}\n}\n";

	@Test
	void vmtParserReadsSurfacepropsAndIncludes() {
		VmtParser parser = new VmtParser();
		// Surfaceprops are lowercased, so Brick reads as brick.
		assertEquals("brick", parser.getSurfaceProp(BspBuilder.vmt("LightmappedGeneric", "Brick")));
		// A lightmapped material without $surfaceprop reads as default.
		assertEquals("default", parser.getSurfaceProp("\"LightmappedGeneric\"\n{\n\"$basetexture\" \"a\"\n}"));
		// A VertexLitGeneric material and one with %compilesky both read as donttouchme, whatever
		// surfaceprop they hold.
		assertEquals("donttouchme", parser.getSurfaceProp(BspBuilder.vmt("VertexLitGeneric", "metal")));
		assertEquals("donttouchme", parser.getSurfaceProp("\"LightmappedGeneric\"\n{\n\"%compilesky\" \"1\"\n}"));
		// getInclude drops the materials/ prefix. It gives null when there is no include and empty
		// text for an empty one.
		assertEquals("brick/base.vmt", parser.getInclude(PATCH));
		assertNull(parser.getInclude(BspBuilder.vmt("LightmappedGeneric", "brick")));
		assertEquals("", parser.getInclude("patch\n{\n\tinclude \"\"\n}\n"));
	}

	@Test
	void materialResolverFollowsAnIncludeToAnotherFolder() throws Exception {
		File game = BspBuilder.materialFolder(dir, "game", "brick/wall.vmt", PATCH);
		File custom = BspBuilder.materialFolder(dir, "custom", "brick/base.vmt", BspBuilder.vmt("LightmappedGeneric", "brick"));
		// The patch sits in one folder and its include only in the other, so the include is looked
		// up across every folder.
		MaterialResolver resolver = new MaterialResolver(new ArrayList<String>(List.of(game.getPath(), custom.getPath())));
		assertEquals("brick", resolver.resolve("brick/wall"));
		// An unknown material resolves to invalid, not to null or an exception.
		assertEquals("invalid", resolver.resolve("brick/none"));
	}

	@Test
	void pakVmtResolverFindsAVmtInTheStoredPakfileAndFollowsAPatch() throws Exception {
		BspBuilder builder = new BspBuilder();
		// Every entry begins with a comment line, so the vmt body has to be found after other
		// text.
		builder.pak.put("materials/brick/wall.vmt", "// The wall of the test map, a patch of the base brick material.\n" + PATCH);
		builder.pak.put("materials/brick/base.vmt", "// The base brick material that the wall patches, kept in the pakfile.\n" + BspBuilder.vmt("LightmappedGeneric", "brick"));
		builder.pak.put("materials/metal/plate.vmt", "// A metal plate, the last material of the pakfile for this test map.\n" + BspBuilder.vmt("LightmappedGeneric", "metal"));
		PakVmtResolver resolver = new PakVmtResolver(new BspFile(builder.write(new File(dir, "map.bsp"))));
		assertEquals("brick", resolver.resolve("brick/wall"));
		// Lookups ignore case: Metal/Plate finds metal/plate.vmt.
		assertEquals("metal", resolver.resolve("Metal/Plate"));
		assertEquals("invalid", resolver.resolve("wood/crate"));

		// A texture ahead of the first vmt, and a last vmt with no surfaceprop.
		BspBuilder textured = new BspBuilder();
		// A non-vmt entry comes first. Ten vmts follow whose trailing comments grow by 7
		// characters each, so every entry has its own length and offset.
		textured.pak.put("materials/brick/wall.vtf", "texture data ".repeat(40));
		for (int i = 0; i < 10; i++) {
			textured.pak.put("materials/m/mat" + i + ".vmt", BspBuilder.vmt("LightmappedGeneric", "prop" + i) + "// " + "c".repeat(i * 7));
		}
		textured.pak.put("materials/dev/blank.vmt", "\"LightmappedGeneric\"\n{\n\t\"$basetexture\" \"dev/blank\"\n}\n");
		resolver = new PakVmtResolver(new BspFile(textured.write(new File(dir, "textured.bsp"))));
		for (int i = 0; i < 10; i++) {
			assertEquals("prop" + i, resolver.resolve("m/mat" + i));
		}
		// The last entry has no $surfaceprop and resolves to invalid, not default.
		assertEquals("invalid", resolver.resolve("dev/blank"));
	}

	@Test
	void materialIndexReadsPreloadedAndArchivedVpkEntries() throws Exception {
		File vpk = BspBuilder.vpk(dir, "metal/plate", BspBuilder.vmt("LightmappedGeneric", "metal"), "Wood/Crate", BspBuilder.vmt("LightmappedGeneric", "wood"));
		MaterialIndex index = new MaterialIndex(new ArrayList<String>(List.of(vpk.getPath())));
		assertEquals("metal", index.getMaterialPath("metal/plate"));
		// VPK paths match without case: the archived Wood/Crate is found as wood/crate.
		assertEquals("wood", index.getMaterialPath("wood/crate"));
		assertEquals("invalid", index.getMaterialPath("brick/wall"));

		// A patch takes the surfaceprop of the material it includes, which stays its own.
		File patches = new File(dir, "patches");
		patches.mkdirs();
		// The second VPK goes in its own folder because vpk always writes pak01_dir.vpk and
		// pak01_000.vpk, which would overwrite the first.
		File patchVpk = BspBuilder.vpk(patches, "brick/wall", PATCH, "brick/base", BspBuilder.vmt("LightmappedGeneric", "brick"));
		index = new MaterialIndex(new ArrayList<String>(List.of(vpk.getPath(), patchVpk.getPath())));
		assertEquals("brick", index.getMaterialPath("brick/wall"));
		assertEquals("brick", index.getMaterialPath("brick/base"));
		assertEquals("metal", index.getMaterialPath("metal/plate"));
	}

	@Test
	void patternMatcherFindsEveryMatchFoldingTheTextOnly() {
		// Only the text is folded: pattern abc matches abc, ABC and aBc at 0, 3 and 7. An
		// uppercase pattern matches nothing and gives null, not an empty list.
		assertEquals(List.of(0, 3, 7), new PatternMatcher("abcABC-aBc".getBytes(), "abc".getBytes(), false).getMatches());
		assertEquals(2, new PatternMatcher("xxabcabc".getBytes(), "abc".getBytes(), true).getLastMatch());
		assertNull(new PatternMatcher("abcabc".getBytes(), "ABC".getBytes(), false).getMatches());
		// Hints closer than 124 bytes: a later search goes on from where it stands.
		PatternMatcher close = new PatternMatcher(("a.vmt b.vmt" + " ".repeat(200) + "c.vmt").getBytes(), ".vmt".getBytes(), false);
		close.setPattern("c.vmt".getBytes());
		// c.vmt starts at 211: the 11 characters of "a.vmt b.vmt" plus 200 spaces.
		assertEquals(List.of(211), close.getMatches());
	}
}
