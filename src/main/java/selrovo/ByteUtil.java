/*
 * Reads and writes big-endian two- and four-byte values at a given position in a byte array.
 */
package selrovo;

/**
 * Big-endian reads and writes in a code array.
 */
final class ByteUtil {

    static void writeShort(int value, byte[] code, int pos) {
        code[pos] = (byte) (value >>> 8);
        code[pos + 1] = (byte) value;
    }

    static void writeInt(int value, byte[] code, int pos) {
        writeShort(value >>> 16, code, pos);
        writeShort(value, code, pos + 2);
    }

    static int readU2(byte[] code, int pos) {
        return ((code[pos] & 0xff) << 8) | (code[pos + 1] & 0xff);
    }

    static int readS2(byte[] code, int pos) {
        // Casting through short sign-extends, so the bytes FF FE read as -2, as branch offsets
        // need.
        return (short) readU2(code, pos);
    }

    static int readInt(byte[] code, int pos) {
        // The first half shifted by 16 fills the sign bit, so four-byte offsets come back signed.
        return (readU2(code, pos) << 16) | readU2(code, pos + 2);
    }
}
