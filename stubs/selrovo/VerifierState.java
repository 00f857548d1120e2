package selrovo;

/*
 * Stand-in: the type checker of the statement compiler, small enough for the
 * statement language that StatementCompiler takes (see there).  It works out
 * the type of each expression; its subclass VerifierFrame emits the code too.
 */

import java.util.ArrayList;
import java.util.List;

public class VerifierState {

    final CodeEditor editor;
    /** Where code goes; null while only checking. */
    final CodeEmitter out;
    /** The type of the last expression; null for the null literal. */
    Artifact type;

    VerifierState(CodeEditor editor, CodeEmitter out) {
        this.editor = editor;
        this.out = out;
    }

    /**
     * Sets the type of the expression being compiled.
     */
    public void push(Artifact type) {
        this.type = type;
    }

    /**
     * Compiles the arguments and describes the types of as many of them as
     * the arrays hold: ClassResolver's type code, array dimension and
     * internal class name.
     */
    public void record(ModifierList args, int[] types, int[] dims, String[] names) throws NotFoundException {
        List<StatementCompiler.Node> list = expand(args);
        for (int i = 0; i < list.size(); i++) {
            Artifact t = typeOf(list.get(i));
            if (i < types.length)
                describe(t, types, dims, names, i);
        }
    }

    /**
     * Lists the arguments with $$ spelled out as $1 to $n.
     */
    List<StatementCompiler.Node> expand(ModifierList args) {
        List<StatementCompiler.Node> list = new ArrayList<>();
        for (ModifierList l = args; l != null; l = l.tail()) {
            StatementCompiler.Node node = (StatementCompiler.Node) l.head();
            if (node.kind == '*') {
                for (int i = 1; i <= editor.params.types.length; i++)
                    list.add(new StatementCompiler.Node('$', String.valueOf(i), null));
            } else {
                list.add(node);
            }
        }
        return list;
    }

    private static void describe(Artifact t, int[] types, int[] dims, String[] names, int i)
            throws NotFoundException {
        if (t == null) {
            types[i] = 412;
            return;
        }
        String name = t.getName();
        while (name.endsWith("[]")) {
            dims[i]++;
            name = name.substring(0, name.length() - 2);
        }
        Artifact element = t;
        try {
            while (element.isArray())
                element = element.getComponentType();
        } catch (CompileException e) {
            throw new NotFoundException(e.getMessage());
        }
        types[i] = element.hasDescriptor()
                ? ClassResolver.typeCodeOf(((ReferenceType) element).getDescriptor().charAt(0)) : 307;
        names[i] = Descriptors.toInternalName(name);
    }

    /**
     * Returns the type of the expression, emitting its code when out is set.
     */
    Artifact typeOf(StatementCompiler.Node node) throws NotFoundException {
        ClassRepository repository = editor.context.repository();
        ConstantPool pool = editor.emitter.getConstantPool();
        try {
            switch (node.kind) {
                case 'i':
                    emitInt(Integer.parseInt(node.text));
                    return Artifact.INT;
                case 'z':
                    emitInt(node.text.equals("true") ? 1 : 0);
                    return Artifact.BOOLEAN;
                case 's':
                    emitLdc(pool.addString(node.text));
                    return repository.get("java.lang.String");
                case 'n':
                    emit(1);
                    return null;
                case '0':
                    if (!editor.withThis)
                        throw new NotFoundException("$0 is not available");
                    if (out != null)
                        out.loadObject(editor.params.firstLocal);
                    return repository.get(editor.target);
                case '$': {
                    int i = Integer.parseInt(node.text);
                    if (i > editor.params.types.length)
                        throw new NotFoundException("no parameter $" + i);
                    Artifact t = editor.params.types[i - 1];
                    if (out != null)
                        out.emitLoad(editor.params.slotOf(i), t);
                    return t;
                }
                case '_':
                    if (editor.resultType == Artifact.VOID)
                        throw new NotFoundException("$_ has no value here");
                    if (out != null)
                        out.emitLoad(editor.resultLocal, editor.resultType);
                    return editor.resultType;
                case 'p':
                    if (editor.check == null)
                        throw new NotFoundException("$proceed is not available");
                    if (out != null)
                        editor.check.emitInstanceOf((VerifierFrame) this, out, node.args);
                    else
                        editor.check.verifyInstanceOf(this, node.args);
                    return type;
                default:
                    return staticCall(node, repository, pool);
            }
        } catch (CompileException e) {
            throw new NotFoundException(e.getMessage());
        }
    }

    private Artifact staticCall(StatementCompiler.Node node, ClassRepository repository, ConstantPool pool)
            throws NotFoundException, CompileException {
        int dot = node.text.lastIndexOf('.');
        String methodName = node.text.substring(dot + 1);
        ClassResolver resolver = new ClassResolver(repository);
        Artifact owner = resolver.loadClass(node.text.substring(0, dot));
        int count = expand(node.args).size();
        int[] types = new int[count];
        int[] dims = new int[count];
        String[] names = new String[count];
        record(node.args, types, dims, names);
        MethodCandidate found = resolver.findMethod(owner, owner, null, methodName, types, dims, names);
        if (found == null || (found.method.getAccessFlags() & 8) == 0)
            throw new NotFoundException("no static method " + node.text + " for these arguments");
        String descriptor = found.method.getDescriptor();
        int classIndex = pool.addClass(found.declaringClass.getName());
        emit(184);
        if (out != null)
            out.emitShort(ClassUtil.isInterface(found.declaringClass.getModifiers())
                    ? pool.addInterfaceMethodRef(classIndex, methodName, descriptor)
                    : pool.addMethodRef(classIndex, methodName, descriptor));
        return Descriptors.parseReturnType(descriptor, repository);
    }

    void emit(int op) {
        if (out != null)
            out.emit(op);
    }

    private void emitInt(int value) {
        if (out == null)
            return;
        if (value >= -1 && value <= 5) {
            out.emit(3 + value);
        } else if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            out.emit(16);
            out.emit(value);
        } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            out.emit(17);
            out.emitShort(value);
        } else {
            emitLdc(editor.emitter.getConstantPool().addInteger(value));
        }
    }

    private void emitLdc(int index) {
        if (out == null)
            return;
        if (index < 256) {
            out.emit(18);
            out.emit(index);
        } else {
            out.emit(19);
            out.emitShort(index);
        }
    }
}
