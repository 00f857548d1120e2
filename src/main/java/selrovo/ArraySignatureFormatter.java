/*
 * Converts JVM type descriptors into readable Java type names. describeSignature either walks the
 * parameters of a method descriptor between the parentheses, joining them with commas, or formats
 * a single type. In both cases appendType does the work and returns the index just past the type
 * it read, which drives the caller's loop. appendType counts array dimensions before writing the
 * element name, then adds one arrayBrackets suffix per dimension; the static initializer builds
 * that suffix once.
 */
package selrovo;

class ArraySignatureFormatter {

    private static final String arrayBrackets;

    static String describeSignature(String signature) {
        StringBuffer sb = new StringBuffer();
        if (signature.charAt(0) == '(') {
            int i = 1;
            sb.append('(');
            // For "(I[Ljava/lang/String;)V" the first appendType call returns 2. A comma is then
            // added, and the second call returns 21, where ')' ends the loop. The return type
            // after ')' is never formatted.
            while (signature.charAt(i) != ')') {
                if (i > 1)
                    sb.append(',');
                i = appendType(sb, i, signature);
            }
            sb.append(')');
        } else appendType(sb, 0, signature);
        return sb.toString();
    }

    static int appendType(StringBuffer sb, int i, String descriptor) {
        char c = descriptor.charAt(i);
        int[] disposable = FrameException.create();
        int dimensions = 0;
        while (c == '[') {
            dimensions++;
            i++;
            c = descriptor.charAt(i);
            if (disposable == null) break;
        }
        if (disposable != null && c == 'L') {
            // class name up to ';', with '/' written as '.'
            for (i++; descriptor.charAt(i) != ';'; i++) {
                char ch = descriptor.charAt(i);
                sb.append(ch == '/' ? '.' : ch);
            }
        } else {
            sb.append(Descriptors.primitiveType(c).getName());
        }
        while (dimensions-- > 0) {
            sb.append(arrayBrackets);
            if (disposable == null) break;
        }
        // The + 1 steps past the ';' that ends a class name, or past the single primitive code
        // character.
        return i + 1;
    }

    static {
        char[] cs = "".toCharArray();
        int i = 0;
        // every char is xored with a key that repeats after seven positions
        while (i < cs.length) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 54;
                    break;
                case 4:
                    key = 83;
                    break;
                case 5:
                    key = 75;
                    break;
                default:
                    key = 20;
                    break;
            }
            cs[i] = (char) (cs[i] ^ (49 ^ key));
            i++;
        }
        arrayBrackets = new String(cs).intern();
    }
}
