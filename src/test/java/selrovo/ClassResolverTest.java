/*
 * Checks ClassResolver, the layer that maps names to classes over a ClassRepository. It covers
 * loading by internal, dotted and short names, including caching of failed lookups, and resolving
 * type names and array types. It also covers choosing an overload by its weakness score, finding
 * fields and supertypes, and mapping modifier tokens and descriptor characters to numeric codes.
 * The list helper builds ModifierList chains, and find runs findMethod with the owner as both
 * start and current class.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class ClassResolverTest {

    private final ClassRepository repository = new ClassRepository(getClass().getClassLoader());
    private final ClassResolver resolver = new ClassResolver(repository);

    /**
     * Builds the chain from back to front so the first item heads the list; with no items it
     * returns null.
     */
    private static ModifierList list(Object... items) {
        ModifierList list = null;
        for (int i = items.length - 1; i >= 0; i--)
            list = new ModifierList(items[i], list);
        return list;
    }

    private MethodCandidate find(String owner, String name, int[] types, String... classNames) throws Exception {
        Artifact start = repository.get(owner);
        // Excludes no method, and every argument gets 0 in the second int array.
        return resolver.findMethod(start, start, null, name, types, new int[types.length], classNames);
    }

    @Test
    void loadsClassesByTheirNames() throws Exception {
        assertEquals("java.lang.String", resolver.loadClass("java/lang/String").getName());
        // A nested class can be named with dots throughout. With false, loadClassCached finds
        // Map$Entry, while a fresh resolver given true throws for the same name.
        assertEquals("java.util.Map$Entry", resolver.loadClassCached("java.util.Map.Entry", false).getName());
        assertThrows(NotFoundException.class,
                () -> new ClassResolver(new ClassRepository(getClass().getClassLoader()))
                        .loadClassCached("java.util.Map.Entry", true));
        ModifierList name = list(new Identifier("java"), new Identifier("util"), new Identifier("List"));
        assertEquals("java.util.List", resolver.resolveTypeName(name).getName());
        assertEquals("java/util/List", resolver.getInternalName(name));
        // A null name gives a null internal name rather than an exception.
        assertNull(resolver.getInternalName(null));
        // A short name without a package is found in java.lang.
        assertEquals("java.lang.Integer", resolver.loadClass("Integer").getName());

        // The loader counts resource requests. A second failed lookup, made by a new resolver over
        // the same repository, issues no further requests, so the miss is remembered beyond a
        // single resolver.
        AtomicInteger lookups = new AtomicInteger();
        ClassRepository counted = new ClassRepository(new ClassLoader(getClass().getClassLoader()) {
            @Override
            public URL getResource(String path) {
                lookups.incrementAndGet();
                return super.getResource(path);
            }
        });
        assertThrows(NotFoundException.class, () -> new ClassResolver(counted).loadClass("NoSuchType"));
        int searched = lookups.get();
        assertThrows(NotFoundException.class, () -> new ClassResolver(counted).loadClass("NoSuchType"));
        assertEquals(searched, lookups.get());
    }

    @Test
    void resolvesTypesOfClassesAndPrimitives() throws Exception {
        Artifact string = repository.get("java.lang.String");
        // resolveType returns the repository's cached artifact, so an identity check holds.
        assertSame(string, resolver.resolveType(new TypeRef(307, 0, "java.lang.String")));
        // the "[]" suffix is a hidden string, so a class array type is the class
        assertSame(string, resolver.resolveArrayType(307, 2, "java/lang/String"));
        // and a primitive's name is hidden too: it is not found
        assertThrows(NotFoundException.class, () -> resolver.resolveArrayType(324, 1, null));
        // A missing class inside an array type fails with NotFoundException.
        assertThrows(NotFoundException.class, () -> resolver.resolveArrayType(307, 1, "no/Such"));
    }

    @Test
    void findsTheLeastWeakMethod() throws Exception {
        String owner = "selrovo.fixture.Overloads";
        // weakness scores the distance from the arguments to the parameters: 0 for an exact match
        // and 1 for one widened or subtype argument.
        MethodCandidate exact = find(owner, "m", new int[] {324});
        assertEquals("(I)I", exact.method.getDescriptor());
        assertEquals(0, exact.weakness);
        MethodCandidate widened = find(owner, "widened", new int[] {334});
        assertEquals(1, widened.weakness);
        // When no widening applies, the result is null, not an exception.
        assertNull(find(owner, "widened", new int[] {326}));
        MethodCandidate subtype = find(owner, "m", new int[] {307}, "java/lang/String");
        assertEquals("(Ljava/lang/Object;)I", subtype.method.getDescriptor());
        assertEquals(1, subtype.weakness);
        // Among the u overloads, the one that takes Integer exactly and accepts String as Object
        // scores lowest and wins.
        MethodCandidate least = find(owner, "u", new int[] {307, 307}, "java/lang/Integer", "java/lang/String");
        assertEquals("(Ljava/lang/Integer;Ljava/lang/Object;)I", least.method.getDescriptor());
        // The argument count must match, so no m is found for two arguments.
        assertNull(find(owner, "m", new int[] {324, 324}));

        // the bridge compareTo(Object) of Fields (flag 0x40) is skipped: Comparable's is found
        MethodCandidate bridged = find("selrovo.fixture.Fields", "compareTo", new int[] {307}, "java/lang/Object");
        assertEquals("java.lang.Comparable", bridged.declaringClass.getName());
        // An inherited method reports the class that declares it, whether an abstract superclass,
        // a superinterface, or Object when the search starts at an interface.
        assertEquals("java.util.AbstractCollection",
                find("java.util.ArrayList", "containsAll", new int[] {307}, "java/util/Collection").declaringClass.getName());
        assertEquals("java.util.Collection", find("java.util.ArrayList", "stream", new int[0]).declaringClass.getName());
        assertEquals("java.lang.Object", find("java.util.List", "getClass", new int[0]).declaringClass.getName());

        Artifact fields = repository.get("selrovo.fixture.Fields");
        MethodInfo read = TestClasses.method(fields, "read");
        Artifact list = repository.get("java.util.ArrayList");
        // Given read as the third argument, findMethod returns that very MethodInfo even though
        // the search starts at ArrayList.
        assertSame(read, resolver.findMethod(list, list, read, "read", new int[0], new int[0], new String[0]).method);
    }

    @Test
    void findsFieldsAndSupertypes() throws Exception {
        assertEquals("count", resolver.resolveField("selrovo/fixture/Fields", new Identifier("count"), null).getName());
        // The two lookups report failure differently: resolveField throws ResolveException for a
        // missing field or class, and lookupField throws NotFoundException.
        assertThrows(ResolveException.class,
                () -> resolver.resolveField("selrovo/fixture/Fields", new Identifier("none"), null));
        assertThrows(ResolveException.class, () -> resolver.resolveField("no/Such", new Identifier("count"), null));
        assertEquals("J", resolver.lookupField("selrovo.fixture.Fields", new Identifier("total")).getDescriptor());
        assertEquals("name", resolver.lookupField2("selrovo/fixture/Fields", new Identifier("name")).getName());
        assertThrows(NotFoundException.class, () -> resolver.lookupField("selrovo.fixture.Fields", new Identifier("none")));

        Artifact list = repository.get("java.util.ArrayList");
        assertEquals("java.util.AbstractList", ClassResolver.getSuperclass(list).getName());
        // Unlike Artifact.getSuperclass, which returns null for Object, this static helper throws.
        assertThrows(NotFoundException.class, () -> ClassResolver.getSuperclass(repository.get("java.lang.Object")));
        // Searching from ArrayList, findNestedByName finds java.util.List but not java.util.Map.
        assertEquals("java.util.List", ClassResolver.findNestedByName(list, "java.util.List").getName());
        assertThrows(NotFoundException.class, () -> ClassResolver.findNestedByName(list, "java.util.Map"));
        assertEquals("java/lang/String", resolver.getInternalNameOf("java.lang.String"));
    }

    @Test
    void mapsModifiersAndTypeCodes() throws Exception {
        ModifierList modifiers = list(new ModifierToken(332), new ModifierToken(335), new ModifierToken(315),
                new ModifierToken(338), new ModifierToken(300), new ModifierToken(412));
        // Six tokens in this list yield only five bits, so not every token adds a flag.
        assertEquals(0x1 | 0x8 | 0x10 | 0x20 | 0x400, ClassResolver.getModifierFlags(modifiers));
        assertEquals(0x2 | 0x4 | 0x40 | 0x80 | 0x800, ClassResolver.getModifierFlags(list(new ModifierToken(330),
                new ModifierToken(331), new ModifierToken(345), new ModifierToken(342), new ModifierToken(347))));
        // '[' maps to the same code as 'L', so arrays and classes share one type code.
        String codes = "LIVZBFCSJD[";
        int[] expected = {307, 324, 344, 301, 303, 317, 306, 334, 326, 312, 307};
        for (int i = 0; i < codes.length(); i++)
            assertEquals(expected[i], ClassResolver.typeCodeOf(codes.charAt(i)));
        // An unknown descriptor character throws instead of returning a default code.
        assertThrows(NotFoundException.class, () -> ClassResolver.typeCodeOf('X'));
        // primitive names are hidden strings
        assertEquals("", ClassResolver.typeCodeToName(324));
        // The code shared by classes and arrays has no name here and throws.
        assertThrows(NotFoundException.class, () -> ClassResolver.typeCodeToName(307));
    }
}
