/*
 * Holds one lump directory entry and writes it back in its on-disk form. serialize emits the
 * offset, length and version as 4-byte little-endian ints by reversing ByteBuffer's big-endian
 * bytes. It then appends the stored extra bytes.
 */
package app.bsp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

final class LumpEntry {

    protected int offset;
    protected int length;
    protected int version;
    private byte[] empty;

    protected LumpEntry(int offset, int length, int version, byte[] empty) {
        this.offset = offset;
        this.length = length;
        this.version = version;
        this.empty = empty;
    }

    protected final byte[] serialize() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(LumpTable.reverse(ByteBuffer.allocate(4).putInt(this.offset).array()));
        output.write(LumpTable.reverse(ByteBuffer.allocate(4).putInt(this.length).array()));
        output.write(LumpTable.reverse(ByteBuffer.allocate(4).putInt(this.version).array()));
        output.write(this.empty);
        return output.toByteArray();
    }
}
