/*
 * Shows the library end to end on its own nested Counter class: it loads the class file through a
 * ClassRepository and finds current(). It then walks its code with an InstructionReader and hands
 * each field read to a FieldAccessExpression with a statement. The StackMapTable must be rebuilt
 * after the code changes and before the class is written. The written bytes are defined in a
 * throwaway class loader, so the edited class and the original Counter exist side by side and can
 * be called one after the other.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The library's example: it replaces each field read in Counter.current()
 * with a statement, recomputes the method's StackMapTable, writes the class
 * out, loads it and prints what the method returns before and after.
 */
public class Example {

    /** The class that the example edits. */
    public static class Counter {
        /**
         * With count at 3, current() returns 3 before the edit.
         */
        private int count = 3;

        public int current() {
            return count > 0 ? count : 0;
        }
    }

    public static void main(String[] args) throws Exception {
        ClassRepository repository = new ClassRepository(Example.class.getClassLoader());
        Artifact counter = repository.get(Counter.class.getName());
        MethodInfo current = null;
        // Leaves current as the last method named current; it stays null if there is none, and the
        // next line would then fail.
        for (Object method : counter.getMethodTable().getMethods())
            if (((MethodInfo) method).getName().equals("current"))
                current = (MethodInfo) method;

        CodeAttribute code = current.getCodeAttribute();
        InstructionReader reader = code.iterator();
        while (reader.hasNext()) {
            int pos = reader.next();
            // Each getfield in current() is rewritten, and current() reads count twice. If
            // $proceed() yields the original read, each read gives 3 + 40 = 43, so the method
            // returns 43.
            if (reader.readByte(pos) == 180) // getfield
                new FieldAccessExpression(pos, reader, counter, current, 180)
                        .execute("$_ = java.lang.Math.addExact($proceed(), 40);");
        }
        // The old table describes offsets and stack contents from before the rewrite. It is
        // dropped, and one computed from the edited code is added in its place.
        Attribute.remove(code.getAttributes(), "StackMapTable");
        code.getAttributes().add(FrameWriter.makeCodeResult(repository, current));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        counter.getMethodTable().write(new DataOutputStream(bytes));
        // A fresh loader is needed because the parent has already defined Counter under this name.
        // The child defines its own class of that name, distinct from Counter.
        Class<?> edited = new ClassLoader(Example.class.getClassLoader()) {
            Class<?> define(byte[] b) {
                return defineClass(Counter.class.getName(), b, 0, b.length);
            }
        }.define(bytes.toByteArray());

        System.out.println("before: " + new Counter().current());
        // The edited class is not the compiler's Counter, so it can only be created and called
        // through reflection.
        Object after = edited.getMethod("current").invoke(edited.getDeclaredConstructor().newInstance());
        System.out.println("after:  " + after);
    }
}
