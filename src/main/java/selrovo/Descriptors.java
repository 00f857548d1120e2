package selrovo;

import java.util.Map;

public class Descriptors
{
    public static String toInternalName(final String className) {
        return className.replace('.', '/');
    }
    
    public static String toClassName(final String internalName) {
        return internalName.replace('/', '.');
    }
    
    public static String internalNameOf(final Artifact artifact) {
        if (artifact.isArray()) {
            return descriptorOf(artifact);
        }
        return toInternalName(artifact.getName());
    }
    
    public static String toTypeName(final String descriptor) {
        int dimensions = 0;
        int pos = 0;
        char c;
        for (c = descriptor.charAt(0); c == '['; c = descriptor.charAt(pos)) {
            dimensions++;
            pos++;
        }
        String type;
        if (c == 'L') {
            final int end = descriptor.indexOf(';', pos++);
            type = descriptor.substring(pos, end).replace('/', '.');
            pos = end;
        } else if (c == 'V') {
            type = encodef(9547, -1512);
        } else if (c == 'I') {
            type = encodef(9545, -9059);
        } else if (c == 'B') {
            type = encodef(9540, -601);
        } else if (c == 'J') {
            type = encodef(9554, -6594);
        } else if (c == 'D') {
            type = encodef(9552, -27285);
        } else if (c == 'F') {
            type = encodef(9542, 31860);
        } else if (c == 'C') {
            type = encodef(9559, 2090);
        } else if (c == 'S') {
            type = encodef(9539, -22933);
        } else {
            if (c != 'Z') {
                throw new RuntimeException(encodef(9553, 5811) + descriptor);
            }
            type = encodef(9543, -25066);
        }
        if (pos + 1 != descriptor.length()) {
            throw new RuntimeException(encodef(9557, 2049) + descriptor);
        }
        if (dimensions == 0) {
            return type;
        }
        StringBuffer sb = new StringBuffer(type);
        do {
            sb.append(encodef(9546, -7890));
        } while (--dimensions > 0);
        return sb.toString();
    }
    
    public static String toInternalNameOrEmpty(final String name) {
        if (name.equals(encodef(9551, -2444)) || name.equals(encodef(9549, 5281)) || name.equals(encodef(9536, -32339)) || name.equals(encodef(9558, 8723)) || name.equals(encodef(9541, 27583)) || name.equals(encodef(9556, 12412)) || name.equals(encodef(9565, -31122)) || name.equals(encodef(9538, -3458)) || name.equals(encodef(9537, -29371))) {
            return "";
        }
        return "" + toInternalName(name) + "";
    }
    
    public static String replaceClassName(final String descriptor, final String oldName, final String newName) {
        // without guard flags the descriptor is returned unchanged
        if (FlowGuard.flags() == null) {
            return descriptor;
        }
        if (descriptor.indexOf(oldName) < 0) {
            return descriptor;
        }
        final StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos = 0;
        while (true) {
            final int index = descriptor.indexOf('L', pos);
            if (index < 0) {
                break;
            }
            if (descriptor.startsWith(oldName, index + 1) && descriptor.charAt(index + oldName.length() + 1) == ';') {
                sb.append(descriptor.substring(start, index));
                sb.append('L');
                sb.append(newName);
                sb.append(';');
                start = pos = index + oldName.length() + 2;
            }
            else {
                pos = descriptor.indexOf(';', index) + 1;
                if (pos < 1) {
                    break;
                }
            }
        }
        if (start == 0) {
            return descriptor;
        }
        final int length = descriptor.length();
        if (start < length) {
            sb.append(descriptor.substring(start, length));
        }
        return sb.toString();
    }
    
    public static String replaceClassNames(final String descriptor, final Map map) {
        if (map == null) {
            return descriptor;
        }
        final StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos = 0;
        while (true) {
            final int index = descriptor.indexOf('L', pos);
            if (index < 0) {
                break;
            }
            final int end = descriptor.indexOf(';', index);
            if (end < 0) {
                break;
            }
            pos = end + 1;
            final String replacement = (String) map.get(descriptor.substring(index + 1, end));
            if (replacement != null) {
                sb.append(descriptor.substring(start, index));
                sb.append('L');
                sb.append(replacement);
                sb.append(';');
                start = pos;
            }
        }
        if (start == 0) {
            return descriptor;
        }
        final int length = descriptor.length();
        if (start < length) {
            sb.append(descriptor.substring(start, length));
        }
        return sb.toString();
    }
    
    public static String descriptorOf(final Artifact artifact) {
        final StringBuffer sb = new StringBuffer();
        appendDescriptor(sb, artifact);
        return sb.toString();
    }
    
    private static void appendDescriptor(final StringBuffer sb, final Artifact artifact) {
        if (artifact.isArray()) {
            sb.append('[');
            try {
                appendDescriptor(sb, artifact.getComponentType());
            }
            catch (CompileException ex) {
                sb.append('L');
                String name = artifact.getName();
                sb.append(toInternalName(name.substring(0, name.length() - 2)));
                sb.append(';');
            }
            return;
        }
        if (artifact.hasDescriptor()) {
            sb.append(((ReferenceType)artifact).getDescriptor());
        }
        else {
            sb.append('L');
            sb.append(artifact.getName().replace('.', '/'));
            sb.append(';');
        }
    }
    
    public static String methodDescriptor(final Artifact[] parameters) {
        return methodDescriptor(Artifact.VOID, parameters);
    }
    
    public static String methodDescriptor(final Artifact returnType, final Artifact[] parameters) {
        final StringBuffer sb = new StringBuffer();
        sb.append('(');
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                appendDescriptor(sb, parameters[i]);
            }
        }
        sb.append(')');
        if (returnType != null) {
            appendDescriptor(sb, returnType);
        }
        return sb.toString();
    }
    
    public static String parameterDescriptor(final Artifact[] parameters) {
        return methodDescriptor(null, parameters);
    }
    
    public static String appendParameter(final String className, final String descriptor) {
        final int index = descriptor.indexOf(')');
        if (index < 0) {
            return descriptor;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(descriptor.substring(0, index));
        sb.append('L');
        sb.append(className.replace('.', '/'));
        sb.append(';');
        sb.append(descriptor.substring(index));
        return sb.toString();
    }
    
    public static String prependParameter(final String className, final String descriptor) {
        if (descriptor.charAt(0) != '(') {
            return descriptor;
        }
        return encodef(9544, -27210) + className.replace('.', '/') + ';' + descriptor.substring(1);
    }
    
    public static String appendParameter(final Artifact artifact, final String descriptor) {
        final int index = descriptor.indexOf(')');
        if (index < 0) {
            return descriptor;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(descriptor.substring(0, index));
        appendDescriptor(sb, artifact);
        sb.append(descriptor.substring(index));
        return sb.toString();
    }
    
    public static String prependParameter(final Artifact artifact, final String descriptor) {
        if (descriptor.charAt(0) != '(') {
            return descriptor;
        }
        return "" + descriptorOf(artifact) + descriptor.substring(1);
    }
    
    public static String replaceReturnType(final String className, final String descriptor) {
        final int index = descriptor.indexOf(')');
        if (index < 0) {
            return descriptor;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(descriptor.substring(0, index + 1));
        sb.append('L');
        sb.append(className.replace('.', '/'));
        sb.append(';');
        return sb.toString();
    }
    
    public static Artifact[] parseParameterTypes(final String descriptor, final ClassRepository classContext) throws CompileException {
        if (descriptor.charAt(0) != '(') {
            return null;
        }
        final Artifact[] array = new Artifact[countArguments(descriptor)];
        for (int pos = 1, count = 0; pos > 0; pos = parseType(classContext, descriptor, pos, array, count++)) {}
        return array;
    }
    
    public static boolean sameParameters(final String first, final String second) {
        if (first.charAt(0) != '(') {
            return false;
        }
        int pos = 0;
        while (first.charAt(pos) == second.charAt(pos)) {
            if (first.charAt(pos) == ')') {
                return true;
            }
            ++pos;
        }
        return false;
    }
    
    public static String parameterSection(final String descriptor) {
        return descriptor.substring(0, descriptor.indexOf(')') + 1);
    }
    
    public static Artifact parseReturnType(final String descriptor, final ClassRepository classContext) throws CompileException {
        if (descriptor.indexOf(')') < 0) {
            return null;
        }
        final Artifact[] array = {null};
        parseType(classContext, descriptor, descriptor.indexOf(')') + 1, array, 0);
        return array[0];
    }
    
    public static int countArguments(final String descriptor) {
        int count = 0;
        int pos = 1;
        while (true) {
            char c = descriptor.charAt(pos);
            if (c == ')') {
                return count;
            }
            for (; c == '['; c = descriptor.charAt(pos)) {
                ++pos;
            }
            if (c == 'L') {
                pos = descriptor.indexOf(';', pos) + 1;
                if (pos <= 0) {
                    throw new IndexOutOfBoundsException(encodef(9555, -13512));
                }
            }
            else {
                ++pos;
            }
            ++count;
        }
    }
    
    public static Artifact resolveType(final String descriptor, final ClassRepository classContext) throws CompileException {
        final Artifact[] array = {null};
        return (parseType(classContext, descriptor, 0, array, 0) >= 0) ? array[0] : classContext.get(descriptor.replace('/', '.'));
    }
    
    private static int parseType(final ClassRepository classContext, final String descriptor, int pos, final Artifact[] array, final int index) throws CompileException {
        int dimensions = 0;
        char c;
        for (c = descriptor.charAt(pos); c == '['; c = descriptor.charAt(pos)) {
            dimensions++;
            pos++;
        }
        int next;
        String name;
        if (c == 'L') {
            pos++;
            next = descriptor.indexOf(';', pos);
            name = descriptor.substring(pos, next++).replace('/', '.');
        }
        else {
            final Artifact primitiveType = primitiveType(c);
            if (primitiveType == null) {
                return -1;
            }
            next = pos + 1;
            if (dimensions == 0) {
                array[index] = primitiveType;
                return next;
            }
            name = primitiveType.getName();
        }
        if (dimensions > 0) {
            final StringBuffer sb = new StringBuffer(name);
            while (dimensions-- > 0) {
                sb.append(encodef(9550, -349));
            }
            name = sb.toString();
        }
        array[index] = classContext.get(name);
        return next;
    }
    
    static Artifact primitiveType(final char c) {
        Artifact artifact = null;
        switch (c) {
            case 'B': {
                artifact = Artifact.BYTE;
                break;
            }
            case 'C': {
                artifact = Artifact.CHAR;
                break;
            }
            case 'D': {
                artifact = Artifact.DOUBLE;
                break;
            }
            case 'F': {
                artifact = Artifact.FLOAT;
                break;
            }
            case 'I': {
                artifact = Artifact.INT;
                break;
            }
            case 'J': {
                artifact = Artifact.LONG;
                break;
            }
            case 'S': {
                artifact = Artifact.SHORT;
                break;
            }
            case 'V': {
                artifact = Artifact.VOID;
                break;
            }
            case 'Z': {
                artifact = Artifact.BOOLEAN;
                break;
            }
        }
        return artifact;
    }
    
    public static int arrayDimensions(final String descriptor) {
        int count = 0;
        while (descriptor.charAt(count) == '[') {
            ++count;
        }
        return count;
    }
    
    public static String substringFrom(final String s, final int start) {
        return s.substring(start);
    }
    
    public static int stackDelta(final String descriptor) {
        return computeSize(descriptor, true);
    }
    
    public static int argumentSize(final String descriptor) {
        return -computeSize(descriptor, false);
    }
    
    private static int computeSize(final String descriptor, final boolean withReturn) {
        int size = 0;
        char c = descriptor.charAt(0);
        if (c == '(') {
            int pos = 1;
            while (true) {
                char current = descriptor.charAt(pos);
                if (current == ')') {
                    break;
                }
                boolean isArray = false;
                for (current = descriptor.charAt(pos); current == '['; current = descriptor.charAt(pos)) {
                    isArray = true;
                    ++pos;
                }
                if (current == 'L') {
                    pos = descriptor.indexOf(';', pos) + 1;
                    if (pos <= 0) {
                        throw new IndexOutOfBoundsException(encodef(9548, -891));
                    }
                }
                else {
                    ++pos;
                }
                if (!isArray && (current == 'J' || current == 'D')) {
                    size -= 2;
                }
                else {
                    --size;
                }
            }
            c = descriptor.charAt(pos + 1);
        }
        if (withReturn) {
            if (c == 'J' || c == 'D') {
                size += 2;
            }
            else if (c != 'V') {
                ++size;
            }
        }
        return size;
    }
    
    public static String formatSignature(final String descriptor) {
        return ArraySignatureFormatter.describeSignature(descriptor);
    }


    // Decodes the string with the given id once and caches it
    private static String encodef(int nnn, int n) {
        int nn = (0x2545 ^ nnn) & 0xffff;
        if (stringCache[nn] == null) {
            char[] chars = strings[nn].toCharArray();

            int n_ = 0;
            do {
                switch ((chars.length > 0 ? chars[0] : 0) & 0xff) {
                    case 0: {
                        n_ = 0x3A; break;
                    }
                    case 1: {
                        n_ = 0x16; break;
                    }
                    case 2: {
                        n_ = 0x62; break;
                    }
                    case 3: {
                        n_ = 0x36; break;
                    }
                    case 4: {
                        n_ = 0x27; break;
                    }
                    case 5: {
                        n_ = 0xA1; break;
                    }
                    case 6: {
                        n_ = 0xC5; break;
                    }
                    case 7: {
                        n_ = 0x95; break;
                    }
                    case 8: {
                        n_ = 0x7F; break;
                    }
                    case 9: {
                        n_ = 0xCA; break;
                    }
                    case 10: {
                        n_ = 0xB3; break;
                    }
                    case 11: {
                        n_ = 0xE2; break;
                    }
                    case 12: {
                        n_ = 0x4B; break;
                    }
                    case 13: {
                        n_ = 0xB7; break;
                    }
                    case 14: {
                        n_ = 0xEE; break;
                    }
                    case 15: {
                        n_ = 0xAA; break;
                    }
                    case 16: {
                        n_ = 0xF; break;
                    }
                    case 17: {
                        n_ = 0x53; break;
                    }
                    case 18: {
                        n_ = 0x32; break;
                    }
                    case 19: {
                        n_ = 0x5A; break;
                    }
                    case 20: {
                        n_ = 0x2B; break;
                    }
                    case 21: {
                        n_ = 0x90; break;
                    }
                    case 22: {
                        n_ = 0x5D; break;
                    }
                    case 23: {
                        n_ = 0x99; break;
                    }
                    case 24: {
                        n_ = 0x78; break;
                    }
                    case 25: {
                        n_ = 0x97; break;
                    }
                    case 26: {
                        n_ = 0x8A; break;
                    }
                    case 27: {
                        n_ = 0xFF; break;
                    }
                    case 28: {
                        n_ = 0xF2; break;
                    }
                    case 29: {
                        n_ = 0xE0; break;
                    }
                    case 30: {
                        n_ = 0x5B; break;
                    }
                    case 31: {
                        n_ = 0xCF; break;
                    }
                    case 32: {
                        n_ = 0xD7; break;
                    }
                    case 33: {
                        n_ = 0x21; break;
                    }
                    case 34: {
                        n_ = 0xDC; break;
                    }
                    case 35: {
                        n_ = 0xF7; break;
                    }
                    case 36: {
                        n_ = 0xE; break;
                    }
                    case 37: {
                        n_ = 0x4F; break;
                    }
                    case 38: {
                        n_ = 0xC9; break;
                    }
                    case 39: {
                        n_ = 0x46; break;
                    }
                    case 40: {
                        n_ = 0x3D; break;
                    }
                    case 41: {
                        n_ = 0xC3; break;
                    }
                    case 42: {
                        n_ = 0x33; break;
                    }
                    case 43: {
                        n_ = 0x54; break;
                    }
                    case 44: {
                        n_ = 0xDA; break;
                    }
                    case 45: {
                        n_ = 0x64; break;
                    }
                    case 46: {
                        n_ = 0xF9; break;
                    }
                    case 47: {
                        n_ = 0x22; break;
                    }
                    case 48: {
                        n_ = 0x28; break;
                    }
                    case 49: {
                        n_ = 0xF0; break;
                    }
                    case 50: {
                        n_ = 0x44; break;
                    }
                    case 51: {
                        n_ = 0xB4; break;
                    }
                    case 52: {
                        n_ = 0x11; break;
                    }
                    case 53: {
                        n_ = 0xBF; break;
                    }
                    case 54: {
                        n_ = 0x19; break;
                    }
                    case 55: {
                        n_ = 0x2C; break;
                    }
                    case 56: {
                        n_ = 0x7E; break;
                    }
                    case 57: {
                        n_ = 0xB0; break;
                    }
                    case 58: {
                        n_ = 0xA9; break;
                    }
                    case 59: {
                        n_ = 0x9A; break;
                    }
                    case 60: {
                        n_ = 0x6B; break;
                    }
                    case 61: {
                        n_ = 0x41; break;
                    }
                    case 62: {
                        n_ = 0x91; break;
                    }
                    case 63: {
                        n_ = 0x8E; break;
                    }
                    case 64: {
                        n_ = 0x82; break;
                    }
                    case 65: {
                        n_ = 0x18; break;
                    }
                    case 66: {
                        n_ = 0xC0; break;
                    }
                    case 67: {
                        n_ = 0x6C; break;
                    }
                    case 68: {
                        n_ = 0x13; break;
                    }
                    case 69: {
                        n_ = 0x1F; break;
                    }
                    case 70: {
                        n_ = 0xA4; break;
                    }
                    case 71: {
                        n_ = 0xF6; break;
                    }
                    case 72: {
                        n_ = 0x93; break;
                    }
                    case 73: {
                        n_ = 0x6D; break;
                    }
                    case 74: {
                        n_ = 0x6F; break;
                    }
                    case 75: {
                        n_ = 0x8D; break;
                    }
                    case 76: {
                        n_ = 0x79; break;
                    }
                    case 77: {
                        n_ = 0x68; break;
                    }
                    case 78: {
                        n_ = 0x59; break;
                    }
                    case 79: {
                        n_ = 0x2E; break;
                    }
                    case 80: {
                        n_ = 0xEB; break;
                    }
                    case 81: {
                        n_ = 0x80; break;
                    }
                    case 82: {
                        n_ = 0xD2; break;
                    }
                    case 83: {
                        n_ = 1; break;
                    }
                    case 84: {
                        n_ = 0x7B; break;
                    }
                    case 85: {
                        n_ = 0xFA; break;
                    }
                    case 86: {
                        n_ = 0xC7; break;
                    }
                    case 87: {
                        n_ = 0xA2; break;
                    }
                    case 88: {
                        n_ = 0x8; break;
                    }
                    case 89: {
                        n_ = 0xD5; break;
                    }
                    case 90: {
                        n_ = 0x10; break;
                    }
                    case 91: {
                        n_ = 0x4; break;
                    }
                    case 92: {
                        n_ = 0xF3; break;
                    }
                    case 93: {
                        n_ = 0x4A; break;
                    }
                    case 94: {
                        n_ = 0xED; break;
                    }
                    case 95: {
                        n_ = 0x67; break;
                    }
                    case 96: {
                        n_ = 0x8B; break;
                    }
                    case 97: {
                        n_ = 0x5C; break;
                    }
                    case 98: {
                        n_ = 0x96; break;
                    }
                    case 99: {
                        n_ = 0x38; break;
                    }
                    case 100: {
                        n_ = 0xAD; break;
                    }
                    case 101: {
                        n_ = 0xA; break;
                    }
                    case 102: {
                        n_ = 0xB9; break;
                    }
                    case 103: {
                        n_ = 0x30; break;
                    }
                    case 104: {
                        n_ = 0x35; break;
                    }
                    case 105: {
                        n_ = 0x71; break;
                    }
                    case 106: {
                        n_ = 0x9B; break;
                    }
                    case 107: {
                        n_ = 0x31; break;
                    }
                    case 108: {
                        n_ = 0xD0; break;
                    }
                    case 109: {
                        n_ = 0xE3; break;
                    }
                    case 110: {
                        n_ = 0x43; break;
                    }
                    case 111: {
                        n_ = 0xA0; break;
                    }
                    case 112: {
                        n_ = 0xE9; break;
                    }
                    case 113: {
                        n_ = 0xDE; break;
                    }
                    case 114: {
                        n_ = 0x4E; break;
                    }
                    case 115: {
                        n_ = 0x72; break;
                    }
                    case 116: {
                        n_ = 0x81; break;
                    }
                    case 117: {
                        n_ = 0x5F; break;
                    }
                    case 118: {
                        n_ = 0x76; break;
                    }
                    case 119: {
                        n_ = 0x3C; break;
                    }
                    case 120: {
                        n_ = 0x56; break;
                    }
                    case 121: {
                        n_ = 0x7C; break;
                    }
                    case 122: {
                        n_ = 0xEF; break;
                    }
                    case 123: {
                        n_ = 0x9C; break;
                    }
                    case 124: {
                        n_ = 0x92; break;
                    }
                    case 125: {
                        n_ = 0x2D; break;
                    }
                    case 126: {
                        n_ = 0x6E; break;
                    }
                    case 127: {
                        n_ = 0xC2; break;
                    }
                    case 128: {
                        n_ = 0xE5; break;
                    }
                    case 129: {
                        n_ = 0xC6; break;
                    }
                    case 130: {
                        n_ = 0x50; break;
                    }
                    case 131: {
                        n_ = 0xA3; break;
                    }
                    case 132: {
                        n_ = 0x24; break;
                    }
                    case 133: {
                        n_ = 0x51; break;
                    }
                    case 134: {
                        n_ = 0x9D; break;
                    }
                    case 135: {
                        n_ = 0x74; break;
                    }
                    case 136: {
                        n_ = 0xBC; break;
                    }
                    case 137: {
                        n_ = 0xBB; break;
                    }
                    case 138: {
                        n_ = 0x9; break;
                    }
                    case 139: {
                        n_ = 0x15; break;
                    }
                    case 140: {
                        n_ = 0xBE; break;
                    }
                    case 141: {
                        n_ = 0xEC; break;
                    }
                    case 142: {
                        n_ = 0x25; break;
                    }
                    case 143: {
                        n_ = 0xB5; break;
                    }
                    case 144: {
                        n_ = 0xA7; break;
                    }
                    case 145: {
                        n_ = 0x58; break;
                    }
                    case 146: {
                        n_ = 0xD3; break;
                    }
                    case 147: {
                        n_ = 0x42; break;
                    }
                    case 148: {
                        n_ = 0x3F; break;
                    }
                    case 149: {
                        n_ = 0x61; break;
                    }
                    case 150: {
                        n_ = 0xC1; break;
                    }
                    case 151: {
                        n_ = 0x98; break;
                    }
                    case 152: {
                        n_ = 0x94; break;
                    }
                    case 153: {
                        n_ = 0x70; break;
                    }
                    case 154: {
                        n_ = 0x2; break;
                    }
                    case 155: {
                        n_ = 0xF1; break;
                    }
                    case 156: {
                        n_ = 0x3; break;
                    }
                    case 157: {
                        n_ = 0x57; break;
                    }
                    case 158: {
                        n_ = 0x1D; break;
                    }
                    case 159: {
                        n_ = 0xF8; break;
                    }
                    case 160: {
                        n_ = 0x9E; break;
                    }
                    case 161: {
                        n_ = 0x0; break;
                    }
                    case 162: {
                        n_ = 0xDD; break;
                    }
                    case 163: {
                        n_ = 0x77; break;
                    }
                    case 164: {
                        n_ = 0xBA; break;
                    }
                    case 165: {
                        n_ = 0xA5; break;
                    }
                    case 166: {
                        n_ = 0x34; break;
                    }
                    case 167: {
                        n_ = 0x75; break;
                    }
                    case 168: {
                        n_ = 0x29; break;
                    }
                    case 169: {
                        n_ = 0x37; break;
                    }
                    case 170: {
                        n_ = 0x4D; break;
                    }
                    case 171: {
                        n_ = 0x23; break;
                    }
                    case 172: {
                        n_ = 0xAC; break;
                    }
                    case 173: {
                        n_ = 0x47; break;
                    }
                    case 174: {
                        n_ = 0x3B; break;
                    }
                    case 175: {
                        n_ = 0x85; break;
                    }
                    case 176: {
                        n_ = 0xE1; break;
                    }
                    case 177: {
                        n_ = 0x84; break;
                    }
                    case 178: {
                        n_ = 0x5; break;
                    }
                    case 179: {
                        n_ = 0x3E; break;
                    }
                    case 180: {
                        n_ = 0x49; break;
                    }
                    case 181: {
                        n_ = 0x48; break;
                    }
                    case 182: {
                        n_ = 0xAE; break;
                    }
                    case 183: {
                        n_ = 0xDB; break;
                    }
                    case 184: {
                        n_ = 0xD8; break;
                    }
                    case 185: {
                        n_ = 0x89; break;
                    }
                    case 186: {
                        n_ = 0x66; break;
                    }
                    case 187: {
                        n_ = 0x9F; break;
                    }
                    case 188: {
                        n_ = 0xCC; break;
                    }
                    case 189: {
                        n_ = 0xB; break;
                    }
                    case 190: {
                        n_ = 0x1B; break;
                    }
                    case 191: {
                        n_ = 0x7D; break;
                    }
                    case 192: {
                        n_ = 0x17; break;
                    }
                    case 193: {
                        n_ = 0xCB; break;
                    }
                    case 194: {
                        n_ = 0x2F; break;
                    }
                    case 195: {
                        n_ = 0x39; break;
                    }
                    case 196: {
                        n_ = 0x8F; break;
                    }
                    case 197: {
                        n_ = 0x2A; break;
                    }
                    case 198: {
                        n_ = 0xC8; break;
                    }
                    case 199: {
                        n_ = 0xAB; break;
                    }
                    case 200: {
                        n_ = 0x7A; break;
                    }
                    case 201: {
                        n_ = 0x69; break;
                    }
                    case 202: {
                        n_ = 0xCD; break;
                    }
                    case 203: {
                        n_ = 0x45; break;
                    }
                    case 204: {
                        n_ = 0xB2; break;
                    }
                    case 205: {
                        n_ = 0xF5; break;
                    }
                    case 206: {
                        n_ = 0xEA; break;
                    }
                    case 207: {
                        n_ = 0x14; break;
                    }
                    case 208: {
                        n_ = 0x40; break;
                    }
                    case 209: {
                        n_ = 0xE6; break;
                    }
                    case 210: {
                        n_ = 0xA6; break;
                    }
                    case 211: {
                        n_ = 0xE7; break;
                    }
                    case 212: {
                        n_ = 0x63; break;
                    }
                    case 213: {
                        n_ = 0xFE; break;
                    }
                    case 214: {
                        n_ = 0xC4; break;
                    }
                    case 215: {
                        n_ = 0xB1; break;
                    }
                    case 216: {
                        n_ = 0xD6; break;
                    }
                    case 217: {
                        n_ = 0xC; break;
                    }
                    case 218: {
                        n_ = 0xBD; break;
                    }
                    case 219: {
                        n_ = 0x60; break;
                    }
                    case 220: {
                        n_ = 0xFD; break;
                    }
                    case 221: {
                        n_ = 0x65; break;
                    }
                    case 222: {
                        n_ = 0x8C; break;
                    }
                    case 223: {
                        n_ = 0xD1; break;
                    }
                    case 224: {
                        n_ = 0x5E; break;
                    }
                    case 225: {
                        n_ = 0x1A; break;
                    }
                    case 226: {
                        n_ = 0x6A; break;
                    }
                    case 227: {
                        n_ = 0x83; break;
                    }
                    case 228: {
                        n_ = 0x6; break;
                    }
                    case 229: {
                        n_ = 0x20; break;
                    }
                    case 230: {
                        n_ = 0xB8; break;
                    }
                    case 231: {
                        n_ = 0x87; break;
                    }
                    case 232: {
                        n_ = 0xFC; break;
                    }
                    case 233: {
                        n_ = 0xE4; break;
                    }
                    case 234: {
                        n_ = 0xD4; break;
                    }
                    case 235: {
                        n_ = 0xB6; break;
                    }
                    case 236: {
                        n_ = 0x88; break;
                    }
                    case 237: {
                        n_ = 0x1C; break;
                    }
                    case 238: {
                        n_ = 0xDF; break;
                    }
                    case 239: {
                        n_ = 0x52; break;
                    }
                    case 240: {
                        n_ = 0x1E; break;
                    }
                    case 241: {
                        n_ = 0xD; break;
                    }
                    case 242: {
                        n_ = 0x86; break;
                    }
                    case 243: {
                        n_ = 0xE8; break;
                    }
                    case 244: {
                        n_ = 0x4C; break;
                    }
                    case 245: {
                        n_ = 0xCE; break;
                    }
                    case 246: {
                        n_ = 0xA8; break;
                    }
                    case 247: {
                        n_ = 0x73; break;
                    }
                    case 248: {
                        n_ = 0xD9; break;
                    }
                    case 249: {
                        n_ = 0x7; break;
                    }
                    case 250: {
                        n_ = 0x55; break;
                    }
                    case 251: {
                        n_ = 0xF4; break;
                    }
                    case 252: {
                        n_ = 0x12; break;
                    }
                    case 253: {
                        n_ = 0xFB; break;
                    }
                    case 254: {
                        n_ = 0xAF; break;
                    }
                    default: {
                        n_ = 0x26; break;
                    }
                }
            } while (false);

            int frosA = (n & 0xff) - n_;
            if (frosA < 0) {
                frosA += 0x100;
            }
            int logA = ((n & 0xFFFF) >>> 8) - n_;
            if (logA < 0) {
                logA += 0x100;
            }
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] ^= frosA;
                    frosA = ((((frosA >>> 3) | (frosA << 5)) ^ chars[index]) & 0xFF);
                }
                else {
                    chars[index] ^= logA;
                    logA = ((((logA >>> 3) | (logA << 5)) ^ chars[index]) & 0xFF);
                }
            }

            stringCache[nn] = new String(chars).intern();
        }
        return stringCache[nn];
    }
    private static final String[] strings; private static final String[] stringCache;

    // Unpacks the encoded string table read by encodef
    static {
        final String[] table = new String[25];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 119;
        boolean lastSegment = false;

        while (packedLength > 0) {
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 41; break;
                    }
                    case 1: {
                        mask = 80; break;
                    }
                    case 2: {
                        mask = 106; break;
                    }
                    case 3: {
                        mask = 75; break;
                    }
                    case 4: {
                        mask = 101; break;
                    }
                    case 5: {
                        mask = 87; break;
                    }
                    default: {
                        mask = 80; break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastSegment) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            pos = -1;
            key = 102;
            lastSegment = true;
        }
        strings = table;
        stringCache = new String[25];
    }
}
