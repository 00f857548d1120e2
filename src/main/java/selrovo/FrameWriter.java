/*
 * Computes JVM verification frames for one method's bytecode and encodes them either as a compact
 * delta-based table (buildCode) or as a count followed by full frames at absolute offsets
 * (buildStackMap). The two static entry points split the code into basic blocks, build a
 * FrameWriter and run computeFrames. computeFrames traces instructions depth-first from the entry
 * block. Each block or exception handler reached for the first time gets a frame built from the
 * working stack and locals, and blocks already seen have the working types merged into their
 * recorded ones. Blocks the trace never reaches are then overwritten in the code array with nops
 * ending in athrow or a backward goto. Both build methods read what computeFrames leaves on the
 * blocks, so it must run first; fixed strings (two exception messages and a default class name)
 * come from a small masked table that decodeString unmasks lazily.
 */
package selrovo;

import java.util.ArrayList;

public class FrameWriter extends FrameBase
{
    // Decodes one of the encoded strings on first use and caches it.
    private static String decodeString(final int id, final int seed) {
        // The id is XORed with 0x5009 to give the slot: 20490 (0x500A) maps to 3, 20488 to 1,
        // 20491 to 2 and 20489 to 0, which are the four slots the tables hold.
        final int index = (id ^ 0x5009) & 0xFFFF;
        // A slot is decoded only while its cache entry is still null; after that the stored string
        // is returned directly.
        if (FrameWriter.decodedStrings[index] == null) {
            final char[] charArray = FrameWriter.encodedStrings[index].toCharArray();
            int tableKey = 0;
            // The low byte of the first encoded char selects a base key from this 256-way table;
            // an empty char array selects case 0, and because the value is masked to 0..255 the
            // default branch is reached only for 255.
            switch ((charArray.length > 0 ? charArray[0] : 0) & '\u00ff') {
                case 0: {
                    tableKey = 137;
                    break;
                }
                case 1: {
                    tableKey = 145;
                    break;
                }
                case 2: {
                    tableKey = 180;
                    break;
                }
                case 3: {
                    tableKey = 93;
                    break;
                }
                case 4: {
                    tableKey = 77;
                    break;
                }
                case 5: {
                    tableKey = 39;
                    break;
                }
                case 6: {
                    tableKey = 63;
                    break;
                }
                case 7: {
                    tableKey = 164;
                    break;
                }
                case 8: {
                    tableKey = 45;
                    break;
                }
                case 9: {
                    tableKey = 35;
                    break;
                }
                case 10: {
                    tableKey = 38;
                    break;
                }
                case 11: {
                    tableKey = 40;
                    break;
                }
                case 12: {
                    tableKey = 79;
                    break;
                }
                case 13: {
                    tableKey = 94;
                    break;
                }
                case 14: {
                    tableKey = 96;
                    break;
                }
                case 15: {
                    tableKey = 67;
                    break;
                }
                case 16: {
                    tableKey = 59;
                    break;
                }
                case 17: {
                    tableKey = 167;
                    break;
                }
                case 18: {
                    tableKey = 236;
                    break;
                }
                case 19: {
                    tableKey = 4;
                    break;
                }
                case 20: {
                    tableKey = 125;
                    break;
                }
                case 21: {
                    tableKey = 176;
                    break;
                }
                case 22: {
                    tableKey = 47;
                    break;
                }
                case 23: {
                    tableKey = 30;
                    break;
                }
                case 24: {
                    tableKey = 85;
                    break;
                }
                case 25: {
                    tableKey = 80;
                    break;
                }
                case 26: {
                    tableKey = 135;
                    break;
                }
                case 27: {
                    tableKey = 204;
                    break;
                }
                case 28: {
                    tableKey = 171;
                    break;
                }
                case 29: {
                    tableKey = 169;
                    break;
                }
                case 30: {
                    tableKey = 134;
                    break;
                }
                case 31: {
                    tableKey = 143;
                    break;
                }
                case 32: {
                    tableKey = 1;
                    break;
                }
                case 33: {
                    tableKey = 213;
                    break;
                }
                case 34: {
                    tableKey = 191;
                    break;
                }
                case 35: {
                    tableKey = 74;
                    break;
                }
                case 36: {
                    tableKey = 189;
                    break;
                }
                case 37: {
                    tableKey = 107;
                    break;
                }
                case 38: {
                    tableKey = 146;
                    break;
                }
                case 39: {
                    tableKey = 159;
                    break;
                }
                case 40: {
                    tableKey = 24;
                    break;
                }
                case 41: {
                    tableKey = 158;
                    break;
                }
                case 42: {
                    tableKey = 60;
                    break;
                }
                case 43: {
                    tableKey = 108;
                    break;
                }
                case 44: {
                    tableKey = 144;
                    break;
                }
                case 45: {
                    tableKey = 248;
                    break;
                }
                case 46: {
                    tableKey = 102;
                    break;
                }
                case 47: {
                    tableKey = 115;
                    break;
                }
                case 48: {
                    tableKey = 207;
                    break;
                }
                case 49: {
                    tableKey = 193;
                    break;
                }
                case 50: {
                    tableKey = 133;
                    break;
                }
                case 51: {
                    tableKey = 223;
                    break;
                }
                case 52: {
                    tableKey = 42;
                    break;
                }
                case 53: {
                    tableKey = 175;
                    break;
                }
                case 54: {
                    tableKey = 114;
                    break;
                }
                case 55: {
                    tableKey = 199;
                    break;
                }
                case 56: {
                    tableKey = 10;
                    break;
                }
                case 57: {
                    tableKey = 247;
                    break;
                }
                case 58: {
                    tableKey = 75;
                    break;
                }
                case 59: {
                    tableKey = 215;
                    break;
                }
                case 60: {
                    tableKey = 73;
                    break;
                }
                case 61: {
                    tableKey = 228;
                    break;
                }
                case 62: {
                    tableKey = 216;
                    break;
                }
                case 63: {
                    tableKey = 123;
                    break;
                }
                case 64: {
                    tableKey = 237;
                    break;
                }
                case 65: {
                    tableKey = 3;
                    break;
                }
                case 66: {
                    tableKey = 100;
                    break;
                }
                case 67: {
                    tableKey = 37;
                    break;
                }
                case 68: {
                    tableKey = 174;
                    break;
                }
                case 69: {
                    tableKey = 179;
                    break;
                }
                case 70: {
                    tableKey = 224;
                    break;
                }
                case 71: {
                    tableKey = 220;
                    break;
                }
                case 72: {
                    tableKey = 6;
                    break;
                }
                case 73: {
                    tableKey = 21;
                    break;
                }
                case 74: {
                    tableKey = 139;
                    break;
                }
                case 75: {
                    tableKey = 90;
                    break;
                }
                case 76: {
                    tableKey = 190;
                    break;
                }
                case 77: {
                    tableKey = 105;
                    break;
                }
                case 78: {
                    tableKey = 196;
                    break;
                }
                case 79: {
                    tableKey = 254;
                    break;
                }
                case 80: {
                    tableKey = 104;
                    break;
                }
                case 81: {
                    tableKey = 152;
                    break;
                }
                case 82: {
                    tableKey = 186;
                    break;
                }
                case 83: {
                    tableKey = 235;
                    break;
                }
                case 84: {
                    tableKey = 183;
                    break;
                }
                case 85: {
                    tableKey = 88;
                    break;
                }
                case 86: {
                    tableKey = 84;
                    break;
                }
                case 87: {
                    tableKey = 46;
                    break;
                }
                case 88: {
                    tableKey = 241;
                    break;
                }
                case 89: {
                    tableKey = 156;
                    break;
                }
                case 90: {
                    tableKey = 119;
                    break;
                }
                case 91: {
                    tableKey = 44;
                    break;
                }
                case 92: {
                    tableKey = 51;
                    break;
                }
                case 93: {
                    tableKey = 71;
                    break;
                }
                case 94: {
                    tableKey = 33;
                    break;
                }
                case 95: {
                    tableKey = 118;
                    break;
                }
                case 96: {
                    tableKey = 113;
                    break;
                }
                case 97: {
                    tableKey = 8;
                    break;
                }
                case 98: {
                    tableKey = 49;
                    break;
                }
                case 99: {
                    tableKey = 255;
                    break;
                }
                case 100: {
                    tableKey = 61;
                    break;
                }
                case 101: {
                    tableKey = 182;
                    break;
                }
                case 102: {
                    tableKey = 131;
                    break;
                }
                case 103: {
                    tableKey = 232;
                    break;
                }
                case 104: {
                    tableKey = 68;
                    break;
                }
                case 105: {
                    tableKey = 173;
                    break;
                }
                case 106: {
                    tableKey = 110;
                    break;
                }
                case 107: {
                    tableKey = 187;
                    break;
                }
                case 108: {
                    tableKey = 203;
                    break;
                }
                case 109: {
                    tableKey = 127;
                    break;
                }
                case 110: {
                    tableKey = 201;
                    break;
                }
                case 111: {
                    tableKey = 23;
                    break;
                }
                case 112: {
                    tableKey = 217;
                    break;
                }
                case 113: {
                    tableKey = 9;
                    break;
                }
                case 114: {
                    tableKey = 214;
                    break;
                }
                case 115: {
                    tableKey = 83;
                    break;
                }
                case 116: {
                    tableKey = 205;
                    break;
                }
                case 117: {
                    tableKey = 12;
                    break;
                }
                case 118: {
                    tableKey = 16;
                    break;
                }
                case 119: {
                    tableKey = 132;
                    break;
                }
                case 120: {
                    tableKey = 126;
                    break;
                }
                case 121: {
                    tableKey = 124;
                    break;
                }
                case 122: {
                    tableKey = 99;
                    break;
                }
                case 123: {
                    tableKey = 101;
                    break;
                }
                case 124: {
                    tableKey = 153;
                    break;
                }
                case 125: {
                    tableKey = 91;
                    break;
                }
                case 126: {
                    tableKey = 56;
                    break;
                }
                case 127: {
                    tableKey = 150;
                    break;
                }
                case 128: {
                    tableKey = 64;
                    break;
                }
                case 129: {
                    tableKey = 165;
                    break;
                }
                case 130: {
                    tableKey = 55;
                    break;
                }
                case 131: {
                    tableKey = 226;
                    break;
                }
                case 132: {
                    tableKey = 48;
                    break;
                }
                case 133: {
                    tableKey = 78;
                    break;
                }
                case 134: {
                    tableKey = 233;
                    break;
                }
                case 135: {
                    tableKey = 198;
                    break;
                }
                case 136: {
                    tableKey = 26;
                    break;
                }
                case 137: {
                    tableKey = 138;
                    break;
                }
                case 138: {
                    tableKey = 76;
                    break;
                }
                case 139: {
                    tableKey = 2;
                    break;
                }
                case 140: {
                    tableKey = 240;
                    break;
                }
                case 141: {
                    tableKey = 161;
                    break;
                }
                case 142: {
                    tableKey = 197;
                    break;
                }
                case 143: {
                    tableKey = 206;
                    break;
                }
                case 144: {
                    tableKey = 109;
                    break;
                }
                case 145: {
                    tableKey = 162;
                    break;
                }
                case 146: {
                    tableKey = 211;
                    break;
                }
                case 147: {
                    tableKey = 245;
                    break;
                }
                case 148: {
                    tableKey = 222;
                    break;
                }
                case 149: {
                    tableKey = 185;
                    break;
                }
                case 150: {
                    tableKey = 243;
                    break;
                }
                case 151: {
                    tableKey = 154;
                    break;
                }
                case 152: {
                    tableKey = 41;
                    break;
                }
                case 153: {
                    tableKey = 227;
                    break;
                }
                case 154: {
                    tableKey = 209;
                    break;
                }
                case 155: {
                    tableKey = 22;
                    break;
                }
                case 156: {
                    tableKey = 103;
                    break;
                }
                case 157: {
                    tableKey = 117;
                    break;
                }
                case 158: {
                    tableKey = 19;
                    break;
                }
                case 159: {
                    tableKey = 221;
                    break;
                }
                case 160: {
                    tableKey = 92;
                    break;
                }
                case 161: {
                    tableKey = 32;
                    break;
                }
                case 162: {
                    tableKey = 20;
                    break;
                }
                case 163: {
                    tableKey = 34;
                    break;
                }
                case 164: {
                    tableKey = 239;
                    break;
                }
                case 165: {
                    tableKey = 57;
                    break;
                }
                case 166: {
                    tableKey = 31;
                    break;
                }
                case 167: {
                    tableKey = 181;
                    break;
                }
                case 168: {
                    tableKey = 130;
                    break;
                }
                case 169: {
                    tableKey = 17;
                    break;
                }
                case 170: {
                    tableKey = 95;
                    break;
                }
                case 171: {
                    tableKey = 238;
                    break;
                }
                case 172: {
                    tableKey = 163;
                    break;
                }
                case 173: {
                    tableKey = 166;
                    break;
                }
                case 174: {
                    tableKey = 86;
                    break;
                }
                case 175: {
                    tableKey = 27;
                    break;
                }
                case 176: {
                    tableKey = 50;
                    break;
                }
                case 177: {
                    tableKey = 172;
                    break;
                }
                case 178: {
                    tableKey = 52;
                    break;
                }
                case 179: {
                    tableKey = 170;
                    break;
                }
                case 180: {
                    tableKey = 155;
                    break;
                }
                case 181: {
                    tableKey = 246;
                    break;
                }
                case 182: {
                    tableKey = 87;
                    break;
                }
                case 183: {
                    tableKey = 252;
                    break;
                }
                case 184: {
                    tableKey = 200;
                    break;
                }
                case 185: {
                    tableKey = 97;
                    break;
                }
                case 186: {
                    tableKey = 128;
                    break;
                }
                case 187: {
                    tableKey = 7;
                    break;
                }
                case 188: {
                    tableKey = 54;
                    break;
                }
                case 189: {
                    tableKey = 195;
                    break;
                }
                case 190: {
                    tableKey = 14;
                    break;
                }
                case 191: {
                    tableKey = 234;
                    break;
                }
                case 192: {
                    tableKey = 210;
                    break;
                }
                case 193: {
                    tableKey = 188;
                    break;
                }
                case 194: {
                    tableKey = 11;
                    break;
                }
                case 195: {
                    tableKey = 18;
                    break;
                }
                case 196: {
                    tableKey = 142;
                    break;
                }
                case 197: {
                    tableKey = 219;
                    break;
                }
                case 198: {
                    tableKey = 82;
                    break;
                }
                case 199: {
                    tableKey = 178;
                    break;
                }
                case 200: {
                    tableKey = 29;
                    break;
                }
                case 201: {
                    tableKey = 149;
                    break;
                }
                case 202: {
                    tableKey = 249;
                    break;
                }
                case 203: {
                    tableKey = 72;
                    break;
                }
                case 204: {
                    tableKey = 192;
                    break;
                }
                case 205: {
                    tableKey = 177;
                    break;
                }
                case 206: {
                    tableKey = 70;
                    break;
                }
                case 207: {
                    tableKey = 53;
                    break;
                }
                case 208: {
                    tableKey = 120;
                    break;
                }
                case 209: {
                    tableKey = 15;
                    break;
                }
                case 210: {
                    tableKey = 36;
                    break;
                }
                case 211: {
                    tableKey = 242;
                    break;
                }
                case 212: {
                    tableKey = 65;
                    break;
                }
                case 213: {
                    tableKey = 229;
                    break;
                }
                case 214: {
                    tableKey = 148;
                    break;
                }
                case 215: {
                    tableKey = 122;
                    break;
                }
                case 216: {
                    tableKey = 231;
                    break;
                }
                case 217: {
                    tableKey = 58;
                    break;
                }
                case 218: {
                    tableKey = 244;
                    break;
                }
                case 219: {
                    tableKey = 81;
                    break;
                }
                case 220: {
                    tableKey = 129;
                    break;
                }
                case 221: {
                    tableKey = 43;
                    break;
                }
                case 222: {
                    tableKey = 28;
                    break;
                }
                case 223: {
                    tableKey = 251;
                    break;
                }
                case 224: {
                    tableKey = 116;
                    break;
                }
                case 225: {
                    tableKey = 218;
                    break;
                }
                case 226: {
                    tableKey = 202;
                    break;
                }
                case 227: {
                    tableKey = 62;
                    break;
                }
                case 228: {
                    tableKey = 106;
                    break;
                }
                case 229: {
                    tableKey = 89;
                    break;
                }
                case 230: {
                    tableKey = 230;
                    break;
                }
                case 231: {
                    tableKey = 225;
                    break;
                }
                case 232: {
                    tableKey = 66;
                    break;
                }
                case 233: {
                    tableKey = 112;
                    break;
                }
                case 234: {
                    tableKey = 157;
                    break;
                }
                case 235: {
                    tableKey = 0;
                    break;
                }
                case 236: {
                    tableKey = 151;
                    break;
                }
                case 237: {
                    tableKey = 141;
                    break;
                }
                case 238: {
                    tableKey = 121;
                    break;
                }
                case 239: {
                    tableKey = 250;
                    break;
                }
                case 240: {
                    tableKey = 5;
                    break;
                }
                case 241: {
                    tableKey = 98;
                    break;
                }
                case 242: {
                    tableKey = 147;
                    break;
                }
                case 243: {
                    tableKey = 168;
                    break;
                }
                case 244: {
                    tableKey = 111;
                    break;
                }
                case 245: {
                    tableKey = 69;
                    break;
                }
                case 246: {
                    tableKey = 212;
                    break;
                }
                case 247: {
                    tableKey = 184;
                    break;
                }
                case 248: {
                    tableKey = 194;
                    break;
                }
                case 249: {
                    tableKey = 140;
                    break;
                }
                case 250: {
                    tableKey = 25;
                    break;
                }
                case 251: {
                    tableKey = 136;
                    break;
                }
                case 252: {
                    tableKey = 253;
                    break;
                }
                case 253: {
                    tableKey = 160;
                    break;
                }
                case 254: {
                    tableKey = 13;
                    break;
                }
                default: {
                    tableKey = 208;
                    break;
                }
            }
            int base = tableKey;
            // Both running keys start from a byte of the seed minus the base, wrapped into 0..255;
            // for example, a low byte of 10 with a base of 30 gives 10 - 30 + 256 = 236.
            int evenKey = (seed & 0xFF) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // (seed & 0xFFFF) >>> 8 keeps only bits 8 to 15, so the upper half of a negative seed
            // plays no part.
            int oddKey = ((seed & 0xFFFF) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys, so the two interleaved streams are
            // unmasked independently of each other.
            for (int i = 0; i < charArray.length; ++i) {
                switch (i % 2) {
                    case 0: {
                        charArray[i] ^= (char)evenKey;
                        // The key is rotated right by three within a byte and then mixed with the
                        // char just unmasked, so each output char feeds the key for the next char
                        // of the same parity; % 256 keeps the key in byte range.
                        evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) % 256;
                        break;
                    }
                    default: {
                        charArray[i] ^= (char)oddKey;
                        oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) % 256;
                        break;
                    }
                }
            }
            // Interning means every caller gets the same instance for a slot.
            FrameWriter.decodedStrings[index] = new String(charArray).intern();
        }
        return FrameWriter.decodedStrings[index];
    }

    /**
     * Masked text filled by the static initializer, indexed by the slot number computed in
     * decodeString.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings; an entry stays null until its slot is first decoded.
     */
    private static final String[] decodedStrings;
    
    /**
     * Returns null, without throwing, when the method has no code attribute or its blocks cannot
     * be built; a frame failure is rethrown as a FrameException that carries methodInfo.
     */
    public static CodeResult makeCodeResult(final ClassRepository classRepository, final MethodInfo methodInfo) throws FrameException {
        final CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
        if (codeAttribute == null) {
            return null;
        }
        BasicBlock[] blocks;
        try {
            // The true flag is passed through to makeBlocks unchanged; a CodeException here is
            // turned into a null result instead of propagating.
            blocks = BasicBlock.makeBlocks(methodInfo, codeAttribute, true);
        }
        catch (CodeException ex) {
            return null;
        }
        if (blocks == null) {
            return null;
        }
        // The writer is created only once blocks exist; its working arrays are sized from the code
        // attribute and reloaded for each block during the trace.
        final FrameWriter frameWriter = new FrameWriter(classRepository, methodInfo, codeAttribute);
        try {
            frameWriter.computeFrames(blocks, codeAttribute.getCode());
        }
        catch (FrameException ex) {
            throw new FrameException(methodInfo, ex);
        }
        // buildCode must come after computeFrames, because it reads the frames, local counts and
        // incoming counts that the trace leaves on each block.
        return frameWriter.buildCode(blocks);
    }
    
    /**
     * Same pipeline as makeCodeResult, differing only in the last step, which goes through
     * buildStackMap and writes full frames at absolute offsets.
     */
    public static StackMapResult makeStackMapResult(final ClassRepository classRepository, final MethodInfo methodInfo) throws FrameException {
        final CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
        if (codeAttribute == null) {
            return null;
        }
        BasicBlock[] blocks;
        try {
            blocks = BasicBlock.makeBlocks(methodInfo, codeAttribute, true);
        }
        catch (CodeException ex) {
            return null;
        }
        if (blocks == null) {
            return null;
        }
        final FrameWriter frameWriter = new FrameWriter(classRepository, methodInfo, codeAttribute);
        try {
            frameWriter.computeFrames(blocks, codeAttribute.getCode());
        }
        catch (FrameException ex) {
            throw new FrameException(methodInfo, ex);
        }
        return frameWriter.buildStackMap(methodInfo.getConstantPool(), blocks);
    }
    
    public FrameWriter(final ClassRepository classRepository, final MethodInfo methodInfo, final CodeAttribute codeAttribute) {
        // The working frame is sized from the code attribute's max stack and max locals, and the
        // return type taken from the method descriptor goes to the base class along with the
        // constant pool.
        super(classRepository, methodInfo.getConstantPool(), codeAttribute.getMaxStack(), codeAttribute.getMaxLocals(), BasicBlock.returnTypeOf(methodInfo.getDescriptor()));
    }
    
    /**
     * Used for each block reached for the first time, so the trace of that block runs on a writer
     * derived from this one rather than on this writer itself.
     */
    protected FrameWriter(final FrameWriter frameWriter) {
        super(frameWriter);
    }
    
    /**
     * Order matters: the trace from the entry block must set frames first, because
     * collectReferences decides what is dead by checking isReachable, and createStackMap visits
     * only reachable blocks.
     */
    void computeFrames(final BasicBlock[] blocks, final byte[] code) throws FrameException {
        // blocks[0] is taken as the method entry, and its frame must already be recorded on the
        // block, because layoutBlock loads the stack and locals from it.
        this.layoutBlock(code, blocks[0]);
        this.collectReferences(code, blocks);
        try {
            this.createStackMap(code, blocks);
        }
        catch (CompileException ex) {
            // A CompileException from createStackMap is converted so that callers only ever see
            // FrameException.
            throw new FrameException(decodeString(20490, -12695), ex);
        }
    }
    
    /**
     * Traces one block and, depth first, every block it leads to that has no frame yet; the
     * recursion goes one level deeper for each newly reached block along a path.
     */
    private void layoutBlock(final byte[] code, final BasicBlock basicBlock) throws FrameException {
        // Loads the block's recorded frame into the working stack and locals before any
        // instruction is traced.
        copyOperands(basicBlock.stackTop, basicBlock.stackTypes, this.stack);
        this.stackSize = basicBlock.stackTop;
        copyOperands(basicBlock.localTypes.length, basicBlock.localTypes, this.locals);
        // Handlers are merged before the first instruction and again after each one, so every
        // handler sees the locals as they stand at each point inside the block.
        this.layoutChain(code, basicBlock.handlers);
        for (int end = basicBlock.position + basicBlock.length, pos = basicBlock.position; pos < end; ) {
            // The value traceOpcode returns advances pos; the loop stops at position + length, the
            // first byte past this block.
            pos += traceOpcode(pos, code);
            this.layoutChain(code, basicBlock.handlers);
        }
        // A block with no exits ends this branch of the trace.
        if (basicBlock.exits != null) {
            for (int k = 0; k < basicBlock.exits.length; ++k) {
                final BasicBlock successor = (BasicBlock) basicBlock.exits[k];
                // A successor that is already reachable gets the current locals and stack merged
                // into its recorded types; one not yet reached gets a fresh frame built from them
                // and is then traced in turn.
                if (successor.isReachable()) {
                    this.rebaseOperands(successor, true);
                }
                else {
                    this.resolveOperands(successor);
                    // Once the recursive trace of the successor returns, this loop continues with
                    // the next exit.
                    new FrameWriter(this).layoutBlock(code, successor);
                }
            }
        }
    }
    
    /**
     * Walks a linked list of handler edges; each edge names a target block and the class index
     * that nameOperand turns into the exception type.
     */
    private void layoutChain(final byte[] code, BlockEdge blockEdge) throws FrameException {
        while (blockEdge != null) {
            final BasicBlock block = (BasicBlock) blockEdge.target;
            if (block.isReachable()) {
                // Only locals are merged here: on entry to a handler the stack holds just the
                // thrown value, so the stack at the throwing point does not apply.
                this.rebaseOperands(block, false);
                // A recorded handler frame with an empty stack has no slot for the exception, so
                // it is rejected with the edge's type index appended to the message.
                if (block.stackTop < 1) {
                    throw new FrameException(decodeString(20488, 770) + blockEdge.typeIndex);
                }
                // Slot 0 of the handler stack absorbs this edge's exception type; if that slot
                // holds a named or value operand, mergeOperand leaves it as it is.
                block.stackTypes[0] = this.mergeOperand(this.nameOperand(blockEdge.typeIndex), block.stackTypes[0]);
            }
            else {
                // On the first visit, the handler frame is built from one stack entry of the
                // exception type plus the current locals, and then the handler is traced.
                this.resolveOperand(block, blockEdge.typeIndex);
                new FrameWriter(this).layoutBlock(code, block);
            }
            blockEdge = blockEdge.next;
        }
    }
    
    /**
     * Merges the working state into a block's recorded types slot by slot; locals go through
     * operandAt, so a wide value whose second slot was overwritten is merged as TOP.
     */
    private void rebaseOperands(final BasicBlock basicBlock, final boolean includeStack) throws FrameException {
        for (int length = this.locals.length, i = 0; i < length; ++i) {
            basicBlock.localTypes[i] = this.mergeOperand(operandAt(this.locals, length, i), basicBlock.localTypes[i]);
        }
        if (includeStack) {
            // Stack entries are merged directly, for the first stackSize slots only.
            for (int j = 0; j < this.stackSize; ++j) {
                basicBlock.stackTypes[j] = this.mergeOperand(this.stack[j], basicBlock.stackTypes[j]);
            }
        }
    }
    
    /**
     * Combines a value arriving on one path (source) with the type recorded for the block (target)
     * and returns the type to store back.
     */
    private Operand mergeOperand(final Operand source, final Operand target) throws FrameException {
        if (source == target) {
            return target;
        }
        // Named and value operands are fixed: an incoming value never changes them.
        if (target instanceof NamedOperand || target instanceof ValueOperand) {
            return target;
        }
        // A merge operand accumulates each new source and is itself returned, so the block keeps
        // the same object.
        if (target instanceof MergeOperand) {
            ((MergeOperand)target).addSource(source);
            return target;
        }
        // Any other recorded kind aborts with an unchecked exception rather than a FrameException.
        throw new RuntimeException(decodeString(20491, 6566));
    }
    
    /**
     * Builds a block's first frame from the working state: stack entries are copied up to
     * stackSize, and the height passed on is stackSize itself, not the trimmed count that
     * countOperands returns.
     */
    private void resolveOperands(final BasicBlock basicBlock) throws FrameException {
        final Operand[] operands = Operand.newArray(this.stack.length);
        final int stackSize = this.stackSize;
        countOperands(stackSize, this.stack, operands);
        this.applyOperands(basicBlock, stackSize, operands);
    }
    
    /**
     * Serves handler entries and padded blocks: the stack is exactly one entry, a copy of the
     * named type, and the locals come from the working state.
     */
    private void resolveOperand(final BasicBlock basicBlock, final int typeIndex) throws FrameException {
        final Operand[] operands = Operand.newArray(this.stack.length);
        operands[0] = this.nameOperand(typeIndex).copy();
        this.applyOperands(basicBlock, 1, operands);
    }
    
    /**
     * Index 0 is not looked up in the pool but maps to a fixed name from the string table (in a
     * JVM exception table, catch_type 0 means any exception); any other index is resolved as a
     * class name in the constant pool.
     */
    private NamedOperand nameOperand(final int typeIndex) {
        return new NamedOperand((typeIndex == 0) ? decodeString(20489, -11774) : this.constantPool.getClassName(typeIndex));
    }
    
    private void applyOperands(final BasicBlock basicBlock, final int stackTop, final Operand[] stackTypes) throws FrameException {
        final int length = this.locals.length;
        final Operand[] localTypes = Operand.newArray(length);
        // The block's local count is one past the last local that is not TOP, so trailing TOP
        // slots are left out of the frame.
        basicBlock.setFrame(stackTop, stackTypes, countOperands(length, this.locals, localTypes), localTypes);
    }
    
    /**
     * Copies each operand and returns one past the highest index that is not TOP; for example,
     * [int, long, TOP, TOP] yields 2, because neither the long's second slot nor the trailing TOP
     * counts, and all TOP or a count of 0 yields 0.
     */
    protected static int countOperands(final int count, final Operand[] source, final Operand[] target) {
        int last = -1;
        for (int i = 0; i < count; ++i) {
            // operandAt is applied to the source, so a wide value whose second slot was
            // overwritten is stored as a copy of TOP.
            final Operand operand = operandAt(source, count, i);
            target[i] = operand.copy();
            // TOP is compared by identity against the value read before copying.
            if (operand != TOP) {
                last = i;
            }
        }
        return last + 1;
    }
    
    /**
     * Copies references only, without calling copy(), so target shares the operand objects with
     * source.
     */
    protected static void copyOperands(final int count, final Operand[] source, final Operand[] target) {
        for (int i = 0; i < count; ++i) {
            target[i] = source[i];
        }
    }
    
    /**
     * For a wide value, checks its second slot: if that slot is still TOP the wide value stands,
     * otherwise the value was overwritten and this slot reads as TOP; a wide value in the last
     * counted slot is returned unchanged.
     */
    private static Operand operandAt(final Operand[] operands, final int count, final int index) {
        final Operand operand = operands[index];
        if (operand.isWide() && index + 1 < count) {
            if (operands[index + 1] == TOP) {
                return operand;
            }
            return TOP;
        }
        return operand;
    }
    
    /**
     * Handles blocks the trace never reached: each is padded, and if its first handler edge leads
     * to a handler that is also unreached, that handler gets a frame for its exception type, is
     * padded too and is marked with one incoming edge.
     */
    private void collectReferences(final byte[] code, final BasicBlock[] blocks) throws FrameException {
        for (final BasicBlock basicBlock : blocks) {
            if (!basicBlock.isReachable()) {
                this.padBlock(code, basicBlock);
                final BlockEdge handlers = basicBlock.handlers;
                if (handlers == null) {
                    continue;
                }
                final BasicBlock handler = (BasicBlock) handlers.target;
                if (handler.isReachable()) {
                    continue;
                }
                this.resolveOperand(handler, handlers.typeIndex);
                this.padBlock(code, handler);
                // Setting incoming to 1 here overrides the 0 that padBlock sets for handlers of
                // three bytes or more.
                handler.incoming = 1;
            }
        }
    }
    
    // Fills the block with nop (0) and ends it with athrow (-65), or with a goto (-89) back to its start.
    private void padBlock(final byte[] code, final BasicBlock basicBlock) throws FrameException {
        // With length 5 the gap is 2: bytes 0 and 1 become nop, and byte 2 becomes a goto whose
        // offset of -2 lands on byte 0 of the block.
        final int position = basicBlock.position;
        final int gap = basicBlock.length - 3;
        // Blocks of one or two bytes are too short for a three-byte goto, so they end with athrow,
        // which needs a reference on the stack; the frame set below supplies one entry of the
        // default class.
        if (gap < 0) {
            // With two bytes the first becomes nop; with one byte the only byte becomes athrow.
            if (gap == -1) {
                code[position] = 0;
            }
            code[position + basicBlock.length - 1] = -65;
            basicBlock.incoming = 1;
            this.resolveOperand(basicBlock, 0);
            return;
        }
        // Longer blocks are marked with no incoming edges, which buildCode handles by writing a
        // one-argument frame.
        basicBlock.incoming = 0;
        for (int i = 0; i < gap; ++i) {
            code[position + i] = 0;
        }
        code[position + gap] = -89;
        // A goto offset is relative to the goto itself, so -gap returns to the block's first byte.
        ByteUtil.writeShort(-gap, code, position + gap + 1);
    }
    
    /**
     * Walks every local and stack operand of each reachable block, threading one shared list and a
     * running counter through all the traverse calls, so each call carries on from the value the
     * previous operand returned.
     */
    private void createStackMap(final byte[] code, final BasicBlock[] blocks) throws CompileException, FrameException {
        final ArrayList list = new ArrayList<>();
        int counter = 0;
        for (final BasicBlock basicBlock : blocks) {
            // Blocks still unreached at this point are skipped.
            if (basicBlock.isReachable()) {
                final int length = basicBlock.localTypes.length;
                for (int i = 0; i < length; ++i) {
                    counter = basicBlock.localTypes[i].traverse(list, counter, this.classRepository);
                }
                final int stackTop = basicBlock.stackTop;
                for (int k = 0; k < stackTop; ++k) {
                    counter = basicBlock.stackTypes[k].traverse(list, counter, this.classRepository);
                }
            }
        }
    }
    
    /**
     * Emits the compact table: offsetDelta tracks the distance from the last frame written, and
     * after each frame it is reset to the block length minus one, because every later delta is
     * stored as the gap minus one.
     */
    public CodeResult buildCode(final BasicBlock[] blocks) {
        final ByteWriter byteWriter = new ByteWriter(32);
        final int length = blocks.length;
        BasicBlock previous = blocks[0];
        // Before any frame has been written, offsetDelta is the absolute position of blocks[1].
        int offsetDelta = previous.length;
        // An entry block with incoming edges gets a frame at offset 0, and the decrement switches
        // the running delta to the minus-one encoding used after a frame.
        if (previous.incoming > 0) {
            byteWriter.write(0);
            --offsetDelta;
        }
        // For example, with block lengths 4, 6 and 3, no entry frame and only blocks[1] needing a
        // frame, that frame gets delta 4; offsetDelta then becomes 5, and blocks[2] adds 3 to make
        // 8.
        for (int i = 1; i < length; ++i) {
            final BasicBlock current = blocks[i];
            if (canMerge(current, blocks[i - 1])) {
                // trimLocals runs before the comparison with previous, which reads the block's
                // localCount and localTypes.
                current.trimLocals();
                // previous is the last block that got a frame, not necessarily blocks[i - 1].
                this.writeFrame(byteWriter, current, matchOffset(previous.localCount, previous.localTypes, current.localCount, current.localTypes), offsetDelta, previous);
                offsetDelta = current.length - 1;
                previous = current;
            }
            else if (current.incoming == 0) {
                byteWriter.write(offsetDelta);
                offsetDelta = current.length - 1;
                previous = current;
            }
            else {
                // Blocks without a frame just lengthen the distance to the next frame.
                offsetDelta += current.length;
            }
        }
        return byteWriter.finish(this.constantPool);
    }
    
    /**
     * A block needs a frame when it has more than one incoming edge, or at least one when the
     * block before it ends control flow.
     */
    private boolean canMerge(final BasicBlock current, final BasicBlock previous) {
        return current.incoming > 1 || (current.incoming >= 1 && previous.endsFlow);
    }
    
    // Writes the most compact frame form that describes the block.
    private void writeFrame(final ByteWriter byteWriter, final BasicBlock basicBlock, final int localsDiff, final int offsetDelta, final BasicBlock previous) {
        final int stackTop = basicBlock.stackTop;
        // localsDiff comes from matchOffset: the number of entries added (positive) or removed
        // (negative), 0 for equal locals, or -100 when the common prefix differs, which fails
        // every test here and reaches the full form.
        if (stackTop == 0) {
            if (localsDiff == 0) {
                byteWriter.write(offsetDelta);
                return;
            }
            // Removing or adding at most three locals fits the short forms, the limit that JVM
            // chop and append frames allow.
            if (localsDiff < 0 && localsDiff >= -3) {
                byteWriter.write(offsetDelta, -localsDiff);
                return;
            }
            if (localsDiff > 0 && localsDiff <= 3) {
                final int[] data = new int[localsDiff];
                // The appended locals run from previous.localCount up to the block's localCount;
                // data is sized by localsDiff, which matchOffset computed with countWide over the
                // same range, so it fits the entries collectSlots writes.
                byteWriter.write(offsetDelta, this.collectSlots(basicBlock.localCount - previous.localCount, previous.localCount, data, basicBlock.localTypes), data);
                return;
            }
        }
        else if (stackTop == 1 && localsDiff == 0) {
            final Operand operand = basicBlock.stackTypes[0];
            byteWriter.write(offsetDelta, operand.tag(), operand.poolIndex(this.constantPool));
            return;
        }
        else if (stackTop == 2 && localsDiff == 0) {
            final Operand operand = basicBlock.stackTypes[0];
            if (operand.isWide()) {
                byteWriter.write(offsetDelta, operand.tag(), operand.poolIndex(this.constantPool));
                return;
            }
        }
        // In the full form every local and stack entry is written; the data arrays are sized by
        // slot count, which is never less than the number of entries collectSlots fills.
        final int[] stackData = new int[stackTop];
        final int[] stackTags = this.collectSlots(stackTop, 0, stackData, basicBlock.stackTypes);
        final int[] localData = new int[basicBlock.localCount];
        byteWriter.write(offsetDelta, this.collectSlots(basicBlock.localCount, 0, localData, basicBlock.localTypes), localData, stackTags, stackData);
    }
    
    /**
     * Turns count slots, starting at start, into verification entries, one per value; a wide value
     * takes two slots but one entry, so for [long, TOP, int] a count of 3 gives two entries, with
     * tags returned and pool indexes written into data.
     */
    private int[] collectSlots(final int count, final int start, final int[] data, final Operand[] operands) {
        final int size = countWide(operands, start, start + count);
        int slot = 0;
        final int[] tags = new int[size];
        for (int i = 0; i < count; ++i, ++slot) {
            final Operand operand = operands[start + i];
            tags[slot] = operand.tag();
            data[slot] = operand.poolIndex(this.constantPool);
            if (operand.isWide()) {
                ++i;
            }
        }
        return tags;
    }
    
    /**
     * Compares only the shared prefix of the two local lists; for example, previous [int, int] and
     * current [int, int, long, TOP] give diff 2, common 2 and a result of 1, because the long and
     * its second slot count as one entry.
     */
    private static int matchOffset(final int previousCount, final Operand[] previousTypes, final int currentCount, final Operand[] currentTypes) {
        final int diff = currentCount - previousCount;
        final int common = (diff > 0) ? previousCount : currentCount;
        // When diff is 0 the counted range is empty, so a match gives 0.
        return operandsMatch(previousTypes, currentTypes, common) ? ((diff > 0) ? countWide(currentTypes, common, currentCount) : (-countWide(previousTypes, common, previousCount))) : -100;
    }
    
    /**
     * Applies Operand.matches pairwise over the first count slots and stops at the first mismatch.
     */
    private static boolean operandsMatch(final Operand[] first, final Operand[] second, final int count) {
        for (int i = 0; i < count; ++i) {
            if (!first[i].matches(second[i])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Counts entries from i up to end, stepping over the slot after each wide value; for [long,
     * TOP, int] over 0..3 it returns 2.
     */
    private static int countWide(final Operand[] operands, int i, final int end) {
        int count = 0;
        while (i < end) {
            final Operand operand = operands[i++];
            ++count;
            if (operand.isWide()) {
                ++i;
            }
        }
        return count;
    }
    
    /**
     * Emits the other table form: one count, then for each frame its absolute position followed by
     * all of its locals and stack, with no deltas and no short forms.
     */
    public StackMapResult buildStackMap(final ConstantPool constantPool, final BasicBlock[] blocks) {
        final StackMapBuilder stackMapBuilder = new StackMapBuilder();
        final int length = blocks.length;
        final boolean[] targets = new boolean[length];
        // The entry block gets a frame only when it has incoming edges; the other blocks use
        // canMerge, and trimLocals runs in this first pass so the counts written later already
        // reflect it.
        targets[0] = blocks[0].incoming > 0;
        int frameCount = targets[0] ? 1 : 0;
        for (int i = 1; i < length; ++i) {
            final BasicBlock current = blocks[i];
            if (targets[i] = canMerge(current, blocks[i - 1])) {
                current.trimLocals();
                ++frameCount;
            }
        }
        // A method that needs no frames yields null rather than an empty table.
        if (frameCount == 0) {
            return null;
        }
        // The frame count is written before the frames, so the targets marked in the first pass
        // must be exactly the blocks the second pass writes.
        stackMapBuilder.writeU2(frameCount);
        for (int j = 0; j < length; ++j) {
            if (targets[j]) {
                this.writeBlock(stackMapBuilder, constantPool, blocks[j].position, blocks[j]);
            }
        }
        return stackMapBuilder.build(constantPool);
    }
    
    private void writeBlock(final StackMapBuilder stackMapBuilder, final ConstantPool constantPool, final int position, final BasicBlock basicBlock) {
        // The block's absolute bytecode offset is written, not a delta.
        stackMapBuilder.writeU2(position);
        this.writeOperands(stackMapBuilder, constantPool, basicBlock.localTypes, basicBlock.localCount);
        this.writeOperands(stackMapBuilder, constantPool, basicBlock.stackTypes, basicBlock.stackTop);
    }
    
    /**
     * Writes a count followed by entries; count is in slots but the written count is in entries,
     * so each wide value, which spans two slots, lowers it by one: [int, long, TOP] gives 3 - 1 =
     * 2.
     */
    private void writeOperands(final StackMapBuilder stackMapBuilder, final ConstantPool constantPool, final Operand[] operands, final int count) {
        int wideCount = 0;
        for (int i = 0; i < count; ++i) {
            if (operands[i] != null && operands[i].isWide()) {
                ++wideCount;
                ++i;
            }
        }
        stackMapBuilder.writeU2(count - wideCount);
        // This loop steps over the slot after a wide value the same way the first loop did, so it
        // writes exactly the number of entries announced.
        for (int j = 0; j < count; ++j) {
            final Operand operand = operands[j];
            stackMapBuilder.writeEntry(operand.tag(), operand.poolIndex(constantPool));
            if (operand.isWide()) {
                ++j;
            }
        }
    }
    
    static {
        // Splits the encoded data into parts and unmasks each part.
        final String[] strings = new String[4];
        // Every slot starts as an empty string, so a slot the data does not fill is never null.
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first part length is given directly; each later length is the char just before that
        // part in the data.
        char partLength = '\u0013';
        int position = -1;
        int key = 23;
        boolean lastPart = false;
        while (dataLength > 0) {
            // Incrementing first skips the length char, or moves from -1 to 0 at the start of a
            // data string.
            position++;
            final char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by the char's index within the part and is
                // XORed with the current data string's key.
                switch (index % 7) {
                    case 0: {
                        mask = 77;
                        break;
                    }
                    case 1: {
                        mask = 26;
                        break;
                    }
                    case 2: {
                        mask = 104;
                        break;
                    }
                    case 3: {
                        mask = 51;
                        break;
                    }
                    case 4: {
                        mask = 67;
                        break;
                    }
                    case 5: {
                        mask = 79;
                        break;
                    }
                    default: {
                        mask = 67;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += partLength;
            // If data remains, the char at position gives the length of the next part.
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // Once the second data string is used up the loop ends; otherwise it restarts on the
            // second string with its own starting part length and key.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u001f';
            position = -1;
            key = 86;
            lastPart = true;
        }
        // decodedStrings has the same four slots, all null until decodeString fills them.
        encodedStrings = strings;
        decodedStrings = new String[4];
    }
}
