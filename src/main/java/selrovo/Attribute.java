package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * A named attribute holding raw bytes.  Its name is stored in a
 * constant pool and referred to by index.
 */
public class Attribute {
    protected ConstantPool pool;
    int nameIndex;	// attribute_name_index
    byte[] info;	// attribute_info[]

    protected Attribute(ConstantPool cp, int n, byte[] i) {
        this.pool = cp;
        this.nameIndex = n;
        this.info = i;
    }

    /**
     * Constructs an attribute with the specified name.
     * The info array is null.
     *
     * @param cp	constant pool
     * @param name	attribute name
     */
    protected Attribute(ConstantPool cp, String name) {
        this(cp, name, null);
    }

    /**
     * Constructs an attribute with the specified name and the info array.
     *
     * @param cp	constant pool
     * @param name	attribute name
     * @param info	the content of this attribute.  It can be null.
     */
    public Attribute(ConstantPool cp, String name, byte[] info) {
        this(cp, cp.addUtf8(name), info);
    }

    /**
     * Constructs an Attribute object by reading the length and the
     * content of the attribute from a data stream.
     */
    protected Attribute(ConstantPool cp, int n, DataInputStream in)
            throws IOException
    {
        pool = cp;
        nameIndex = n;
        int len = in.readInt();
        info = new byte[len];
        if (len > 0)
            in.readFully(info);
    }

    /**
     * Reads an attribute.
     */
    static Attribute read(ConstantPool cp, DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        String name = cp.getUtf8Value(n);
        char first = name.charAt(0);
        // the first character of the name picks the group of tags to compare with
        if (first < 'M') {
            if (first < 'E') {
                if (name.equals(decodeString(-25658, 12157)))
                    return new Tag10Attribute(cp, n, in);

                if (name.equals(decodeString(-25662, -24276)))
                    return new Tag14Attribute(cp, n, in);

                if (name.equals(decodeString(-25639, 64)))
                    return new Tag21Attribute(cp, n, in);

                if (name.equals(decodeString(-25635, 7818)))
                    return new Tag17Attribute(cp, n, in);

                if (name.equals(decodeString(-25659, -23775)))
                    return new Tag9Attribute(cp, n, in);
            }
            else {
                if (name.equals(decodeString(-25651, 17302)))
                    return new Tag1Attribute(cp, n, in);

                if (name.equals(decodeString(-25633, 27407)))
                    return new Tag19Attribute(cp, n, in);

                if (name.equals(decodeString(-25657, 32689)))
                    return new Tag11Attribute(cp, n, in);

                if (name.equals(decodeString(-25652, 7981)))
                    return new Tag0Attribute(cp, n, in);

                if (name.equals(decodeString(-25655, -19108)))
                    return new Tag5Attribute(cp, n, in);

                if (name.equals(decodeString(-25660, -4643)))
                    return new Tag8Attribute(cp, n, in);
            }
        }
        else if (first < 'S') {
            if (name.equals(decodeString(-25636, 24607)))
                return new Tag16Attribute(cp, n, in);

            if (name.equals(decodeString(-25634, 11819))
                    || name.equals(decodeString(-25654, -6307)))
                return new Tags18And6Attribute(cp, n, in);

            if (name.equals(decodeString(-25661, -6493))
                    || name.equals(decodeString(-25653, -24720)))
                return new Tags15And7Attribute(cp, n, in);

            if (name.equals(decodeString(-25649, -25176))
                    || name.equals(decodeString(-25656, 13427)))
                return new Tags3And4Attribute(cp, n, in);
        }
        else {
            if (name.equals(decodeString(-25663, -30829)))
                return new Tag13Attribute(cp, n, in);

            if (name.equals(decodeString(-25650, -19270)))
                return new Tag2Attribute(cp, n, in);

            if (name.equals(decodeString(-25664, -11987)))
                return new Tag12Attribute(cp, n, in);

            if (name.equals(decodeString(-25640, -30446)))
                return new Tag20Attribute(cp, n, in);

            if (name.equals(decodeString(-25638, 4136)))
                return new Tag22Attribute(cp, n, in);
        }

        return new Attribute(cp, n, in);
    }

    /**
     * Returns the name of this attribute stored in the pool.
     *
     * @return the name of this attribute.
     */
    public String getName() { return pool.getUtf8Value(nameIndex); }

    /**
     * Returns the constant pool table used by this attribute.
     *
     * @return the constant pool.
     */
    public ConstantPool getPool() { return pool; }

    /**
     * Returns the length of the attribute.
     * It is <code>attribute_length + 6</code>.
     *
     * @return the total number of bytes of this attribute.
     */
    public int getSize() { return info.length + 6; }

    /**
     * Returns the content of this attribute.
     *
     * @return the contents.
     */
    public byte[] getInfo() { return info; }

    /**
     * Sets the content of this attribute to the given info.
     *
     * @param attr	the new info.
     */
    public void setInfo(byte[] attr) { info = attr; }

    /**
     * Returns a copy of this instance.
     *
     * @param newCp	the constant pool of the copy.
     * @param classnames  a map of class names; not used here.
     */
    public Attribute copy(ConstantPool newCp, Map classnames) {
        byte[] newInfo = new byte[info.length];
        for (int i = 0; i < info.length; i++)
            newInfo[i] = info[i];

        return new Attribute(newCp, getName(), newInfo);
    }

    /**
     * Writes this attribute.
     *
     * @param out	output stream.
     */
    void write(DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        out.writeInt(info.length);
        if (info.length > 0)
            out.write(info);
    }

    /**
     * Returns the total number of the bytes that all the attributes
     * needs.
     *
     * @param attributes a list of <code>Attribute</code>
     * @return total number of bytes.
     */
    static int getTotalSize(ArrayList attributes) {
        int size = 0;
        int n = attributes.size();
        for (int i = 0; i < n; ++i)
            size += ((Attribute)attributes.get(i)).getSize();

        return size;
    }
    
    /**
     * Returns the first attribute with the specified name.
     * It ignores the following attributes with the given name.
     *
     * @param attributes	a list of attributes to be searched.
     * @param name		attribute name
     * @return null	if no such attribute has been found.
     */
    static Attribute find(ArrayList attributes, String name) {
        if (attributes == null)
            return null;

        ListIterator iterator = attributes.listIterator();
        while (iterator.hasNext()) {
            Attribute attr = (Attribute)iterator.next();
            if (attr.getName().equals(name))
                return attr;
        }

        return null;
    }

    /**
     * Removes all attributes with the given name from the given list.
     *
     * @param attributes	a list of attributes to be searched.
     * @param name		attribute name
     * @return		the last removed attribute or null if no such attribute
     *			has been found.
     */
    static synchronized Attribute remove(ArrayList attributes, String name) {
        if (attributes == null)
            return null;

        Attribute attr = null;
        ListIterator iterator = attributes.listIterator();
        while (iterator.hasNext()) {
            Attribute a = (Attribute)iterator.next();
            if (a.getName().equals(name)) {
                iterator.remove();
                attr = a;
            }
        }

        return attr;
    }

    static void writeAll(ArrayList attributes, DataOutputStream out)
            throws IOException
    {
        if (attributes == null)
            return;

        int n = attributes.size();
        for (int i = 0; i < n; ++i)
            ((Attribute)attributes.get(i)).write(out);
    }

    /**
     * Makes a copy of a list of <code>Attribute</code> objects.
     */
    static ArrayList copyAll(ArrayList attributes, ConstantPool cp) {
        if (attributes == null)
            return null;

        ArrayList newList = new ArrayList();
        int n = attributes.size();
        for (int i = 0; i < n; ++i) {
            Attribute attr = (Attribute)attributes.get(i);
            newList.add(attr.copy(cp, null));
        }

        return newList;
    }

    /**
     * Replaces a class name in this attribute.  Does nothing here.
     *
     * @param oldName		replaced internal JVM class name.
     * @param newName		substituted internal JVM class name.
     */
    void renameSymbol(String oldName, String newName) {
        return;
    }

    void applyRenames(Map renamings) {
        return;
    }

    /**
     * Replaces a class name in each attribute of the list.
     *
     * @param attributes	a list of <code>Attribute</code> objects.
     * @param oldName		replaced internal JVM class name.
     * @param newName		substituted internal JVM class name.
     */
    static void renameAll(List attributes, String oldName, String newName) {
        for (Attribute attr : (List<Attribute>) attributes) {
            attr.renameSymbol(oldName, newName);
        }
    }

    static void remapAll(List attributes, Map renamings) {
        for (Attribute attr : (List<Attribute>) attributes) {
            attr.applyRenames(renamings);
        }
    }

    void applyRemap(Map renamings) {
        return;
    }

    /**
     * Calls {@link #applyRemap(Map)} on each attribute of the list.
     *
     * @param attributes    a list of <code>Attribute</code> objects.
     * @param renamings     the map passed to each attribute.
     */
    static void applyRemapAll(List attributes, Map renamings) {
        for (Attribute attr : (List<Attribute>) attributes) {
            attr.applyRemap(renamings);
        }
    }

    /**
     * The strict flag.  It is set to true when the class is loaded.
     */
    private static boolean strict;

    /**
     * Sets the strict flag.
     */
    public static void setStrict(boolean s) { strict = s; }
    
    /**
     * Returns the strict flag.
     * 
     * @return true if strict mode, false if non-strict 
     * @see #setStrict
     */
    public static boolean isStrict() {
        return strict;
    }

    public static boolean isLenient() {
        return !isStrict();
    }

    private static final String[] encryptedStrings;

    private static final String[] decodedStrings;

    static {
        String[] decoded = new String[23];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int offset = -1;
        setStrict(true);
        int key = 43;
        boolean secondPart = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second packed part
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            offset = -1;
            key = 123;
            secondPart = true;
        }
        encryptedStrings = decoded;
        decodedStrings = new String[23];
    }

    private static String decodeString(int key, int index) {
        key ^= 0xFFFF9BCC;
        key &= 0xFFFF;
        if (decodedStrings[key] == null) {
            int index1 = key;
            char[] chars = encryptedStrings[index1].toCharArray();

            // calculate the correct xor keys
            int i1 = 0;
            switch ((chars.length > 0 ? chars[0] : 0) & 0xFF) {
                case 0:
                    i1 = 213;
                    break;
                case 1:
                    i1 = 76;
                    break;
                case 2:
                    i1 = 219;
                    break;
                case 3:
                    i1 = 172;
                    break;
                case 4:
                    i1 = 31;
                    break;
                case 5:
                    i1 = 81;
                    break;
                case 6:
                    i1 = 58;
                    break;
                case 7:
                    i1 = 47;
                    break;
                case 8:
                    i1 = 197;
                    break;
                case 9:
                    i1 = 146;
                    break;
                case 10:
                    i1 = 154;
                    break;
                case 11:
                    i1 = 128;
                    break;
                case 12:
                    i1 = 169;
                    break;
                case 13:
                    i1 = 18;
                    break;
                case 14:
                    i1 = 20;
                    break;
                case 15:
                    i1 = 214;
                    break;
                case 16:
                    i1 = 135;
                    break;
                case 17:
                    i1 = 51;
                    break;
                case 18:
                    i1 = 115;
                    break;
                case 19:
                    i1 = 221;
                    break;
                case 20:
                    i1 = 166;
                    break;
                case 21:
                    i1 = 39;
                    break;
                case 22:
                    i1 = 168;
                    break;
                case 23:
                    i1 = 220;
                    break;
                case 24:
                    i1 = 242;
                    break;
                case 25:
                    i1 = 45;
                    break;
                case 26:
                    i1 = 62;
                    break;
                case 27:
                    i1 = 229;
                    break;
                case 28:
                    i1 = 44;
                    break;
                case 29:
                    i1 = 14;
                    break;
                case 30:
                    i1 = 225;
                    break;
                case 31:
                    i1 = 125;
                    break;
                case 32:
                    i1 = 178;
                    break;
                case 33:
                    i1 = 95;
                    break;
                case 34:
                    i1 = 215;
                    break;
                case 35:
                    i1 = 16;
                    break;
                case 36:
                    i1 = 33;
                    break;
                case 37:
                    i1 = 34;
                    break;
                case 38:
                    i1 = 118;
                    break;
                case 39:
                    i1 = 117;
                    break;
                case 40:
                    i1 = 25;
                    break;
                case 41:
                    i1 = 187;
                    break;
                case 42:
                    i1 = 133;
                    break;
                case 43:
                    i1 = 131;
                    break;
                case 44:
                    i1 = 145;
                    break;
                case 45:
                    i1 = 149;
                    break;
                case 46:
                    i1 = 159;
                    break;
                case 47:
                    i1 = 12;
                    break;
                case 48:
                    i1 = 65;
                    break;
                case 49:
                    i1 = 30;
                    break;
                case 50:
                    i1 = 19;
                    break;
                case 51:
                    i1 = 50;
                    break;
                case 52:
                    i1 = 103;
                    break;
                case 53:
                    i1 = 3;
                    break;
                case 54:
                    i1 = 199;
                    break;
                case 55:
                    i1 = 57;
                    break;
                case 56:
                    i1 = 243;
                    break;
                case 57:
                    i1 = 83;
                    break;
                case 58:
                    i1 = 68;
                    break;
                case 59:
                    i1 = 88;
                    break;
                case 60:
                    i1 = 234;
                    break;
                case 61:
                    i1 = 112;
                    break;
                case 62:
                    i1 = 22;
                    break;
                case 63:
                    i1 = 137;
                    break;
                case 64:
                    i1 = 48;
                    break;
                case 65:
                    i1 = 17;
                    break;
                case 66:
                    i1 = 238;
                    break;
                case 67:
                    i1 = 121;
                    break;
                case 68:
                    i1 = 236;
                    break;
                case 69:
                    i1 = 180;
                    break;
                case 70:
                    i1 = 91;
                    break;
                case 71:
                    i1 = 201;
                    break;
                case 72:
                    i1 = 40;
                    break;
                case 73:
                    i1 = 24;
                    break;
                case 74:
                    i1 = 190;
                    break;
                case 75:
                    i1 = 85;
                    break;
                case 76:
                    i1 = 63;
                    break;
                case 77:
                    i1 = 113;
                    break;
                case 78:
                    i1 = 23;
                    break;
                case 79:
                    i1 = 82;
                    break;
                case 80:
                    i1 = 204;
                    break;
                case 81:
                    i1 = 0;
                    break;
                case 82:
                    i1 = 185;
                    break;
                case 83:
                    i1 = 140;
                    break;
                case 84:
                    i1 = 60;
                    break;
                case 85:
                    i1 = 41;
                    break;
                case 86:
                    i1 = 46;
                    break;
                case 87:
                    i1 = 205;
                    break;
                case 88:
                    i1 = 80;
                    break;
                case 89:
                    i1 = 52;
                    break;
                case 90:
                    i1 = 100;
                    break;
                case 91:
                    i1 = 177;
                    break;
                case 92:
                    i1 = 253;
                    break;
                case 93:
                    i1 = 28;
                    break;
                case 94:
                    i1 = 126;
                    break;
                case 95:
                    i1 = 184;
                    break;
                case 96:
                    i1 = 29;
                    break;
                case 97:
                    i1 = 78;
                    break;
                case 98:
                    i1 = 36;
                    break;
                case 99:
                    i1 = 114;
                    break;
                case 100:
                    i1 = 132;
                    break;
                case 101:
                    i1 = 216;
                    break;
                case 102:
                    i1 = 232;
                    break;
                case 103:
                    i1 = 123;
                    break;
                case 104:
                    i1 = 230;
                    break;
                case 105:
                    i1 = 96;
                    break;
                case 106:
                    i1 = 27;
                    break;
                case 107:
                    i1 = 210;
                    break;
                case 108:
                    i1 = 11;
                    break;
                case 109:
                    i1 = 26;
                    break;
                case 110:
                    i1 = 64;
                    break;
                case 111:
                    i1 = 222;
                    break;
                case 112:
                    i1 = 244;
                    break;
                case 113:
                    i1 = 134;
                    break;
                case 114:
                    i1 = 139;
                    break;
                case 115:
                    i1 = 147;
                    break;
                case 116:
                    i1 = 179;
                    break;
                case 117:
                    i1 = 148;
                    break;
                case 118:
                    i1 = 155;
                    break;
                case 119:
                    i1 = 116;
                    break;
                case 120:
                    i1 = 9;
                    break;
                case 121:
                    i1 = 239;
                    break;
                case 122:
                    i1 = 67;
                    break;
                case 123:
                    i1 = 251;
                    break;
                case 124:
                    i1 = 175;
                    break;
                case 125:
                    i1 = 203;
                    break;
                case 126:
                    i1 = 143;
                    break;
                case 127:
                    i1 = 198;
                    break;
                case 128:
                    i1 = 250;
                    break;
                case 129:
                    i1 = 75;
                    break;
                case 130:
                    i1 = 246;
                    break;
                case 131:
                    i1 = 55;
                    break;
                case 132:
                    i1 = 90;
                    break;
                case 133:
                    i1 = 69;
                    break;
                case 134:
                    i1 = 61;
                    break;
                case 135:
                    i1 = 188;
                    break;
                case 136:
                    i1 = 59;
                    break;
                case 137:
                    i1 = 144;
                    break;
                case 138:
                    i1 = 43;
                    break;
                case 139:
                    i1 = 7;
                    break;
                case 140:
                    i1 = 237;
                    break;
                case 141:
                    i1 = 170;
                    break;
                case 142:
                    i1 = 207;
                    break;
                case 143:
                    i1 = 153;
                    break;
                case 144:
                    i1 = 209;
                    break;
                case 145:
                    i1 = 127;
                    break;
                case 146:
                    i1 = 181;
                    break;
                case 147:
                    i1 = 162;
                    break;
                case 148:
                    i1 = 54;
                    break;
                case 149:
                    i1 = 5;
                    break;
                case 150:
                    i1 = 224;
                    break;
                case 151:
                    i1 = 10;
                    break;
                case 152:
                    i1 = 182;
                    break;
                case 153:
                    i1 = 120;
                    break;
                case 154:
                    i1 = 87;
                    break;
                case 155:
                    i1 = 101;
                    break;
                case 156:
                    i1 = 49;
                    break;
                case 157:
                    i1 = 108;
                    break;
                case 158:
                    i1 = 161;
                    break;
                case 159:
                    i1 = 157;
                    break;
                case 160:
                    i1 = 247;
                    break;
                case 161:
                    i1 = 94;
                    break;
                case 162:
                    i1 = 77;
                    break;
                case 163:
                    i1 = 71;
                    break;
                case 164:
                    i1 = 208;
                    break;
                case 165:
                    i1 = 240;
                    break;
                case 166:
                    i1 = 84;
                    break;
                case 167:
                    i1 = 217;
                    break;
                case 168:
                    i1 = 4;
                    break;
                case 169:
                    i1 = 8;
                    break;
                case 170:
                    i1 = 152;
                    break;
                case 171:
                    i1 = 255;
                    break;
                case 172:
                    i1 = 189;
                    break;
                case 173:
                    i1 = 13;
                    break;
                case 174:
                    i1 = 192;
                    break;
                case 175:
                    i1 = 151;
                    break;
                case 176:
                    i1 = 183;
                    break;
                case 177:
                    i1 = 163;
                    break;
                case 178:
                    i1 = 173;
                    break;
                case 179:
                    i1 = 141;
                    break;
                case 180:
                    i1 = 106;
                    break;
                case 181:
                    i1 = 212;
                    break;
                case 182:
                    i1 = 122;
                    break;
                case 183:
                    i1 = 136;
                    break;
                case 184:
                    i1 = 227;
                    break;
                case 185:
                    i1 = 21;
                    break;
                case 186:
                    i1 = 248;
                    break;
                case 187:
                    i1 = 124;
                    break;
                case 188:
                    i1 = 1;
                    break;
                case 189:
                    i1 = 93;
                    break;
                case 190:
                    i1 = 235;
                    break;
                case 191:
                    i1 = 2;
                    break;
                case 192:
                    i1 = 110;
                    break;
                case 193:
                    i1 = 66;
                    break;
                case 194:
                    i1 = 38;
                    break;
                case 195:
                    i1 = 231;
                    break;
                case 196:
                    i1 = 226;
                    break;
                case 197:
                    i1 = 223;
                    break;
                case 198:
                    i1 = 193;
                    break;
                case 199:
                    i1 = 35;
                    break;
                case 200:
                    i1 = 102;
                    break;
                case 201:
                    i1 = 70;
                    break;
                case 202:
                    i1 = 150;
                    break;
                case 203:
                    i1 = 74;
                    break;
                case 204:
                    i1 = 89;
                    break;
                case 205:
                    i1 = 104;
                    break;
                case 206:
                    i1 = 111;
                    break;
                case 207:
                    i1 = 156;
                    break;
                case 208:
                    i1 = 194;
                    break;
                case 209:
                    i1 = 211;
                    break;
                case 210:
                    i1 = 99;
                    break;
                case 211:
                    i1 = 119;
                    break;
                case 212:
                    i1 = 15;
                    break;
                case 213:
                    i1 = 86;
                    break;
                case 214:
                    i1 = 174;
                    break;
                case 215:
                    i1 = 165;
                    break;
                case 216:
                    i1 = 245;
                    break;
                case 217:
                    i1 = 200;
                    break;
                case 218:
                    i1 = 6;
                    break;
                case 219:
                    i1 = 98;
                    break;
                case 220:
                    i1 = 142;
                    break;
                case 221:
                    i1 = 254;
                    break;
                case 222:
                    i1 = 202;
                    break;
                case 223:
                    i1 = 218;
                    break;
                case 224:
                    i1 = 129;
                    break;
                case 225:
                    i1 = 72;
                    break;
                case 226:
                    i1 = 252;
                    break;
                case 227:
                    i1 = 191;
                    break;
                case 228:
                    i1 = 79;
                    break;
                case 229:
                    i1 = 105;
                    break;
                case 230:
                    i1 = 167;
                    break;
                case 231:
                    i1 = 233;
                    break;
                case 232:
                    i1 = 160;
                    break;
                case 233:
                    i1 = 32;
                    break;
                case 234:
                    i1 = 73;
                    break;
                case 235:
                    i1 = 130;
                    break;
                case 236:
                    i1 = 228;
                    break;
                case 237:
                    i1 = 171;
                    break;
                case 238:
                    i1 = 206;
                    break;
                case 239:
                    i1 = 195;
                    break;
                case 240:
                    i1 = 138;
                    break;
                case 241:
                    i1 = 97;
                    break;
                case 242:
                    i1 = 176;
                    break;
                case 243:
                    i1 = 196;
                    break;
                case 244:
                    i1 = 158;
                    break;
                case 245:
                    i1 = 56;
                    break;
                case 246:
                    i1 = 186;
                    break;
                case 247:
                    i1 = 53;
                    break;
                case 248:
                    i1 = 92;
                    break;
                case 249:
                    i1 = 249;
                    break;
                case 250:
                    i1 = 37;
                    break;
                case 251:
                    i1 = 107;
                    break;
                case 252:
                    i1 = 164;
                    break;
                case 253:
                    i1 = 241;
                    break;
                case 254:
                    i1 = 42;
                    break;
                default:
                    i1 = 109;
                    break;
            }

            int xorKey1 = i1;
            int xorKey2 = (index & 0xFF) - xorKey1;
            if (xorKey2 < 0) {
                xorKey2 += 256;
            }
            int index2 = ((index & 0xFFFF) >>> 8) - xorKey1;
            if (index2 < 0) {
                index2 += 256;
            }

            // decode actual string
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ xorKey2);
                    xorKey2 = (chars[i] ^ ((xorKey2 >>> 3) | (xorKey2 << 5))) & 0xFF;
                }
                else {
                    chars[i] = (char) (chars[i] ^ index2);
                    index2 = (chars[i] ^ ((index2 >>> 3) | (index2 << 5))) & 0xFF;
                }
            }
            decodedStrings[key] = new String(chars).intern();
        }
        return decodedStrings[key];
    }
}
