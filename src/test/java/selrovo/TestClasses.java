/*
 * Helpers for the tests: they read a fixture class into an Artifact, find methods and instruction
 * positions in it, and turn an edited artifact into a loaded Class whose frames FrameWriter has
 * recomputed.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads fixture classes through the library and loads edited ones.
 */
final class TestClasses {

    static Artifact artifact(String name) throws CompileException {
        // Each call builds a new repository and reads the class again.
        return new ClassRepository(TestClasses.class.getClassLoader()).get(name);
    }

    static MethodInfo method(Artifact artifact, String name) {
        for (Object m : artifact.getMethodTable().getMethods())
            if (((MethodInfo) m).getName().equals(name))
                return (MethodInfo) m;
        throw new AssertionError("no method " + name);
    }

    /**
     * Returns the position of the n-th (from 0) instruction with the opcode.
     */
    static int find(MethodInfo method, int opcode, int n) {
        InstructionReader reader = method.getCodeAttribute().iterator();
        while (reader.hasNext()) {
            int pos = reader.next();
            // n is counted down only on a matching opcode, so n = 1 returns the second match; the
            // && keeps other opcodes from using it up.
            if (reader.readByte(pos) == opcode && n-- == 0)
                return pos;
        }
        throw new AssertionError("no opcode " + opcode);
    }

    static byte[] original(String name) throws IOException {
        // Reads the compiled bytes from the class path; nested classes of an edited class are
        // loaded from these unchanged bytes.
        try (InputStream in = TestClasses.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in.readAllBytes();
        }
    }

    static byte[] bytes(Artifact artifact) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        artifact.getMethodTable().write(new DataOutputStream(out));
        return out.toByteArray();
    }

    /**
     * Puts the StackMapTable that FrameWriter computes in place of each
     * method's, writes the class and loads it, with its nested classes, in
     * a loader of its own.
     */
    static Class<?> define(Artifact artifact) throws Exception {
        for (Object m : artifact.getMethodTable().getMethods()) {
            MethodInfo method = (MethodInfo) m;
            CodeAttribute code = method.getCodeAttribute();
            if (code == null)
                continue;
            // The old table is removed first, so no method keeps stale frames next to the computed
            // ones; a method for which FrameWriter gives null is left without any.
            Attribute.remove(code.getAttributes(), "StackMapTable");
            CodeResult frames = FrameWriter.makeCodeResult(artifact.repository(), method);
            if (frames != null)
                code.getAttributes().add(frames);
        }
        byte[] bytes = bytes(artifact);
        String name = artifact.getName();
        ClassLoader parent = TestClasses.class.getClassLoader();
        return new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                Class<?> c = findLoadedClass(n);
                // Only the edited class and its nested ones (name$...) are defined here, child
                // first, and everything else goes to the parent; a class already defined is
                // returned as it is, because defining it twice would throw LinkageError.
                if (c != null || !n.equals(name) && !n.startsWith(name + "$"))
                    return c != null ? c : super.loadClass(n, resolve);
                try {
                    // Nested classes are defined from their compiled bytes in this loader, so
                    // their references to the outer class resolve to the edited one.
                    byte[] b = n.equals(name) ? bytes : original(n);
                    return defineClass(n, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(n, e);
                }
            }
        }.loadClass(name);
    }
}
