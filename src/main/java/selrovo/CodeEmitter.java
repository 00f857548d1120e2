/*
 * Collects the bytes of a replacement statement in memory, next to the constant pool that its
 * operands index; toByteArray returns everything emitted so far, in order. The load and store
 * helpers add a type offset to a base JVM opcode, and they switch to the wide form for locals
 * above 255.
 */
package selrovo;

import java.io.ByteArrayOutputStream;

/**
 * The bytecode of a replacement statement as it is emitted.
 */
public class CodeEmitter {

    private final ConstantPool pool;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    CodeEmitter(ConstantPool pool) {
        this.pool = pool;
    }

    public ConstantPool getConstantPool() {
        return pool;
    }

    /**
     * Emits a byte: an opcode or a one-byte operand.
     */
    public void emit(int value) {
        out.write(value);
    }

    /**
     * Emits a u2 operand.
     */
    public void emitShort(int value) {
        // Writes big-endian, high byte first; ByteArrayOutputStream.write keeps only the low eight
        // bits of each value.
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * Pushes the default value of the type: zero or null; nothing for void.
     */
    public void push(Artifact type) {
        // Emits lconst_0, fconst_0 or dconst_0 for the wide and float types, iconst_0 for other
        // types with a descriptor, and aconst_null for the rest.
        if (type != Artifact.VOID)
            emit(type == Artifact.LONG ? 9 : type == Artifact.FLOAT ? 11 : type == Artifact.DOUBLE ? 14
                    : type.hasDescriptor() ? 3 : 1);
    }

    /**
     * Stores an object into the local.
     */
    public void emitSize(int local) {
        local(54 + 4, local);
    }

    /**
     * Stores a value of the type into the local.
     */
    public void emitSize(int local, Artifact type) {
        local(54 + kindOf(type), local);
    }

    /**
     * Loads a value of the type from the local.
     */
    public void emitLoad(int local, Artifact type) {
        local(21 + kindOf(type), local);
    }

    void loadObject(int local) {
        local(21 + 4, local);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    private void local(int op, int local) {
        // A local above 255 does not fit a one-byte operand, so wide (196) comes first and the
        // index becomes a u2. Local 300 with base 21 gives the bytes 196, 21, 1, 44.
        if (local > 255) {
            emit(196);
            emit(op);
            emitShort(local);
        } else {
            emit(op);
            emit(local);
        }
    }

    /**
     * Returns the offset of the type's opcode from the int one: 0 int, 1 long,
     * 2 float, 3 double, 4 reference.
     */
    private static int kindOf(Artifact type) {
        return type == Artifact.LONG ? 1 : type == Artifact.FLOAT ? 2 : type == Artifact.DOUBLE ? 3
                : type.hasDescriptor() ? 0 : 4;
    }
}
