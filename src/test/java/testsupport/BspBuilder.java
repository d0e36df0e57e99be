package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import bsp.lump.LumpType;

/**
 * Writes a small bsp: a header and directory, entities, texinfo, faces, edges, brushes, brush
 * sides, original faces, a game lump with one sub-lump, a stored-zip pakfile and texture strings.
 */
public final class BspBuilder {
	public byte[] magic = "VBSP".getBytes();
	public int version = 20;
	public String entities = "{\n\"classname\" \"worldspawn\"\n\"mapversion\" \"1\"\n}\n"
			+ "{\n\"classname\" \"logic_auto\"\n\"origin\" \"10 20 30\"\n}\n";
	public List<String> textures = new ArrayList<String>(List.of("brick/wall", "metal/plate"));
	/** Pakfile entries, name to content. */
	public Map<String, String> pak = new LinkedHashMap<String, String>();
	public byte[] subLump = "static prop data of the game lump".getBytes();

	/** The bytes written for each lump, and where. */
	public final Map<LumpType, byte[]> lumps = new EnumMap<LumpType, byte[]>(LumpType.class);
	/**
	 * Filled by write, so offsets are valid only after it has run.
	 */
	public final Map<LumpType, Integer> offsets = new EnumMap<LumpType, Integer>(LumpType.class);

	public File write(File file) throws Exception {
		ByteArrayOutputStream strings = new ByteArrayOutputStream();
		// One 4-byte offset per texture into the string data.
		ByteBuffer table = buffer(4 * textures.size());
		ByteBuffer texinfo = buffer(72 * textures.size());
		for (int i = 0; i < textures.size(); i++) {
			table.putInt(strings.size());
			strings.write((textures.get(i) + "\0").getBytes());
			// Texinfo entries are 72 bytes. The int at 68, after the vectors and flags, is set to
			// i so that entry i refers to texture i.
			texinfo.putInt(72 * i + 68, i);
		}
		// The entity text ends with a NUL in the lump.
		lumps.put(LumpType.ENTITIES, (entities + "\0").getBytes());
		lumps.put(LumpType.TEXINFO, texinfo.array());
		// Two 56-byte faces. The floats at 24 and 80 (56 + 24) set the area of each, 10.5 and 2.5.
		lumps.put(LumpType.FACES, buffer(112).putFloat(24, 10.5f).putFloat(80, 2.5f).array());
		// Two edges of two shorts each: 1-2 and 3-4.
		lumps.put(LumpType.EDGES, buffer(8).putShort((short) 1).putShort((short) 2).putShort((short) 3).putShort((short) 4).array());
		// Two 12-byte brushes: first sides 0 and 1, one side each, contents 1.
		lumps.put(LumpType.BRUSHES, buffer(24).putInt(0).putInt(1).putInt(1).putInt(1).putInt(1).putInt(1).array());
		// Two 8-byte brush sides: planes 7 and 8 at 0 and 8, texinfo 0 and 1 at 2 and 10.
		lumps.put(LumpType.BRUSHSIDES, buffer(16).putShort(0, (short) 7).putShort(2, (short) 0).putShort(8, (short) 8).putShort(10, (short) 1).array());
		// One 56-byte original face whose first four bytes hold 5.
		lumps.put(LumpType.ORIGINALFACES, buffer(56).putInt(0, 5).array());
		// Room for the count and one 16-byte record (20 bytes) plus the sub-lump. It is filled in
		// once its own offset is known.
		lumps.put(LumpType.GAME_LUMP, new byte[20 + subLump.length]);
		lumps.put(LumpType.PAKFILE, zip());
		lumps.put(LumpType.TEXDATA_STRING_DATA, strings.toByteArray());
		lumps.put(LumpType.TEXDATA_STRING_TABLE, table.array());

		ByteBuffer directory = buffer(1024);
		// Lumps start after the 1036-byte header: 4 bytes of magic, 4 of version, a 1024-byte
		// directory of 64 entries of 16 bytes, and 4 of map revision.
		int offset = 1036;
		// EnumMap iterates in LumpType order, so lumps are laid out by ordinal.
		for (Map.Entry<LumpType, byte[]> lump : lumps.entrySet()) {
			offsets.put(lump.getKey(), offset);
			directory.putInt(lump.getKey().ordinal() * 16, offset).putInt(lump.getKey().ordinal() * 16 + 4, lump.getValue().length);
			// Each lump starts on a 4-byte boundary, so a 13-byte lump takes 16.
			offset += (lump.getValue().length + 3) / 4 * 4;
		}
		// One sub-lump record: id, flags, version, file offset, length; then the sub-lump.
		ByteBuffer game = ByteBuffer.wrap(lumps.get(LumpType.GAME_LUMP)).order(ByteOrder.LITTLE_ENDIAN);
		game.putInt(1).putInt(0x73707270).putShort((short) 0).putShort((short) 10);
		// The sub-lump offset counts from the start of the file, so it needs the game lump offset
		// set in the loop above.
		game.putInt(offsets.get(LumpType.GAME_LUMP) + 20).putInt(subLump.length).put(subLump);

		ByteBuffer out = buffer(offset);
		// The int after the directory is the map revision, 1.
		out.put(magic).putInt(version).put(directory.array()).putInt(1);
		for (Map.Entry<LumpType, byte[]> lump : lumps.entrySet()) {
			// Absolute puts leave the padding between lumps as zeros.
			out.put(offsets.get(lump.getKey()), lump.getValue());
		}
		Files.write(file.toPath(), out.array());
		return file;
	}

	private byte[] zip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, String> file : pak.entrySet()) {
				byte[] content = file.getValue().getBytes();
				ZipEntry entry = new ZipEntry(file.getKey());
				CRC32 crc = new CRC32();
				crc.update(content);
				// ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry, so
				// they are set first.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(content.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(content);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A vmt of the given shader and surfaceprop. */
	public static String vmt(String shader, String surfaceprop) {
		return "\"" + shader + "\"\n{\n\t\"$basetexture\" \"test/texture\"\n\t\"$surfaceprop\" \"" + surfaceprop + "\"\n}\n";
	}

	/** A folder named name in dir whose materials folder holds the vmt; returns the folder. */
	public static File materialFolder(File dir, String name, String material, String vmt) throws Exception {
		File file = new File(dir, name + "/materials/" + material);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), vmt.getBytes());
		return new File(dir, name);
	}

	/**
	 * A VPK directory (version 1) named pak01_dir.vpk with one entry preloaded in the directory
	 * and one stored in archive _000; paths are those inside the materials folder.
	 */
	public static File vpk(File folder, String preloadedPath, String preloadedVmt, String archivedPath, String archivedVmt) throws Exception {
		byte[] archived = archivedVmt.getBytes();
		// The archived vmt is the only content of archive 000, so it sits at offset 0.
		Files.write(new File(folder, "pak01_000.vpk").toPath(), archived);
		ByteArrayOutputStream tree = new ByteArrayOutputStream();
		tree.write("vmt\0".getBytes());
		// The preloaded entry has archive index 0x7fff and length 0, so all its data is in the
		// preload bytes. The archived entry has length bytes in the archive and no preload.
		entry(tree, preloadedPath, 0x7fff, 0, preloadedVmt.getBytes());
		entry(tree, archivedPath, 0, archived.length, new byte[0]);
		// An empty path ends the vmt paths and an empty extension ends the tree.
		tree.write(new byte[] { 0, 0 });
		// Signature, version 1 and tree size. The tree follows directly.
		ByteBuffer header = buffer(12).putInt(0x55aa1234).putInt(1).putInt(tree.size());
		File dir = new File(folder, "pak01_dir.vpk");
		Files.write(dir.toPath(), header.array());
		Files.write(dir.toPath(), tree.toByteArray(), java.nio.file.StandardOpenOption.APPEND);
		return dir;
	}

	private static void entry(ByteArrayOutputStream tree, String path, int archive, int length, byte[] preload) throws Exception {
		int slash = path.lastIndexOf('/');
		// The path must contain a slash. The part before the last slash is the directory and the
		// rest is the file name without extension.
		tree.write(("materials/" + path.substring(0, slash) + "\0" + path.substring(slash + 1) + "\0").getBytes());
		// 18 bytes: CRC 0, preload length, archive index, offset 0, length, and the 0xffff
		// terminator.
		tree.write(buffer(18).putInt(0).putShort((short) preload.length).putShort((short) archive).putInt(0).putInt(length).putShort((short) -1).array());
		tree.write(preload);
		// An empty name ends the files of this path, so each entry gets its own path block.
		tree.write(0);
	}
}
