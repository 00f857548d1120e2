/*
 * Rewrites a method's array load and store bytecodes into invokestatic calls on replacement
 * methods of a configured owner class, and adds a checkcast after reference-array loads when the
 * element type can be found. transform walks the instructions; for each array opcode,
 * nameForOpcode picks a method name from ClassRef, the descriptor tables give the signature, and
 * emitInvoke patches the bytecode. For aaload, stack frames from FrameComputer supply the element
 * type. They are computed once per method and kept until reset, and frameOffset is shifted after
 * each inserted gap so lookups by new offsets still land on the original frame entries. The
 * descriptors and one comparison name come from packed string tables, unpacked in the static
 * initializer and decoded on demand by decodeString.
 */
package selrovo;

/**
 * Replaces array load and store instructions with static calls to
 * replacement methods on the owner class.
 */
public final class InvokeRewriter extends Transformer
{

    /**
     * Internal name of the class that holds the replacement static methods; every generated
     * invokestatic refers to this class.
     */
    private final String ownerName;
    /**
     * Source of the per-opcode replacement method names; a name of "" turns off rewriting for that
     * opcode.
     */
    private final ClassRef typeInfo;
    /**
     * Frame analysis of the current method, indexed by offset minus frameOffset; null until the
     * first aaload in a method asks for it, and cleared again by reset.
     */
    private FlowSwitch[] frames;
    /**
     * Shift between current bytecode offsets and indexes into frames; reset sets it to -1 to mean
     * "no frames", and shiftOffset grows it by each inserted gap so an instruction moved from
     * offset 20 to 22 still reads frames[20].
     */
    private int frameOffset;


    /**
     * Only stores its arguments; next is handed to the Transformer base, and nothing is read from
     * typeInfo until a method is transformed.
     */
    public InvokeRewriter(Transformer next, String ownerName, ClassRef typeInfo)
        throws CompileException
    {
        super(next);
        this.ownerName = ownerName;
        this.typeInfo = typeInfo;
    }


    /**
     * Makes one forward pass over the code attribute and rewrites every array access opcode it
     * meets. Any exception raised while patching, including FrameException from the frame and
     * descriptor helpers, leaves as a TransformException, so a failure stops the whole method
     * rather than skipping one instruction.
     */
    @Override
    public void transform(ConstantPool pool, Artifact clazz, MethodInfo minfo)
        throws TransformException
    {
        InstructionReader r = minfo.getCodeAttribute().iterator();
        while (r.hasNext()) {
            try {
                int offset = r.next();
                // The opcode is read at the offset the iterator reports, so the byte-level writes
                // in emitInvoke refer to the same position.
                int opcode = r.readByte(offset);
                switch (opcode) {
                case 50: // aaload
                    // Frame analysis is needed only to learn the element type for the checkcast,
                    // so it is started lazily at the first aaload; methods without one never pay
                    // for it.
                    computeFrames(clazz, minfo);
                    offset = emitInvoke(pool, r, offset, opcode, getLoadDescriptor(opcode));
                    break;
                case 46: // iaload
                case 47: // laload
                case 48: // faload
                case 49: // daload
                case 51: // baload
                case 52: // caload
                case 53: // saload
                    // Primitive loads get no cast, so they go straight to emitInvoke with their
                    // load descriptor.
                    offset = emitInvoke(pool, r, offset, opcode, getLoadDescriptor(opcode));
                    break;
                case 79: // iastore
                case 80: // lastore
                case 81: // fastore
                case 82: // dastore
                case 83: // aastore
                case 84: // bastore
                case 85: // castore
                case 86: // sastore
                    // All eight store opcodes, aastore included, need no frame data, because a
                    // store leaves no value for which a cast would be emitted.
                    offset = emitInvoke(pool, r, offset, opcode, getStoreDescriptor(opcode));
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                // Wraps the cause so callers see a single checked exception type, whatever failed
                // inside.
                throw new TransformException(e);
            }
        }
    }


    /**
     * Clears the per-method frame state; the frames are reused until this runs, so it must be
     * called before the next method is transformed, or aaload lookups would read the previous
     * method's frames.
     */
    @Override
    public void reset()
    {
        frames = null;
        frameOffset = -1;
    }


    /**
     * Returns the offset unchanged: this transformer reports no remapping to others, and only uses
     * shiftOffset to keep its own frame lookups in step.
     */
    @Override
    public int rewriteOffset(Artifact clazz, int offset, InstructionReader r,
                             ConstantPool pool)
        throws FrameException
    {
        return offset;
    }


    /**
     * Converts a current offset into an index into frames by subtracting frameOffset; with
     * frameOffset 0 and offset 12 it reads frames[12]. It assumes computeFrames has already run
     * for this method.
     */
    private FlowSwitch getFrame(int offset)
        throws FrameException
    {
        return frames[offset - frameOffset];
    }


    private void computeFrames(Artifact clazz, MethodInfo minfo)
        throws FrameException
    {
        // The analysis runs at most once between resets; frameOffset restarts at 0 because the
        // frames describe the code as it stood when they were computed.
        if (frames == null) {
            FrameComputer c = new FrameComputer();
            frames = c.analyze(clazz, minfo);
            frameOffset = 0;
        }
    }


    /** Keeps frame lookups aligned after a gap of the given size was inserted. */
    private int shiftOffset(int offset, int size)
    {
        // Only adjusts when frameOffset is not -1; this also holds for the field's default of 0
        // before any reset. Example: a gap of length 2 at position 10 returns 12 and moves
        // frameOffset from 0 to 2.
        if (frameOffset > -1) {
            frameOffset += size;
        }
        return offset + size;
    }


    /**
     * Returns the internal name of the type on top of the operand stack at the given offset, or
     * null when there is no frame there or the type does not resolve to an Artifact.
     */
    private String getOwnerName(int offset)
        throws FrameException
    {
        FlowSwitch n = getFrame(offset);
        if (n == null) {
            return null;
        }
        // Called with the offset of the instruction after the aaload, so the stack top here is the
        // element value the load has just pushed.
        Artifact r = n.getTop().resolve();
        return r != null ? Descriptors.internalNameOf(r) : null;
    }


    /** Returns new method offset. */
    private int emitInvoke(ConstantPool pool, InstructionReader r,
                           int offset, int opcode, String descriptor)
        throws FrameException
    {
        // owner stays null for every non-aaload opcode and for an aaload whose element type
        // matches the decoded comparison name; in both cases no checkcast is written.
        String owner = null;
        String methodName = nameForOpcode(opcode);
        // A missing or empty replacement name means this opcode is not rewritten, so the original
        // instruction is left untouched and the offset is returned as given.
        if (methodName == null) {
            return offset;
        } else if (opcode == 50) { // aaload needs a cast to the element type
            // The element type is read from the frame at the next instruction, and if it cannot be
            // resolved the load is left as it is rather than being rewritten without a cast.
            owner = getOwnerName(r.lookAhead());
            if (owner == null) {
                return offset;
            } else if (decodeString(29571, -30259).equals(owner)) {
                owner = null;
            }
        }
        // The sizes are one byte short of what is written: invokestatic takes 3 bytes and
        // checkcast 3 more, so the patch spans 3 or 6 bytes. The extra byte matches the length of
        // the one-byte array instruction being replaced.
        int size = owner != null ? 5 : 2;
        // The array opcode is cleared to nop first, so that any part of the old slot not covered
        // by the new instructions does nothing instead of still performing the array access.
        r.writeByte(0, offset); // nop
        // li.position is where the new instructions start and li.length is how far later code
        // moved; both come from the reader and are used below instead of the original offset.
        LabelInfo li = r.insertGap(offset, size, false);
        int p = li.position;
        // Adds (or finds) the class and method-reference entries in the constant pool. The call
        // takes the place of the array instruction, so the replacement method receives the
        // operands that were left on the stack for it.
        int methodRef = pool.addMethodRef(pool.addClass(ownerName), methodName, descriptor);
        r.writeByte(184, p); // invokestatic
        r.write16bit(methodRef, p+1);
        // The cast goes right after the 3-byte invokestatic so that the value returned by the call
        // is narrowed to the element type the frame reported.
        if (owner != null) {
            int clsRef = pool.addClass(owner);
            r.writeByte(192, p + 3); // checkcast
            r.write16bit(clsRef, p+4);
        }
        // Returns the position after the gap and shifts frameOffset so later frame lookups stay
        // aligned with the moved code.
        return shiftOffset(p, li.length);
    }


    /**
     * Maps an array opcode to the replacement method name configured in ClassRef, one accessor per
     * opcode for loads and stores.
     */
    private String nameForOpcode(int opcode)
    {
        String ref = null;
        switch (opcode) {
        case 46:
            ref = typeInfo.intLoadName();
            break;
        case 47:
            ref = typeInfo.longLoadName();
            break;
        case 48:
            ref = typeInfo.floatLoadName();
            break;
        case 49:
            ref = typeInfo.doubleLoadName();
            break;
        case 50:
            ref = typeInfo.objectLoadName();
            break;
        case 51:
            ref = typeInfo.byteLoadName();
            break;
        case 52:
            ref = typeInfo.charLoadName();
            break;
        case 53:
            ref = typeInfo.shortLoadName();
            break;
        case 79:
            ref = typeInfo.intStoreName();
            break;
        case 80:
            ref = typeInfo.longStoreName();
            break;
        case 81:
            ref = typeInfo.floatStoreName();
            break;
        case 82:
            ref = typeInfo.doubleStoreName();
            break;
        case 83:
            ref = typeInfo.objectStoreName();
            break;
        case 84:
            ref = typeInfo.byteStoreName();
            break;
        case 85:
            ref = typeInfo.charStoreName();
            break;
        case 86:
            ref = typeInfo.shortStoreName();
            break;
        default:
            break;
        }
        // An empty configured name is turned into null, which emitInvoke treats as "leave this
        // opcode alone".
        return ref.equals("") ? null : ref;
    }


    /**
     * Returns the method descriptor for the replacement of a load opcode; each of the eight loads
     * has its own decoded entry, and transform passes only load opcodes here.
     */
    private String getLoadDescriptor(int opcode)
        throws FrameException
    {
        switch (opcode) {
        case 46:
            return decodeString(29579, -3948);
        case 47:
            return decodeString(29580, -2584);
        case 48:
            return decodeString(29577, -7092);
        case 49:
            return decodeString(29572, -12234);
        case 50:
            return decodeString(29575, 13246);
        case 51:
            return decodeString(29573, 1626);
        case 52:
            return decodeString(29583, -11535);
        case 53:
            return decodeString(29597, -9479);
        default:
            // Any other opcode is reported as a FrameException, which transform then wraps in a
            // TransformException.
            throw new FrameException(opcode);
        }
    }


    /**
     * Store counterpart of getLoadDescriptor, with its own decoded entry for each of the eight
     * store opcodes.
     */
    private String getStoreDescriptor(int opcode)
        throws FrameException
    {
        switch (opcode) {
        case 79:
            return decodeString(29578, -21373);
        case 80:
            return decodeString(29582, 21229);
        case 81:
            return decodeString(29569, -4209);
        case 82:
            return decodeString(29574, -12565);
        case 83:
            return decodeString(29576, -17296);
        case 84:
            return decodeString(29568, -27287);
        case 85:
            return decodeString(29581, 24343);
        case 86:
            return decodeString(29570, 4679);
        default:
            throw new FrameException(opcode);
        }
    }

    /**
     * Packed entries, filled once by the static initializer; slots that receive no entry keep the
     * "" fill value, so none are null.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings; each slot is filled on its first decodeString request
     * and returned directly afterwards.
     */
    private static final String[] decodedStrings;
    // Unpacks two length-prefixed, xor-masked string tables.
    static {
        // Both tables are written one after another into this single 17-slot array, so a string's
        // slot number is its position across the two tables combined.
        String[] buf=new String[17];
        java.util.Arrays.fill(buf, "");
        int bufOffset=0;
        String enc="";
        int encLength=enc.length();
        // The first segment's length is fixed at 23; every later length is read from the character
        // that follows the previous segment.
        char segLength='\u0017';
        int pos=-1;
        int key=11;
        boolean secondPart=false;
        while (encLength>0) {
            // pos starts one before the segment, so this step also skips over the length character
            // read at the end of the previous round.
            pos++;
            String seg=enc.substring(pos,pos+segLength);
            char[] cs=seg.toCharArray();
            int i=0;
            do {
                int mask;
                // Per-character masks repeat with a period of 7, and each mask is combined with
                // the table key, 11 for the first table and 125 for the second.
                switch (i%7) {
                case 0:
                    mask=35;
                    break;
                case 1:
                    mask=16;
                    break;
                case 2:
                    mask=47;
                    break;
                case 3:
                    mask=22;
                    break;
                case 4:
                    mask=127;
                    break;
                case 5:
                    mask=23;
                    break;
                default:
                    mask=73;
                    break;
                }
                cs[i]^=(key^mask);
                i++;
            } while (i<cs.length);
            // Unmasked segments are interned and stored in order; bufOffset counts across both
            // tables.
            buf[bufOffset++]=new String(cs).intern();
            pos+=segLength;
            // If characters remain, the one at pos gives the next segment's length and the loop
            // reads that segment.
            if (pos<encLength) {
                segLength=enc.charAt(pos);
                continue;
            }
            // After the second table is used up the loop ends, so at most two tables are read.
            if (secondPart) {
                break;
            }
            // Switches to the second table, with a fresh fixed first length, pos back at -1, and
            // key 125 in place of 11.
            enc="";
            encLength=enc.length();
            segLength='\u0017';
            pos=-1;
            key=125;
            secondPart=true;
        }
        encodedStrings=buf;
        decodedStrings=new String[17];
    }
    /**
     * Returns the string in the slot picked by key1, unpacking it with key2 on first use and
     * caching the result. Because the result is cached by slot, a later call for the same slot
     * with a different key2 gets the first result back.
     */
    private static String decodeString(int key1,int key2) {
        // The slot is key1 XOR 0x738d, kept to 16 bits; key1 0x738d gives slot 0 and 0x7390 gives
        // slot 29, so valid keys must land in 0 to 16.
        int index=(key1^0x738d)&0xffff;
        if (decodedStrings[index]==null) {
            char[] bytes=encodedStrings[index].toCharArray();
            int translate1;
            // The first character's low 8 bits pick translate1 from a fixed 256-entry
            // substitution; an empty entry uses selector 0.
            switch ((bytes.length>0 ? bytes[0] : 0)&0xff) {
            case 0:
                translate1=244;
                break;
            case 1:
                translate1=6;
                break;
            case 2:
                translate1=104;
                break;
            case 3:
                translate1=23;
                break;
            case 4:
                translate1=117;
                break;
            case 5:
                translate1=15;
                break;
            case 6:
                translate1=10;
                break;
            case 7:
                translate1=49;
                break;
            case 8:
                translate1=115;
                break;
            case 9:
                translate1=201;
                break;
            case 10:
                translate1=34;
                break;
            case 11:
                translate1=89;
                break;
            case 12:
                translate1=45;
                break;
            case 13:
                translate1=237;
                break;
            case 14:
                translate1=239;
                break;
            case 15:
                translate1=61;
                break;
            case 16:
                translate1=122;
                break;
            case 17:
                translate1=152;
                break;
            case 18:
                translate1=24;
                break;
            case 19:
                translate1=63;
                break;
            case 20:
                translate1=229;
                break;
            case 21:
                translate1=103;
                break;
            case 22:
                translate1=169;
                break;
            case 23:
                translate1=22;
                break;
            case 24:
                translate1=67;
                break;
            case 25:
                translate1=40;
                break;
            case 26:
                translate1=222;
                break;
            case 27:
                translate1=100;
                break;
            case 28:
                translate1=252;
                break;
            case 29:
                translate1=96;
                break;
            case 30:
                translate1=167;
                break;
            case 31:
                translate1=95;
                break;
            case 32:
                translate1=139;
                break;
            case 33:
                translate1=43;
                break;
            case 34:
                translate1=47;
                break;
            case 35:
                translate1=111;
                break;
            case 36:
                translate1=230;
                break;
            case 37:
                translate1=161;
                break;
            case 38:
                translate1=194;
                break;
            case 39:
                translate1=56;
                break;
            case 40:
                translate1=25;
                break;
            case 41:
                translate1=192;
                break;
            case 42:
                translate1=27;
                break;
            case 43:
                translate1=84;
                break;
            case 44:
                translate1=178;
                break;
            case 45:
                translate1=242;
                break;
            case 46:
                translate1=18;
                break;
            case 47:
                translate1=137;
                break;
            case 48:
                translate1=198;
                break;
            case 49:
                translate1=33;
                break;
            case 50:
                translate1=38;
                break;
            case 51:
                translate1=68;
                break;
            case 52:
                translate1=219;
                break;
            case 53:
                translate1=53;
                break;
            case 54:
                translate1=247;
                break;
            case 55:
                translate1=141;
                break;
            case 56:
                translate1=227;
                break;
            case 57:
                translate1=171;
                break;
            case 58:
                translate1=216;
                break;
            case 59:
                translate1=126;
                break;
            case 60:
                translate1=193;
                break;
            case 61:
                translate1=213;
                break;
            case 62:
                translate1=142;
                break;
            case 63:
                translate1=41;
                break;
            case 64:
                translate1=35;
                break;
            case 65:
                translate1=132;
                break;
            case 66:
                translate1=90;
                break;
            case 67:
                translate1=92;
                break;
            case 68:
                translate1=224;
                break;
            case 69:
                translate1=130;
                break;
            case 70:
                translate1=144;
                break;
            case 71:
                translate1=143;
                break;
            case 72:
                translate1=52;
                break;
            case 73:
                translate1=253;
                break;
            case 74:
                translate1=183;
                break;
            case 75:
                translate1=51;
                break;
            case 76:
                translate1=127;
                break;
            case 77:
                translate1=240;
                break;
            case 78:
                translate1=225;
                break;
            case 79:
                translate1=28;
                break;
            case 80:
                translate1=0;
                break;
            case 81:
                translate1=39;
                break;
            case 82:
                translate1=159;
                break;
            case 83:
                translate1=172;
                break;
            case 84:
                translate1=93;
                break;
            case 85:
                translate1=214;
                break;
            case 86:
                translate1=1;
                break;
            case 87:
                translate1=80;
                break;
            case 88:
                translate1=163;
                break;
            case 89:
                translate1=71;
                break;
            case 90:
                translate1=81;
                break;
            case 91:
                translate1=20;
                break;
            case 92:
                translate1=13;
                break;
            case 93:
                translate1=77;
                break;
            case 94:
                translate1=75;
                break;
            case 95:
                translate1=191;
                break;
            case 96:
                translate1=11;
                break;
            case 97:
                translate1=226;
                break;
            case 98:
                translate1=85;
                break;
            case 99:
                translate1=165;
                break;
            case 100:
                translate1=147;
                break;
            case 101:
                translate1=29;
                break;
            case 102:
                translate1=251;
                break;
            case 103:
                translate1=42;
                break;
            case 104:
                translate1=94;
                break;
            case 105:
                translate1=138;
                break;
            case 106:
                translate1=196;
                break;
            case 107:
                translate1=231;
                break;
            case 108:
                translate1=254;
                break;
            case 109:
                translate1=228;
                break;
            case 110:
                translate1=8;
                break;
            case 111:
                translate1=162;
                break;
            case 112:
                translate1=65;
                break;
            case 113:
                translate1=86;
                break;
            case 114:
                translate1=190;
                break;
            case 115:
                translate1=66;
                break;
            case 116:
                translate1=155;
                break;
            case 117:
                translate1=211;
                break;
            case 118:
                translate1=208;
                break;
            case 119:
                translate1=176;
                break;
            case 120:
                translate1=79;
                break;
            case 121:
                translate1=233;
                break;
            case 122:
                translate1=197;
                break;
            case 123:
                translate1=44;
                break;
            case 124:
                translate1=157;
                break;
            case 125:
                translate1=241;
                break;
            case 126:
                translate1=26;
                break;
            case 127:
                translate1=184;
                break;
            case 128:
                translate1=119;
                break;
            case 129:
                translate1=149;
                break;
            case 130:
                translate1=209;
                break;
            case 131:
                translate1=121;
                break;
            case 132:
                translate1=174;
                break;
            case 133:
                translate1=210;
                break;
            case 134:
                translate1=186;
                break;
            case 135:
                translate1=200;
                break;
            case 136:
                translate1=204;
                break;
            case 137:
                translate1=113;
                break;
            case 138:
                translate1=235;
                break;
            case 139:
                translate1=69;
                break;
            case 140:
                translate1=58;
                break;
            case 141:
                translate1=238;
                break;
            case 142:
                translate1=120;
                break;
            case 143:
                translate1=50;
                break;
            case 144:
                translate1=7;
                break;
            case 145:
                translate1=181;
                break;
            case 146:
                translate1=223;
                break;
            case 147:
                translate1=195;
                break;
            case 148:
                translate1=177;
                break;
            case 149:
                translate1=82;
                break;
            case 150:
                translate1=114;
                break;
            case 151:
                translate1=212;
                break;
            case 152:
                translate1=59;
                break;
            case 153:
                translate1=246;
                break;
            case 154:
                translate1=168;
                break;
            case 155:
                translate1=116;
                break;
            case 156:
                translate1=188;
                break;
            case 157:
                translate1=55;
                break;
            case 158:
                translate1=129;
                break;
            case 159:
                translate1=145;
                break;
            case 160:
                translate1=156;
                break;
            case 161:
                translate1=102;
                break;
            case 162:
                translate1=158;
                break;
            case 163:
                translate1=99;
                break;
            case 164:
                translate1=180;
                break;
            case 165:
                translate1=105;
                break;
            case 166:
                translate1=248;
                break;
            case 167:
                translate1=70;
                break;
            case 168:
                translate1=2;
                break;
            case 169:
                translate1=124;
                break;
            case 170:
                translate1=78;
                break;
            case 171:
                translate1=221;
                break;
            case 172:
                translate1=185;
                break;
            case 173:
                translate1=98;
                break;
            case 174:
                translate1=31;
                break;
            case 175:
                translate1=243;
                break;
            case 176:
                translate1=54;
                break;
            case 177:
                translate1=160;
                break;
            case 178:
                translate1=30;
                break;
            case 179:
                translate1=250;
                break;
            case 180:
                translate1=108;
                break;
            case 181:
                translate1=140;
                break;
            case 182:
                translate1=46;
                break;
            case 183:
                translate1=151;
                break;
            case 184:
                translate1=148;
                break;
            case 185:
                translate1=60;
                break;
            case 186:
                translate1=76;
                break;
            case 187:
                translate1=215;
                break;
            case 188:
                translate1=236;
                break;
            case 189:
                translate1=73;
                break;
            case 190:
                translate1=109;
                break;
            case 191:
                translate1=134;
                break;
            case 192:
                translate1=16;
                break;
            case 193:
                translate1=207;
                break;
            case 194:
                translate1=128;
                break;
            case 195:
                translate1=97;
                break;
            case 196:
                translate1=217;
                break;
            case 197:
                translate1=83;
                break;
            case 198:
                translate1=4;
                break;
            case 199:
                translate1=91;
                break;
            case 200:
                translate1=175;
                break;
            case 201:
                translate1=136;
                break;
            case 202:
                translate1=135;
                break;
            case 203:
                translate1=37;
                break;
            case 204:
                translate1=146;
                break;
            case 205:
                translate1=133;
                break;
            case 206:
                translate1=19;
                break;
            case 207:
                translate1=62;
                break;
            case 208:
                translate1=166;
                break;
            case 209:
                translate1=88;
                break;
            case 210:
                translate1=110;
                break;
            case 211:
                translate1=154;
                break;
            case 212:
                translate1=131;
                break;
            case 213:
                translate1=187;
                break;
            case 214:
                translate1=101;
                break;
            case 215:
                translate1=5;
                break;
            case 216:
                translate1=220;
                break;
            case 217:
                translate1=205;
                break;
            case 218:
                translate1=17;
                break;
            case 219:
                translate1=32;
                break;
            case 220:
                translate1=74;
                break;
            case 221:
                translate1=106;
                break;
            case 222:
                translate1=255;
                break;
            case 223:
                translate1=218;
                break;
            case 224:
                translate1=206;
                break;
            case 225:
                translate1=179;
                break;
            case 226:
                translate1=64;
                break;
            case 227:
                translate1=202;
                break;
            case 228:
                translate1=164;
                break;
            case 229:
                translate1=199;
                break;
            case 230:
                translate1=57;
                break;
            case 231:
                translate1=72;
                break;
            case 232:
                translate1=107;
                break;
            case 233:
                translate1=87;
                break;
            case 234:
                translate1=153;
                break;
            case 235:
                translate1=9;
                break;
            case 236:
                translate1=3;
                break;
            case 237:
                translate1=21;
                break;
            case 238:
                translate1=150;
                break;
            case 239:
                translate1=48;
                break;
            case 240:
                translate1=123;
                break;
            case 241:
                translate1=112;
                break;
            case 242:
                translate1=170;
                break;
            case 243:
                translate1=182;
                break;
            case 244:
                translate1=232;
                break;
            case 245:
                translate1=203;
                break;
            case 246:
                translate1=249;
                break;
            case 247:
                translate1=173;
                break;
            case 248:
                translate1=125;
                break;
            case 249:
                translate1=118;
                break;
            case 250:
                translate1=189;
                break;
            case 251:
                translate1=12;
                break;
            case 252:
                translate1=234;
                break;
            case 253:
                translate1=14;
                break;
            case 254:
                translate1=245;
                break;
            default:
                translate1=36;
                break;
            }
            int y=translate1;
            // key2 is split into a low byte and a high byte, and translate1 is subtracted from
            // each modulo 256. For example, key2 -1 (0xffff) with translate1 3 gives start 252 and
            // start2 252; the &0xffff makes negative keys behave as 16-bit values.
            int start=key2&0xff;
            start-=y;
            if (start<0) {
                start+=256;
            }
            int start2=(key2&0xffff)>>>8;
            start2-=y;
            if (start2<0) {
                start2+=256;
            }
            // Even and odd positions use two independent rolling keys. After each character is
            // XORed, its key becomes the decoded character XOR the key rotated right by 3 within 8
            // bits, so each output depends on every earlier character in its own chain.
            for (int i=0;i<bytes.length;i++) {
                if (i%2==0) {
                    bytes[i]^=start;
                    // (start>>>3)|(start<<5) masked to 0xff is an 8-bit rotate right by 3; for
                    // example, start 1 becomes 32 before the XOR.
                    start=(bytes[i]^((start>>>3)|(start<<5)))&0xff;
                } else {
                    bytes[i]^=start2;
                    start2=(bytes[i]^((start2>>>3)|(start2<<5)))&0xff;
                }
            }
            // Interned before caching, so equal decoded strings share one instance.
            decodedStrings[index]=new String(bytes).intern();
        }
        return decodedStrings[index];
    }
}
