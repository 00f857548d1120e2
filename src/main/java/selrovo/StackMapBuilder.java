/*
 * Collects stack map bytes in memory, then wraps them together with the pool as a StackMap
 * attribute.
 */
package selrovo;

import java.io.ByteArrayOutputStream;

/**
 * Writes the bytes of a stack map: u2 values and verification types.
 */
class StackMapBuilder {

    private final ByteArrayOutputStream out;

    StackMapBuilder() {
        this(32);
    }

    StackMapBuilder(int size) {
        out = new ByteArrayOutputStream(size);
    }

    void writeByte(int value) {
        out.write(value);
    }

    /**
     * Writes a u2 value: a count or an offset.
     */
    void writeU2(int value) {
        // Writes big-endian, so 0x1234 becomes 0x12 then 0x34. Bits above 16 are dropped, because
        // write keeps only the low byte.
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * Writes a verification type: its tag, and its data for tags 7 and 8.
     */
    void writeEntry(int tag, int data) {
        out.write(tag);
        // Only class and uninitialized types carry a u2 after the tag.
        if (tag == 7 || tag == 8)
            writeU2(data);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    StackMapResult build(ConstantPool pool) {
        return new StackMapResult(pool, toByteArray());
    }
}
