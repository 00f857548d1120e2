/*
 * Resolves dotted names to Artifacts and caches each one, so identity checks between types hold
 * across the program. Primitives come from fixed constants, and arrays are built recursively from
 * their component names. A class exists only if its class file is found on the loader. Its bytes
 * are parsed only later, when Artifact.getMethodTable calls read.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The class pool: looks classes up by their dotted names and reads their
 * class files through a class loader.  The primitives are found by their
 * names, arrays by names such as <code>java.lang.String[]</code>.
 */
public class ClassRepository {

    private static final List<String> IMPORTED_PACKAGES = Arrays.asList("java.lang");

    private static final Artifact[] PRIMITIVES = {Artifact.BOOLEAN, Artifact.BYTE, Artifact.CHAR,
            Artifact.SHORT, Artifact.INT, Artifact.LONG, Artifact.FLOAT, Artifact.DOUBLE, Artifact.VOID};

    private final ClassLoader loader;
    /**
     * Holds classes and arrays only. Primitives are returned before the cache is consulted, and
     * failed lookups are not stored, so they are retried each time.
     */
    private final HashMap<String, Artifact> classes = new HashMap<>();

    public ClassRepository(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * Returns the class, primitive or array of the given name; the same name
     * gives the same object.
     *
     * @throws CompileException if there is no such class.
     */
    public synchronized Artifact get(String name) throws CompileException {
        Artifact found = classes.get(name);
        if (found != null)
            return found;
        for (Artifact primitive : PRIMITIVES)
            if (primitive.getName().equals(name))
                return primitive;
        // int[][] resolves int[] and then int, so each level of array shares its component with
        // all others of that name.
        if (name.endsWith("[]"))
            found = new Artifact(this, name, get(name.substring(0, name.length() - 2)));
        else if (!name.isEmpty() && loader.getResource(pathOf(name)) != null)
            found = new Artifact(this, name, null);
        else
            throw new CompileException("class not found: " + name);
        classes.put(name, found);
        return found;
    }

    /**
     * Returns the packages whose classes a simple class name may mean.
     */
    public Iterator getImportedPackages() {
        return IMPORTED_PACKAGES.iterator();
    }

    /**
     * Reads the class file of the named class.
     */
    MethodTable read(String name) {
        try (InputStream in = loader.getResourceAsStream(pathOf(name))) {
            // A class file that disappears after get succeeded surfaces here as an unchecked
            // error, not a CompileException.
            if (in == null)
                throw new ClassFormatException("no class file for " + name);
            return new MethodTable(new DataInputStream(in));
        } catch (IOException e) {
            throw new ClassFormatException("cannot read the class file of " + name + ": " + e.getMessage());
        }
    }

    private static String pathOf(String name) {
        return name.replace('.', '/') + ".class";
    }
}
