package selrovo;

/*
 * Stand-in for a statement compiler: a whole Java compiler would outgrow all
 * of its callers, so this compiles one small language and no more.
 *
 *   statement := "$_ = " expr ";" | expr ";"
 *   expr      := int literal | string literal | true | false | null
 *              | $0 | $1 ... $n | $_ | $proceed(args) | a.b.C.m(args)
 *   args      := [arg {"," arg}],  arg := expr | $$
 *
 * $0 is the object the instruction works on, $1 to $n the values it takes,
 * $_ its result, $proceed runs the recorded Check, $$ stands for $1 to $n,
 * and a.b.C.m is a static method found through ClassResolver.findMethod.
 * The whole statement is type-checked (VerifierState), then compiled
 * (VerifierFrame).
 */
final class StatementCompiler {

    /**
     * A parsed expression: i int, z boolean, s string, n null, 0 $0,
     * $ a parameter, _ the result, p $proceed, c a static call, * $$.
     */
    static final class Node {
        final char kind;
        final String text;
        final ModifierList args;

        Node(char kind, String text, ModifierList args) {
            this.kind = kind;
            this.text = text;
            this.args = args;
        }
    }

    private final CodeEditor editor;
    private String source;
    private int pos;

    StatementCompiler(CodeEditor editor) {
        this.editor = editor;
    }

    void compile(String statement) throws CompileException, NotFoundException {
        source = statement;
        pos = 0;
        java.util.List<Node> values = new java.util.ArrayList<>();
        java.util.List<Boolean> assigned = new java.util.ArrayList<>();
        while (skipSpace() < source.length()) {
            boolean assignment = source.startsWith("$_", pos) && source.indexOf('=', pos) > 0
                    && source.substring(pos + 2, source.indexOf('=', pos)).trim().isEmpty();
            if (assignment)
                pos = source.indexOf('=', pos) + 1;
            values.add(expression());
            assigned.add(assignment);
            expect(';');
        }
        VerifierState checker = new VerifierState(editor, null);
        for (int i = 0; i < values.size(); i++) {
            Artifact type = checker.typeOf(values.get(i));
            if (assigned.get(i))
                checkAssignable(type);
        }
        VerifierFrame frame = new VerifierFrame(editor);
        for (int i = 0; i < values.size(); i++) {
            Artifact type = frame.typeOf(values.get(i));
            if (assigned.get(i))
                editor.emitter.emitSize(editor.resultLocal, editor.resultType);
            else if (type != null && type != Artifact.VOID)
                editor.emitter.emit(Operands.sizeOf(type) == 2 ? 88 : 87);
        }
    }

    private void checkAssignable(Artifact type) throws CompileException {
        Artifact result = editor.resultType;
        boolean intLike = "ZBCSI".indexOf(descriptorOf(result)) >= 0 && "ZBCSI".indexOf(descriptorOf(type)) >= 0;
        if (result == Artifact.VOID || !intLike && (type == null ? result.hasDescriptor()
                : result.hasDescriptor() != type.hasDescriptor() || result.hasDescriptor() && result != type))
            throw error("cannot assign " + (type == null ? "null" : type.getName()) + " to $_");
    }

    private static char descriptorOf(Artifact type) {
        return type instanceof ReferenceType ? ((ReferenceType) type).getDescriptor().charAt(0) : 'L';
    }

    private Node expression() throws CompileException {
        skipSpace();
        int start = pos;
        if (pos >= source.length())
            throw error("expression expected");
        char c = source.charAt(pos);
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (pos++; pos < source.length() && source.charAt(pos) != '"'; pos++) {
                if (source.charAt(pos) == '\\')
                    pos++;
                sb.append(source.charAt(pos));
            }
            expect('"');
            return new Node('s', sb.toString(), null);
        }
        if (c == '-' || Character.isDigit(c)) {
            for (pos++; pos < source.length() && Character.isDigit(source.charAt(pos)); pos++)
                ;
            String digits = source.substring(start, pos);
            try {
                Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                throw error("bad int literal " + digits);
            }
            return new Node('i', digits, null);
        }
        while (pos < source.length() && (Character.isJavaIdentifierPart(source.charAt(pos))
                || source.charAt(pos) == '.' || source.charAt(pos) == '$'))
            pos++;
        String word = source.substring(start, pos);
        if (word.equals("true") || word.equals("false"))
            return new Node('z', word, null);
        if (word.equals("null"))
            return new Node('n', word, null);
        if (word.equals("$_"))
            return new Node('_', word, null);
        if (word.equals("$0"))
            return new Node('0', word, null);
        if (word.matches("\\$[1-9][0-9]*"))
            return new Node('$', word.substring(1), null);
        if (word.equals("$proceed"))
            return new Node('p', word, arguments());
        if (word.matches("[A-Za-z_][\\w$]*(\\.[A-Za-z_][\\w$]*)+"))
            return new Node('c', word, arguments());
        throw error("unexpected " + (word.isEmpty() ? "'" + c + "'" : word));
    }

    private ModifierList arguments() throws CompileException {
        expect('(');
        java.util.List<Node> args = new java.util.ArrayList<>();
        if (skipSpace() < source.length() && source.charAt(pos) == ')') {
            pos++;
        } else {
            do {
                if (skipSpace() < source.length() && source.startsWith("$$", pos)) {
                    pos += 2;
                    args.add(new Node('*', "$$", null));
                } else {
                    args.add(expression());
                }
            } while (next(',', ')') == ',');
        }
        ModifierList list = null;
        for (int i = args.size() - 1; i >= 0; i--)
            list = new ModifierList(args.get(i), list);
        return list;
    }

    private int skipSpace() {
        while (pos < source.length() && Character.isWhitespace(source.charAt(pos)))
            pos++;
        return pos;
    }

    private void expect(char c) throws CompileException {
        next(c, c);
    }

    private char next(char a, char b) throws CompileException {
        skipSpace();
        if (pos >= source.length() || source.charAt(pos) != a && source.charAt(pos) != b)
            throw error("'" + a + "' expected");
        return source.charAt(pos++);
    }

    private CompileException error(String message) {
        return new CompileException("statement at " + editor.position + ": " + message + " (column " + pos + ")");
    }
}
