/*
 * Simulates the JVM operand stack and locals of one method. traceOpcode steps over one
 * instruction: it first tries the EFFECTS table for opcodes with a fixed effect, then a switch for
 * constants, loads, stores, field and method access, object creation and stack shuffles. stack,
 * locals and stackSize are the state each call reads and updates, so instructions must be traced
 * in execution order. A constructor call rewrites every copy of an uninitialized object to its
 * class.
 */
package selrovo;

/**
 * Follows instructions one at a time, keeping the types of the operand
 * stack and of the locals.  A long or a double takes two slots, the second
 * of them top.
 */
class FrameBase {

    static final Operand TOP = ValueOperand.TOP;

    /**
     * For each opcode whose effect does not depend on its operands: the
     * number of stack slots it pops and what it pushes (I int, J long,
     * F float, D double, N null, - nothing); "??" for the others.
     */
    static final String EFFECTS = "0-0N0I0I0I0I0I0I0I0J0J0F0F0F0D0D0I0I??????????????????????????????????"
            + "??????????????????????2I2J2F2D??2I2I2I????????????????????????????????????????"
            + "??????????3-4-3-4-3-3-3-3-1-2-??????????????2I4J2F4D2I4J2F4D2I4J2F4D2I4J2F4D"
            + "2I4J2F4D1I2J1F2D2I3J2I3J2I3J2I4J2I4J2I4J0-1J1F1D2I2F2D1I1J1D2I2J2F1I1I1I4I2I"
            + "2I4I4I1-1-1-1-1-1-2-2-2-2-2-2-2-2-0-????1-1-1-2-1-2-1-0-??????????????????????"
            + "??1I1-??1I1-1-????1-1-0-??";

    final ClassRepository classRepository;
    final ConstantPool constantPool;
    /** The descriptor of the method's return type. */
    final String returnType;
    /**
     * stackSize counts slots, not values, so a long on the stack adds two.
     */
    Operand[] stack;
    Operand[] locals;
    int stackSize;

    FrameBase(ClassRepository classRepository, ConstantPool constantPool, int maxStack, int maxLocals,
              String returnType) {
        this.classRepository = classRepository;
        this.constantPool = constantPool;
        this.returnType = returnType;
        stack = Operand.newArray(maxStack);
        locals = Operand.newArray(maxLocals);
    }

    FrameBase(FrameBase other) {
        // Makes fresh arrays of the same sizes and shares the repository, pool and return type;
        // the other frame's slot contents are not copied here.
        this(other.classRepository, other.constantPool, other.stack.length, other.locals.length, other.returnType);
    }

    /**
     * Follows the instruction at pos.
     *
     * @return the length of the instruction.
     */
    int traceOpcode(int pos, byte[] code) throws FrameException {
        int op = code[pos] & 0xff;
        char pops = EFFECTS.charAt(2 * op);
        if (pops != '?') {
            // The pop count is a digit, so subtracting '0' gives the slot count; a push kind
            // outside IJFDN, such as '-', pushes nothing.
            stackSize -= pops - '0';
            push(EFFECTS.charAt(2 * op + 1));
            return InstructionReader.lengthOf(code, pos);
        }
        // Instructions of three or more bytes get the u2 at pos+1 as a pool index, and shorter
        // ones get 0; cases with a one-byte operand read it themselves.
        int index = InstructionReader.lengthOf(code, pos) >= 3 ? ByteUtil.readU2(code, pos + 1) : 0;
        switch (op) {
            case 18:
                pushConstant(code[pos + 1] & 0xff);
                break;
            case 19:
            case 20:
                pushConstant(index);
                break;
            case 21: case 22: case 23: case 24: case 25:
                // iload to aload take a one-byte slot; op - 21 is the kind, 0 to 4, that load
                // expects.
                load(op - 21, code[pos + 1] & 0xff);
                break;
            case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 35:
            case 36: case 37: case 38: case 39: case 40: case 41: case 42: case 43: case 44: case 45:
                // The _0 to _3 forms come four per kind: aload_2 (44) gives kind (44 - 26) / 4 = 4
                // and slot 18 % 4 = 2.
                load((op - 26) / 4, (op - 26) % 4);
                break;
            case 50: {
                stackSize -= 2;
                Operand array = stack[stackSize].concrete();
                Operand element = array instanceof NamedOperand ? ((NamedOperand) array).elementType() : null;
                // An array with tag 5 is pushed back as is, and an unknown element type becomes
                // TOP.
                push(array.tag() == 5 ? array : element == null ? TOP : element);
                break;
            }
            case 54: case 55: case 56: case 57: case 58:
                store(op - 54, code[pos + 1] & 0xff);
                break;
            case 59: case 60: case 61: case 62: case 63: case 64: case 65: case 66: case 67: case 68:
            case 69: case 70: case 71: case 72: case 73: case 74: case 75: case 76: case 77: case 78:
                // Split the same way as the loads: astore_1 (76) gives kind 17 / 4 = 4 and slot 17
                // % 4 = 1.
                store((op - 59) / 4, (op - 59) % 4);
                break;
            case 89: case 90: case 91: case 92: case 93: case 94:
                // Opcodes 89 to 91 copy one slot and 92 to 94 copy two, at depth (op - 89) % 3:
                // dup_x1 (90) is dup(1, 1).
                dup(op < 92 ? 1 : 2, (op - 89) % 3);
                break;
            case 95: {
                Operand top = stack[stackSize - 1];
                stack[stackSize - 1] = stack[stackSize - 2];
                stack[stackSize - 2] = top;
                break;
            }
            case 178:
            case 180: {
                stackSize -= op == 180 ? 1 : 0;
                String descriptor = constantPool.getFieldDescriptor(index);
                pushDescriptor(descriptor, 0);
                break;
            }
            case 179:
            case 181: {
                String descriptor = constantPool.getFieldDescriptor(index);
                // Pops the value, two slots for J or D, plus the object reference for putfield.
                stackSize -= sizeOf(descriptor.charAt(0)) + (op == 181 ? 1 : 0);
                break;
            }
            case 182: case 183: case 184: case 185: case 186:
                invoke(op, index, code);
                break;
            case 187:
                // A new object is uninitialized: tag 8 together with the offset of this new
                // instruction, which initialize later uses to find the class.
                push(new ValueOperand(8, pos));
                break;
            case 188:
                stackSize--;
                // The newarray type codes 4 to 11 index ZCFDBSIJ from 4, so code 10 gives [I.
                push(new NamedOperand("[" + "ZCFDBSIJ".charAt((code[pos + 1] & 0xff) - 4)));
                break;
            case 189:
                stackSize--;
                // java/lang/String becomes [Ljava/lang/String;.
                push(new NamedOperand("[" + descriptorOfClass(index)));
                break;
            case 192:
                stackSize--;
                push(new NamedOperand(constantPool.getClassName(index)));
                break;
            case 196: {
                int wideOp = code[pos + 1] & 0xff;
                int slot = ByteUtil.readU2(code, pos + 2);
                // wide gives load and store a u2 slot; wide iinc (132) touches no stack slot, so
                // nothing else happens.
                if (wideOp >= 21 && wideOp <= 25)
                    load(wideOp - 21, slot);
                else if (wideOp >= 54 && wideOp <= 58)
                    store(wideOp - 54, slot);
                else if (wideOp != 132)
                    throw new FrameException(wideOp);
                break;
            }
            case 197:
                // multianewarray pops as many counts as its dimension byte at pos+3.
                stackSize -= code[pos + 3] & 0xff;
                push(new NamedOperand(constantPool.getClassName(index)));
                break;
            default:
                throw new FrameException(op);
        }
        return InstructionReader.lengthOf(code, pos);
    }

    private void push(Operand operand) {
        stack[stackSize++] = operand;
        if (operand.isWide())
            stack[stackSize++] = TOP;
    }

    private void push(char kind) {
        int at = "IJFDN".indexOf(kind);
        if (at >= 0)
            push(new Operand[] {ValueOperand.INT, ValueOperand.LONG, ValueOperand.FLOAT, ValueOperand.DOUBLE,
                    ValueOperand.NULL}[at]);
    }

    /**
     * Pushes the type of the descriptor that starts at the position.
     */
    private void pushDescriptor(String descriptor, int at) {
        char c = descriptor.charAt(at);
        // Only the type at the position is pushed: Ljava/lang/String; gives java/lang/String, an
        // array keeps the rest of the descriptor as its name, and B, C, S and Z widen to I.
        if (c == 'L')
            push(new NamedOperand(descriptor.substring(at + 1, descriptor.indexOf(';', at))));
        else if (c == '[')
            push(new NamedOperand(descriptor.substring(at)));
        else
            push("BCISZ".indexOf(c) >= 0 ? 'I' : c);
    }

    private static int sizeOf(char descriptor) {
        return descriptor == 'J' || descriptor == 'D' ? 2 : 1;
    }

    private String descriptorOfClass(int index) {
        String name = Descriptors.toInternalName(constantPool.getClassName(index));
        return name.charAt(0) == '[' ? name : "L" + name + ";";
    }

    private void pushConstant(int index) {
        int tag = constantPool.getTag(index);
        switch (tag) {
            case ConstantPool.TAG_INTEGER:
                push('I');
                break;
            case ConstantPool.TAG_FLOAT:
                push('F');
                break;
            case ConstantPool.TAG_LONG:
                push('J');
                break;
            case ConstantPool.TAG_DOUBLE:
                push('D');
                break;
            case ConstantPool.TAG_STRING:
                push(new NamedOperand("java/lang/String"));
                break;
            case ConstantPool.TAG_CLASS:
                push(new NamedOperand("java/lang/Class"));
                break;
            case ConstantPool.TAG_METHOD_TYPE:
                push(new NamedOperand("java/lang/invoke/MethodType"));
                break;
            default:
                push(new NamedOperand("java/lang/invoke/MethodHandle"));
                break;
        }
    }

    /**
     * @param kind  0 int, 1 long, 2 float, 3 double, 4 reference.
     */
    private void load(int kind, int slot) {
        // A reference load copies the local's operand, keeping its class or uninitialized state; a
        // primitive load pushes the fixed type of its kind, whatever the local holds.
        push(kind == 4 ? locals[slot] : new Operand[] {ValueOperand.INT, ValueOperand.LONG, ValueOperand.FLOAT,
                ValueOperand.DOUBLE}[kind]);
    }

    private void store(int kind, int slot) {
        boolean wide = kind == 1 || kind == 3;
        // The value's slots are popped first, so stack[stackSize] is its lower slot.
        stackSize -= wide ? 2 : 1;
        locals[slot] = stack[stackSize];
        if (wide)
            locals[slot + 1] = TOP;
        // Writing over the second half of a wide local ruins it: with a long in locals 3 and 4,
        // istore 4 turns local 3 into TOP.
        if (slot > 0 && locals[slot - 1].isWide())
            locals[slot - 1] = TOP;
    }

    /**
     * Copies the top count slots below the depth slots under them.
     */
    private void dup(int count, int depth) {
        Operand[] top = new Operand[count];
        System.arraycopy(stack, stackSize - count, top, 0, count);
        // Trace of dup_x1 on a, b, c: top is c, then b and c move up one slot to give a, b, b, c,
        // and c is written at index 1, giving a, c, b, c.
        System.arraycopy(stack, stackSize - count - depth, stack, stackSize - depth, count + depth);
        System.arraycopy(top, 0, stack, stackSize - count - depth, count);
        stackSize += count;
    }

    private void invoke(int op, int index, byte[] code) {
        String descriptor = op == 186 ? constantPool.getInvokeDynamicDescriptor(index)
                : constantPool.getMemberDescriptor(index);
        // argumentSize is used as a slot count, since it is subtracted directly from stackSize.
        stackSize -= Descriptors.argumentSize(descriptor);
        // invokestatic and invokedynamic have no receiver. The other invokes pop one, and an
        // invokespecial of <init> initializes it.
        if (op != 184 && op != 186) {
            Operand receiver = stack[--stackSize].concrete();
            if (op == 183 && constantPool.getMemberName(index).equals("<init>"))
                initialize(receiver, code);
        }
        int returnAt = descriptor.indexOf(')') + 1;
        if (descriptor.charAt(returnAt) != 'V')
            pushDescriptor(descriptor, returnAt);
    }

    /**
     * Replaces every slot that holds the uninitialized receiver of a
     * constructor call with the class it now is.
     */
    private void initialize(Operand receiver, byte[] code) {
        // Tag 6 is the uninitialized this in a constructor, so it becomes this class. Otherwise
        // poolIndex's value serves as the code offset of the new instruction, whose u2 at +1 names
        // the class.
        String name = receiver.tag() == 6 ? constantPool.getThisClassName()
                : constantPool.getClassName(ByteUtil.readU2(code, receiver.poolIndex(constantPool) + 1));
        Operand initialized = new NamedOperand(name);
        // Every copy must change: new is commonly followed by dup, and the copy that remains after
        // the call has to be the initialized class.
        for (int i = 0; i < stackSize; i++)
            if (stack[i].matches(receiver))
                stack[i] = initialized;
        for (int i = 0; i < locals.length; i++)
            if (locals[i].matches(receiver))
                locals[i] = initialized;
    }
}
