package app.bsp;

import app.binary.BinaryReader;
import bsp.lump.LumpType;
import exceptions.BspException;
import exceptions.ByteManipulationException;
import exceptions.ToolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

    /**
     * Holds the 64-entry lump directory and keeps offsets consistent when lumps are resized; also
     * carries static byte and compression helpers.
     */
    public final class LumpTable {

        private Map<LumpType, LumpEntry> entries;
        private Map<Integer, LumpType> indexToLump;
        private Map<LumpType, Integer> lumpToIndex;
        private LumpType[] order;

        public LumpTable(byte[] bytes) throws BspException {
            parseDirectory(bytes);
            sortLumps();
        }

        private void sortLumps() {
            // Sized 64 and filled from the map's keys; the loops below assume the map yields
            // exactly 64 entries, otherwise a null slot makes entries.get return null.
            LumpType[] sorted = new LumpType[64];

            // Convert the available keys into an array
            this.entries.keySet().toArray(sorted);

            // Insertion sort by offset.
            // We only have to do this n - 1 times
            for (int i = 1; i < 64; i++) {
                LumpType temp = sorted[i];
                int offset = this.entries.get(temp).offset;
                // Remember the current index so we do not get lost in the for loop
                int j = i - 1;
                // Move all higher offsets to a higher index
                while (j >= 0 && this.entries.get(sorted[j]).offset > offset) {
                    sorted[j + 1] = sorted[j];
                    j--;
                }
                sorted[j + 1] = temp;
            }

            // The new order that we derived from the sorting
            this.order = sorted;
            // We setup some convenient maps
            this.indexToLump = new HashMap<Integer, LumpType>();
            this.lumpToIndex = new HashMap<LumpType, Integer>();

            // Index here is the position in file order, not the lump's directory index.
            for (int i = 0; i < 64; i++) {
                LumpType temp = sorted[i];
                if (temp == LumpType.PLACEHOLDER) {
                    continue;
                }
                indexToLump.put(i, temp);
                lumpToIndex.put(temp, i);
            }
        }

        private void parseDirectory(byte[] bytes) throws BspException {
            try {
                BinaryReader reader = new BinaryReader(bytes);
                this.entries = new HashMap<LumpType, LumpEntry>();

                // Entries are read in enum declaration order, so LumpType.values() minus
                // PLACEHOLDER must match the on-disk directory order; toBytes relies on the same
                // order.
                for (LumpType type : LumpType.values()) {
                    if (type == LumpType.PLACEHOLDER) {
                        continue;
                    }
                    // These ints are read through BinaryReader, whose byte order is assumed to
                    // match the file's little-endian directory.
                    int offset = reader.readInt();
                    int length = reader.readInt();
                    int version = reader.readInt();
                    // Remaining 4 bytes of the entry
                    byte[] empty = reader.readBytes(4);

                    LumpEntry e = new LumpEntry(offset, length, version, empty);
                    this.entries.put(type, e);
                }
            } catch (ByteManipulationException e) {
                throw new BspException("Unable to read lump dictionary.", e);
            }

        }

        /**
         * Adds the same delta to the offset of start and every lump after it in file order.
         */
        private void shiftOffsets(int offset, LumpType start) {

            Integer index = this.lumpToIndex.get(start);

            // Walks to index 63 regardless of how many lumps were mapped, so every index below 64
            // must be present in indexToLump.
            while (index < 64) {
                this.entries.get(this.indexToLump.get(index)).offset += offset;
                index++;
            }
        }

    public final void realignAll(int start) {
        int offset = start;
        for (int i = 0; i < 64; i++) {
            offset = align4(offset);
            // Each pass adds the running aligned value to all lumps from position i onward, so
            // offsets accumulate rather than being set absolutely.
            shiftOffsets(offset, this.indexToLump.get(i));
        }
    }

        /**
         * The argument is used as the new absolute length, clamped to zero; the returned value is
         * the aligned shift applied to the later lumps.
         */
        public final int resizeLump(LumpType t, int delta_length) {
            int length = Math.max(0, delta_length);
            int old_length = this.entries.get(t).length;
            this.entries.get(t).length = length;
            int delta = length - old_length;
            // Does not require realign if the length did not change
            if (delta == 0) return 0;
            // Calculate offset to fulfill the 4 byte padding requirement
            int offset = align4(delta);
            // Find position where lump begins in array (starts 0)
            int index = this.lumpToIndex.get(t);
            // If this is the last lump there is nothing to shift
            if (index >= this.lumpToIndex.size() - 1)
                return 0;
            // Shift all following lumps
            LumpType next = this.indexToLump.get(index + 1);
            this.shiftOffsets(offset, next);
            return offset;
        }

        public final int getOffset(LumpType t) {
            return this.entries.get(t).offset;
        }

        public final int getLength(LumpType t) {
            return this.entries.get(t).length;
        }

        public final int getVersion(LumpType t) {
            return this.entries.get(t).version;
        }

        /**
         * Calculates the length of all lumps.
         *
         * @return: length of all lumps in bytes
         */
        public final int totalLength() {
            // Sums lengths only; padding and gaps between lumps are not counted, so this can be
            // less than the span the lumps occupy.
            int sum = 0;
            for (LumpType t : LumpType.values()) {
                if (t == LumpType.PLACEHOLDER) {
                    continue;
                }
                sum += this.entries.get(t).length;
            }
            return sum;
        }

        public final LumpType[] getOrder() {
            return this.order;
        }

        /**
         * Serializes the entire lump dictionary.
         *
         * @return: raw byteform of the dictionary
         * @throws IOException
         */
        public final byte[] toBytes() throws IOException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (LumpType t : LumpType.values()) {
                if (t == LumpType.PLACEHOLDER) {
                    continue;
                }
                output.write(this.entries.get(t).serialize());
            }
            return output.toByteArray();
        }

        /**
         * Formats the exception and each cause on its own line, using ToolException's own name
         * where one is available.
         */
        public static String describe(Throwable e) {
            String output = "\n" + exceptionName(e) + ": " + e.getMessage() + "\n";
            output += causeChain(e);
            return output;
        }

        private static String exceptionName(Throwable t) {
            if (t instanceof ToolException) {
                return ((ToolException)t).exceptionName;
            }
            return t.getClass().getSimpleName();
        }

        private static String causeChain(Throwable e) {
            String out = "";
            Throwable t = e.getCause();
            while (t != null) {
                out += "Caused by: " + exceptionName(t) + ": " + t.getMessage() + "\n";
                t = t.getCause();
            }
            return out;
        }
        
        /**
         * Keeps only the last exception in the cause chain, the root cause; a null argument gives
         * "Invalid Exception".
         */
        public static String fullMessage(Throwable e) {
            String output = "Invalid Exception";
            while (e != null) {
                output = exceptionName(e) + ": " + e.getMessage();
                e = e.getCause();
            }
            return output;
        }

        public static byte[] compress(byte[] data) {
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            deflater.setInput(data);
            deflater.finish();
            // Each deflate call fills the buffer from its start, so every chunk is gathered in
            // output; an empty or very small input gives a few bytes more than it has.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            while (!deflater.finished()) {
                output.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            return output.toByteArray();
        }

        public static byte[] decompress(byte[] data, int uncompressedSize) throws DataFormatException {
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            // The caller must supply the exact uncompressed size; the buffer is returned whole at
            // that size. Compressed data cut short, or holding more than that size, is refused.
            byte[] buffer = new byte[uncompressedSize];
            int total = 0;
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer, total, buffer.length - total);
                if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary() || total == buffer.length)) {
                    inflater.end();
                    throw new DataFormatException("Compressed data does not match its size.");
                }
                total += count;
            }
            inflater.end();
            return buffer;
        }

        /**
         * Reverses the array !!!only the objects!!!
         *
         * @param data
         * @return
         */
        public static byte[] reverse(byte[] data) {
            byte[] out = new byte[data.length];
            // Produces a reversed copy, which converts between big-endian ByteBuffer order and the
            // file's little-endian order.
            for (int i = 0, j = data.length - 1; i < data.length; i++, j--) {
                out[i] = data[j];
            }
            return out;
        }
        /**
         * Builds a primitive out of an byte array.
         *
         * @param o the byte array
         * @return the primitive
         * @throws ByteManipulationException if the given array is larger than a primitive
         */
        private static int readInt(byte[] o) throws ByteManipulationException {
            // Inputs shorter than four bytes pass this check, but ByteBuffer.getInt then throws
            // BufferUnderflowException.
            if (o.length > 4) throw new ByteManipulationException("Raw Data byte count does not match requested primitive!");
            return ByteBuffer.wrap(o).getInt();
        }

        public static int readLittleInt(byte[] b) throws ByteManipulationException {
            return readInt(reverse(b));
        }

        public static float readLittleFloat(byte[] b) throws ByteManipulationException {
            if (b.length > 4) throw new ByteManipulationException("Raw Data byte count does not match requested primitive!");
            return Float.intBitsToFloat(readInt(reverse(b)));
        }

        /**
         * Copies a range of bytes from the given array.
         *
         * @param o the byte array
         * @param offset the offset within the array
         * @param len the amount of bytes to copy
         * @return the cut array
         * @throws ByteManipulationException if index + length is out of range
         */
        public static byte[] copyRange(byte[] o, int offset, int len) throws ByteManipulationException {
            // Negative offset or len are not checked here; Arrays.copyOfRange rejects them itself.
            if (offset + len > o.length) {
                throw new ByteManipulationException("Requested bytearray out of bounds.");
            }
            return Arrays.copyOfRange(o, offset, offset + len);
        }

        /**
         * Rounds the given index up to the next multiple of 4.
         *
         * @param index the position within the bytearray
         * @return the new index aligned to a multiple of 4
         */
        public static int align4(int index) {
            // Goes through float, so values above 2^24 can lose precision; for example 6 gives 8
            // and -6 gives -4.
            int m = (int) Math.ceil((float) index / (float) 4);
            return m << 2;
        }

        /**
         * Inserts data bytes into the array at a given position.
         *
         * @param data
         * @param array
         * @param index
         */
        public static void writeBytes(byte[] data, byte[] array, int index) throws ByteManipulationException {
            if (data.length + index > array.length) {
                throw new ByteManipulationException("Data to be inserted overflows array");
            }
            for (int i = 0; i < data.length; i++) {
                array[index] = data[i];
                index++;
            }
        }

        public static void writeReversed(byte[] data, byte[] array, int index) throws ByteManipulationException {
            byte[] d = new byte[data.length];
            for (int i = 0, j = data.length - 1; i < data.length; i++, j--) {
                d[i] = data[j];
            }
            writeBytes(d, array, index);
        }

        public static byte[] intToBytes(int i) {
            return ByteBuffer.allocate(4).putInt(i).array();
        }

        public static byte[] shortToBytes(short i) {
            return ByteBuffer.allocate(2).putShort(i).array();
        }

        public static byte[] intToBytesReversed(int i) {
            return reverse(intToBytes(i));
        }

        public static byte[] shortToBytesReversed(short i) {
            return reverse(shortToBytes(i));
        }
}
