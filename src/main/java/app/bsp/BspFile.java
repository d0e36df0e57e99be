/*
 * Loads a BSP file from disk as soon as it is constructed. It reads the 4-byte tag and the
 * little-endian version, rejecting any file whose tag differs from MAGIC or whose version is not
 * 19–21. It then hands the 1024-byte directory to LumpTable and refuses files whose bytes after
 * the trailer equal Constants.banner. Finally it reads each lump in ascending offset order and
 * stores it in lumpData as a parsed LumpData.
 */
package app.bsp;

import app.Constants;
import bsp.lump.LumpData;
import bsp.lump.LumpType;
import exceptions.BspException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class BspFile {

    private File file;

    public String fileName;

    public byte[] magic = new byte[4];
    public byte[] versionBytes = new byte[4];

    public int version;

    public byte[] trailerBytes = new byte[4];
    public LumpTable lumps;

    public Map<LumpType, LumpData> lumpData = new HashMap<LumpType, LumpData>();

    private final static byte[] MAGIC = new byte[] { 86, 66, 83, 80 };

    private final static int[] SUPPORTED_VERSIONS = new int[] { 19, 20, 21 };

    public BspFile(File file) throws BspException {
        this.file = file;
        this.fileName = file.getName();
        load();
    }

    private void load() throws BspException {
        // The stream is closed on every path, also when a read or a lump fails.
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(this.file))) {

            // Tracks the stream position, which the gap skip below subtracts from each lump
            // offset.
            int byteOffset = 0;

            byteOffset += input.read(magic);
            byteOffset += input.read(versionBytes);

            // The version is little-endian, so the bytes 20,0,0,0 give 20.
            version = LumpTable.readLittleInt(versionBytes);

            if (!Arrays.equals(this.magic, MAGIC)) {
                input.close();
                throw new BspException("Unsupported bsp format.");
            }

            if (!this.isSupportedVersion()) {
                input.close();
                throw new BspException("Unsupported bsp version.");
            }

            // Holds 64 directory entries of 16 bytes each: offset, length, version and four
            // further bytes.
            byte[] directory = new byte[1024]; // 64 * 16
            byteOffset += input.read(directory);

            lumps = new LumpTable(directory);

            byteOffset += input.read(trailerBytes);

            // Check if the bsp is already protected
            int mark = Constants.banner.length + 1;
            // The read limit of banner length + 1 keeps the mark valid through the probe. reset()
            // then rewinds to just past the trailer, at position 1036, matching byteOffset.
            input.mark(mark);
            byte[] temp = new byte[Constants.banner.length];
            input.read(temp);
            if (Arrays.equals(temp, Constants.banner)) {
                input.close();
                throw new BspException("Bsp is already protected. Cannot potect again.");
            }
            input.reset();

            // Load the LumpData
            for (LumpType type : this.lumps.getOrder()) {
                if (type == LumpType.PLACEHOLDER) {
                    continue;
                }
                // Skip any gap before the lump
                int lumpOffset = this.lumps.getOffset(type);
                // Skips the bytes before the lump. For example, at position 1036 with an offset of
                // 1040, four bytes are read and discarded.
                if (lumpOffset > byteOffset) {
                    byteOffset += input.read(new byte[lumpOffset - byteOffset]);
                }
                int lumpLength = this.lumps.getLength(type);
                // An offset or a length not smaller than the file size ends the load.
                if (lumpOffset >= this.file.length() || lumpLength >= this.file.length()) {
                    input.close();
                    throw new BspException("Unexpected bsp data");
                }
                byte[] raw = new byte[lumpLength];
                byteOffset += input.read(raw);
                LumpData data = type.createData();
                data.parse(raw);
                this.lumpData.put(type, data);
            }
            input.close();
        } catch (Exception e) {
            // Any BspException raised above is rewrapped here, with the original kept as its
            // cause.
            throw new BspException("Unable to read bsp", e);
        }
    }

    private boolean isSupportedVersion() {
        for (int v : SUPPORTED_VERSIONS) {
            if (this.version == v) {
                return true;
            }
        }
        return false;
    }



}
