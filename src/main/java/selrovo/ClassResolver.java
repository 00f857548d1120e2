package selrovo;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class ClassResolver implements TypeResolver {
    private ClassRepository repository;

    private Hashtable cache = null;

    private static final int NOT_FOUND = -1;

    private static final String MARKER;

    // key: ClassRepository, value: WeakReference of (Hashtable: key=name,
    // value=external name)
    private static WeakHashMap loaderCache;


    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    public ClassResolver(ClassRepository repository) {
        this.repository = repository;
    }

    /**
     * Returns the class repository associated with this object.
     */
    public ClassRepository getRepository() {
        return repository;
    }

    private static void throwError() throws NotFoundException {
        throw new NotFoundException(decryptString(-31482, 8148));
    }


    public MethodCandidate findMethod(Artifact startClass, Artifact currentClass, MethodInfo currentMethod, String name, int[] argTypes, int[] argDims, String[] argClassNames) throws NotFoundException {

        MethodCandidate loosest = null;
        if (currentMethod != null && startClass == currentClass && currentMethod.getName().equals(name)) {
            int weakness = matchDescriptor(currentMethod.getDescriptor(), argTypes, argDims, argClassNames);
            if (weakness != NOT_FOUND) {
                MethodCandidate candidate = new MethodCandidate(startClass, currentMethod, weakness);
                if (weakness == 0) {
                    return candidate;
                }
                loosest = candidate;
            }
        }

        MethodCandidate chainResult = findMethodIn(startClass, name, argTypes, argDims, argClassNames, loosest != null);

        if (chainResult != null) {
            return chainResult;
        }
        return loosest;
    }

    private MethodCandidate findMethodIn(Artifact classArtifact, String methodName, int[] argTypes, int[] argDims, String[] argClassNames, boolean hasCandidate) throws NotFoundException {

        MethodCandidate localBest = null;
        MethodTable methodTable = classArtifact.getMethodTable();
        if (methodTable != null) {
            List allMethods = methodTable.getMethods();
            int methodCount = allMethods.size();
            int methodIndex = 0;
            while (methodIndex < methodCount) {
                MethodInfo current = (MethodInfo) allMethods.get(methodIndex);
                // methods with access flag 0x40 are skipped
                if (current.getName().equals(methodName) && (current.getAccessFlags() & 0x40) == 0) {
                    int weakness = matchDescriptor(current.getDescriptor(), argTypes, argDims, argClassNames);
                    if (weakness != NOT_FOUND) {
                        MethodCandidate candidate = new MethodCandidate(classArtifact, current, weakness);
                        if (weakness == 0) {
                            return candidate;
                        }
                        if (localBest == null || localBest.weakness > weakness) {
                            localBest = candidate;
                        }
                    }
                }
                methodIndex++;
            }
        }
        if (hasCandidate) {
            localBest = null;
        } else if (localBest != null) {
            return localBest;
        }
        boolean skipSuperclassSearch = ClassUtil.isInterface(classArtifact.getModifiers());
        try {
            if (!skipSuperclassSearch) {
                Artifact superclass = classArtifact.getSuperclass();
                if (superclass != null) {
                    MethodCandidate superCandidate = findMethodIn(superclass, methodName, argTypes, argDims, argClassNames, hasCandidate);
                    if (superCandidate != null) {
                        return superCandidate;
                    }
                }
            }
        } catch (CompileException ignored) {
        }
        try {
            Artifact[] interfaces = classArtifact.getInterfaces();
            int interfaceIndex = 0;
            int interfaceCount = interfaces.length;
            while (interfaceIndex < interfaceCount) {
                MethodCandidate interfaceCandidate = findMethodIn(interfaces[interfaceIndex], methodName, argTypes, argDims, argClassNames, hasCandidate);
                if (interfaceCandidate != null) {
                    return interfaceCandidate;
                }
                interfaceIndex++;
            }
            // the superclass is searched last in this case
            if (skipSuperclassSearch) {
                Artifact superclass = classArtifact.getSuperclass();
                if (superclass != null) {
                    return findMethodIn(superclass, methodName, argTypes, argDims, argClassNames, hasCandidate);
                }
            }
        } catch (CompileException ignored) {
        }
        return localBest;
    }

    /*
     * Matches a method descriptor against the argument types. Returns 0 for an
     * exact match, the number of widened or subtype matches otherwise, or
     * NOT_FOUND.
     */
    private int matchDescriptor(String descriptor, int[] argTypes, int[] argDims, String[] argClassNames) throws NotFoundException {

        int matchedArgs = 0;
        String[] guard = NotFoundException.getFlags();
        int descriptorIndex = 1;
        int argCount = argTypes.length;
        if (guard != null) {
            return descriptorIndex < argCount ? descriptor.charAt(descriptorIndex) : NOT_FOUND;
        }
        if (argCount != Descriptors.countArguments(descriptor)) {
            return NOT_FOUND;
        }
        int charCount = descriptor.length();
        int argIndex = 0;
        while (descriptorIndex < charCount) {
            char currentChar = descriptor.charAt(descriptorIndex++);
            if (currentChar == ')') {
                return argIndex == argCount ? matchedArgs : NOT_FOUND;
            }
            if (argIndex >= argCount) {
                return NOT_FOUND;
            }
            int dim = 0;
            while (currentChar == '[') {
                dim++;
                currentChar = descriptor.charAt(descriptorIndex++);
            }
            if (argTypes[argIndex] == 412) {
                if (dim == 0 && currentChar != 'L') {
                    return NOT_FOUND;
                }
                if (currentChar == 'L') {
                    descriptorIndex = descriptor.indexOf(';', descriptorIndex) + 1;
                }
            } else if (argDims[argIndex] != dim) {
                if (!(dim == 0 && currentChar == 'L' && descriptor.startsWith(decryptString(-31486, 12145), descriptorIndex))) {
                    return NOT_FOUND;
                }
                descriptorIndex = descriptor.indexOf(';', descriptorIndex) + 1;
                matchedArgs++;
                if (descriptorIndex <= 0) {
                    return NOT_FOUND;
                }
            } else if (currentChar == 'L') {
                int semiColonIndex = descriptor.indexOf(';', descriptorIndex);
                if (semiColonIndex < 0 || argTypes[argIndex] != 307) {
                    return NOT_FOUND;
                }
                String typeName = descriptor.substring(descriptorIndex, semiColonIndex);
                if (!typeName.equals(argClassNames[argIndex])) {
                    Artifact paramClass = loadClass(argClassNames[argIndex]);
                    try {
                        if (paramClass.subtypeOf(loadClass(typeName))) {
                            matchedArgs++;
                        } else {
                            return NOT_FOUND;
                        }
                    } catch (CompileException ignored) {
                        matchedArgs++;
                    }
                }
                descriptorIndex = semiColonIndex + 1;
            } else {
                int typeCode = typeCodeOf(currentChar);
                int argType = argTypes[argIndex];
                if (typeCode != argType) {
                    // int parameters also accept short, byte and char arguments
                    if (typeCode == 324 && (argType == 334 || argType == 303 || argType == 306)) {
                        matchedArgs++;
                    } else {
                        return NOT_FOUND;
                    }
                }
            }
            argIndex++;
        }
        return NOT_FOUND;
    }

    /*
     * Searches a field in a given class.
     *
     * Throws ResolveException if the class or the field is not found.
     */
    public FieldRef resolveField(String className, Identifier e, ParseContext c) throws ResolveException {
        String field = e.getName();
        Artifact clazz = null;
        try {
            clazz = loadClassCached(toDottedName(className), true);
        } catch (NotFoundException ignored) {
            throw new ResolveException(className + "" + field, c);
        }
        try {
            return clazz.getField(field);
        } catch (CompileException ignored) {
            String classnameD = toInternalName(clazz.getName());
            throw new ResolveException(classnameD + "" + field, c);
        }
    }

    public FieldRef lookupField2(String className, Identifier e) throws NotFoundException {
        String classNameD = toDottedName(className);
        return lookupField(classNameD, e);
    }

    public FieldRef lookupField(String className, Identifier e) throws NotFoundException {
        Artifact clazz = loadClassCached(className, false);
        try {
            return clazz.getField(e.getName());
        } catch (CompileException ignored) {
            throw new NotFoundException(decryptString(-31477, 6520) + e.getName());
        }
    }

    /*
     * Searches for the class whose name is given as a list of name parts.
     */
    public Artifact resolveTypeName(ModifierList typeName) throws NotFoundException {
        String tname = TypeRef.toClassName(typeName, '.');
        return loadClassCached(tname, false);
    }

    /*
     * Searches for the class specified by className, e.g. java/lang/String.
     */
    public Artifact loadClass(String className) throws NotFoundException {
        String classnameD = toDottedName(className);
        return loadClassCached(classnameD, false);
    }

    public Artifact resolveType(TypeRef ref) throws NotFoundException {
        return resolveArrayType(ref.getType(), ref.getArrayDim(), ref.getClassName());
    }

    public Artifact resolveArrayType(int vartype, int arrayDim, String typeName) throws NotFoundException {

        String name = "";
        if (vartype == 307) {
            Artifact clazz = loadClass(typeName);
            if (arrayDim <= 0) {
                return clazz;
            }

            name = clazz.getName();
        } else
            name = typeCodeToName(vartype);

        while (arrayDim-- > 0)
            name += decryptString(-31471, 3052);

        return loadClassCached(name, false);
    }

    static String typeCodeToName(int code) throws NotFoundException {
        String name = "";
        switch (code) {
            case 312:
                name = decryptString(-31473, 26027);
                break;
            case 344:
                name = decryptString(-31479, -27720);
                break;
            case 306:
                name = decryptString(-31488, -25756);
                break;
            case 326:
                name = decryptString(-31465, -32395);
                break;
            case 317:
                name = decryptString(-31475, 10512);
                break;
            case 334:
                name = decryptString(-31467, -14777);
                break;
            case 324:
                name = decryptString(-31476, -30350);
                break;
            case 303:
                name = decryptString(-31483, 19448);
                break;
            case 301:
                name = decryptString(-31481, 7427);
                break;
            default:
                throwError();
                break;
        }
        return name;
    }

    /*
     * Loads a class and caches the name under which it was found.
     *
     * A class name specified in a program may be different from a name recorded in class files. If an inner class A.B is referred to with the name A.B in a program file, it is A$B in a class file.
     *
     * classType: the target class type. exactOnly: if false, a name that is not found is retried with its last '.' replaced by '$'; if true, only the exact name is tried.
     */
    public Artifact loadClassCached(String classType, boolean exactOnly) throws NotFoundException {

        Hashtable classTbl = getCache();
        Object probeMatch = classTbl.get(classType);
        if (probeMatch== decryptString(-31466, 24335))
            throw new NotFoundException(decryptString(-31474, -2645) + classType);

        if (probeMatch != null) {
            try {
                return repository.get((String) probeMatch);
            } catch (CompileException ignored) {
            }
        }
        Artifact matchingClass = null;
        try {
            matchingClass = loadNested(classType, exactOnly);
        } catch (CompileException ignored) {
            matchingClass = findBySimpleName(classType);
        }
        classTbl.put(classType, matchingClass.getName());
        return matchingClass;
    }



    public static int cacheSize() {
        return loaderCache.size();
    }

    private Hashtable getCache() {
        Hashtable table = cache;
        if (table == null) {
            synchronized (ClassResolver.class) {
                WeakReference wr = (WeakReference) loaderCache.get(repository);
                if (wr != null) {
                    table = (Hashtable) wr.get();
                }

                if (table == null) {
                    table = new Hashtable();
                    loaderCache.put(repository, new WeakReference(table));
                }
            }

            cache = table;
        }
        return table;
    }

    private Artifact findBySimpleName(String className) throws NotFoundException {
        String path;
        if (className.indexOf('.') < 0) {
            Iterator iter = repository.getImportedPackages();
            while (iter.hasNext()) {
                String pkg = (String) iter.next();
                path = pkg + '.' + className;
                try {
                    return repository.get(path);
                } catch (CompileException e) {
                    if (pkg.endsWith("" + className))
                        try {
                            return repository.get(pkg);
                        } catch (CompileException ignored) {

                        }
                }

            }

        }
        getCache().put(className, decryptString(-31484, -4361));
        throw new NotFoundException(decryptString(-31485, 15038) + className);
    }

    private Artifact loadNested(String classType, boolean exactOnly) throws CompileException {

        Artifact clazz = null;
        do {
            try {
                clazz = repository.get(classType);

            } catch (CompileException e) {
                int pos = classType.lastIndexOf('.');
                if (!exactOnly && pos >= 0) {
                    StringBuffer sbuf = new StringBuffer(classType);
                    sbuf.setCharAt(pos, '$');
                    classType = sbuf.toString();
                    continue;


                }
                throw e;
            }
        } while (clazz == null);

        return clazz;
    }

    /*
     * Converts a name list into a JVM class name.
     *
     * return null if spec is null.
     */
    public String getInternalName(ModifierList spec) throws NotFoundException {
        if (spec == null)
            return null;
        else
            return toInternalName(resolveTypeName(spec).getName());
    }

    public String getInternalNameOf(String spec) throws NotFoundException {
        if (spec == null)
            return null;
        else
            return toInternalName(loadClass(spec).getName());
    }

    public static Artifact getSuperclass(Artifact clazz) throws NotFoundException {
        Artifact superclazz = null;
        try {
            superclazz = clazz.getSuperclass();
            if (superclazz != null)
                return superclazz;
        } catch (CompileException ignored) {
        }
        throw new NotFoundException(decryptString(-31468, -32544) + clazz.getName());
    }

    public static Artifact findNestedByName(Artifact clazz, String superName) throws NotFoundException {
        try {
            Artifact[] interfaces = clazz.getInterfaces();
            for (int i = 0; i < interfaces.length; i++)
                if (interfaces[i].getName().equals(superName))
                    return interfaces[i];

        } catch (CompileException ignored) {
        }
        throw new NotFoundException(decryptString(-31487, -17714) + superName + decryptString(-31480, -19970) + clazz.getName());
    }

    /*
     * Translates java.lang.String into java/lang/String.
     */
    public static String toInternalName(String className) {
        return className.replace('.', '/');
    }

    public static String toDottedName(String className) {
        return className.replace('/', '.');
    }


    public static int typeCodeOf(char c) throws NotFoundException {
        switch (c) {
            case 'L':
            case '[':
                return 307;
            case 'I':
                return 324;
            case 'V':
                return 344;
            case 'Z':
                return 301;
            case 'B':
                return 303;
            case 'F':
                return 317;
            case 'C':
                return 306;
            case 'S':
                return 334;
            case 'J':
                return 326;
            case 'D':
                return 312;
        }
        throwError();
        return 344;
    }


    public static int getModifierFlags(ModifierList mods) {
        int flags = 0;
        ModifierList probe = mods;
        while (probe != null) {
            ModifierToken currentMod = (ModifierToken) probe.head();
            probe = probe.tail();
            switch (currentMod.getToken()) {
                case 332:
                    flags |= 1;
                    break;
                case 330:
                    flags |= 2;
                    break;
                case 331:
                    flags |= 4;
                    break;
                case 338:
                    flags |= 0x20;
                    break;
                case 342:
                    flags |= 0x80;
                    break;
                case 345:
                    flags |= 0x40;
                    break;
                case 335:
                    flags |= 8;
                    break;
                case 300:
                    flags |= 0x400;
                    break;
                case 315:
                    flags |= 0x10;
                    break;
                case 347:
                    flags |= 0x800;
                    break;
            }
        }
        return flags;
    }

    private static String decryptString(int k1, int k2) {
        int index = (k1 ^ 0xFFFF8505) & 0xFFFF;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift = (chars.length > 0 ? chars[0] : 0) & 0xFF;
            switch (shift) {
                case 0:
                    shift = 0xBB;
                    break;
                case 1:
                    shift = 0xEC;
                    break;
                case 2:
                    shift = 0xC7;
                    break;
                case 3:
                    shift = 0x71;
                    break;
                case 4:
                    shift = 0x95;
                    break;
                case 5:
                    shift = 0xF8;
                    break;
                case 6:
                    shift = 0xA3;
                    break;
                case 7:
                    shift = 0x80;
                    break;
                case 8:
                    shift = 0x76;
                    break;
                case 9:
                    shift = 0xD9;
                    break;
                case 10:
                    shift = 0xC1;
                    break;
                case 11:
                    shift = 0x57;
                    break;
                case 12:
                    shift = 0x49;
                    break;
                case 13:
                    shift = 0x43;
                    break;
                case 14:
                    shift = 0x03;
                    break;
                case 15:
                    shift = 0x50;
                    break;
                case 16:
                    shift = 0x6F;
                    break;
                case 17:
                    shift = 0x3D;
                    break;
                case 18:
                    shift = 0xBE;
                    break;
                case 19:
                    shift = 0x9A;
                    break;
                case 20:
                    shift = 0xDD;
                    break;
                case 21:
                    shift = 0xC9;
                    break;
                case 22:
                    shift = 0x13;
                    break;
                case 23:
                    shift = 0xBF;
                    break;
                case 24:
                    shift = 0xF3;
                    break;
                case 25:
                    shift = 0x52;
                    break;
                case 26:
                    shift = 0x58;
                    break;
                case 27:
                    shift = 0x36;
                    break;
                case 28:
                    shift = 0x92;
                    break;
                case 29:
                    shift = 0xA9;
                    break;
                case 30:
                    shift = 0x08;
                    break;
                case 31:
                    shift = 0x24;
                    break;
                case 32:
                    shift = 0x60;
                    break;
                case 33:
                    shift = 0x2A;
                    break;
                case 34:
                    shift = 0x09;
                    break;
                case 35:
                    shift = 0x69;
                    break;
                case 36:
                    shift = 0x18;
                    break;
                case 37:
                    shift = 0x0B;
                    break;
                case 38:
                    shift = 0x40;
                    break;
                case 39:
                    shift = 0x9E;
                    break;
                case 40:
                    shift = 0x9C;
                    break;
                case 41:
                    shift = 0x3B;
                    break;
                case 42:
                    shift = 0x73;
                    break;
                case 43:
                    shift = 0x0C;
                    break;
                case 44:
                    shift = 0xBC;
                    break;
                case 45:
                    shift = 0x94;
                    break;
                case 46:
                    shift = 0x10;
                    break;
                case 47:
                    shift = 0xF4;
                    break;
                case 48:
                    shift = 0xCB;
                    break;
                case 49:
                    shift = 0x5E;
                    break;
                case 50:
                    shift = 0x65;
                    break;
                case 51:
                    shift = 0xCE;
                    break;
                case 52:
                    shift = 0xE4;
                    break;
                case 53:
                    shift = 0x7B;
                    break;
                case 54:
                    shift = 0x6C;
                    break;
                case 55:
                    shift = 0x14;
                    break;
                case 56:
                    shift = 0x64;
                    break;
                case 57:
                    shift = 0x96;
                    break;
                case 58:
                    shift = 0x33;
                    break;
                case 59:
                    shift = 0xC5;
                    break;
                case 60:
                    shift = 0x25;
                    break;
                case 61:
                    shift = 0x0E;
                    break;
                case 62:
                    shift = 0xCD;
                    break;
                case 63:
                    shift = 0xE0;
                    break;
                case 64:
                    shift = 0x81;
                    break;
                case 65:
                    shift = 0x63;
                    break;
                case 66:
                    shift = 0xD7;
                    break;
                case 67:
                    shift = 0xDA;
                    break;
                case 68:
                    shift = 0x19;
                    break;
                case 69:
                    shift = 0x93;
                    break;
                case 70:
                    shift = 0xA2;
                    break;
                case 71:
                    shift = 0xEF;
                    break;
                case 72:
                    shift = 0x99;
                    break;
                case 73:
                    shift = 0x34;
                    break;
                case 74:
                    shift = 0xB2;
                    break;
                case 75:
                    shift = 0x47;
                    break;
                case 76:
                    shift = 0xD5;
                    break;
                case 77:
                    shift = 0x28;
                    break;
                case 78:
                    shift = 0x31;
                    break;
                case 79:
                    shift = 0x29;
                    break;
                case 80:
                    shift = 0xE5;
                    break;
                case 81:
                    shift = 0xAA;
                    break;
                case 82:
                    shift = 0x7A;
                    break;
                case 83:
                    shift = 0xF0;
                    break;
                case 84:
                    shift = 0x20;
                    break;
                case 85:
                    shift = 0x9D;
                    break;
                case 86:
                    shift = 0xBD;
                    break;
                case 87:
                    shift = 0x2B;
                    break;
                case 88:
                    shift = 0x2D;
                    break;
                case 89:
                    shift = 0x89;
                    break;
                case 90:
                    shift = 0x0D;
                    break;
                case 91:
                    shift = 0xCA;
                    break;
                case 92:
                    shift = 0x00;
                    break;
                case 93:
                    shift = 0x90;
                    break;
                case 94:
                    shift = 0x98;
                    break;
                case 95:
                    shift = 0x2F;
                    break;
                case 96:
                    shift = 0x38;
                    break;
                case 97:
                    shift = 0xB7;
                    break;
                case 98:
                    shift = 0xA5;
                    break;
                case 99:
                    shift = 0xE2;
                    break;
                case 100:
                    shift = 0x1F;
                    break;
                case 101:
                    shift = 0xAF;
                    break;
                case 102:
                    shift = 0x8A;
                    break;
                case 103:
                    shift = 0x9F;
                    break;
                case 104:
                    shift = 0xF7;
                    break;
                case 105:
                    shift = 0x16;
                    break;
                case 106:
                    shift = 0x7F;
                    break;
                case 107:
                    shift = 0x0A;
                    break;
                case 108:
                    shift = 0x67;
                    break;
                case 109:
                    shift = 0x39;
                    break;
                case 110:
                    shift = 0x82;
                    break;
                case 111:
                    shift = 0x04;
                    break;
                case 112:
                    shift = 0x6A;
                    break;
                case 113:
                    shift = 0x2C;
                    break;
                case 114:
                    shift = 0x0F;
                    break;
                case 115:
                    shift = 0xA8;
                    break;
                case 116:
                    shift = 0xA7;
                    break;
                case 117:
                    shift = 0x1E;
                    break;
                case 118:
                    shift = 0x26;
                    break;
                case 119:
                    shift = 0xC3;
                    break;
                case 120:
                    shift = 0x5A;
                    break;
                case 121:
                    shift = 0x15;
                    break;
                case 122:
                    shift = 0xAC;
                    break;
                case 123:
                    shift = 0x7D;
                    break;
                case 124:
                    shift = 0xC8;
                    break;
                case 125:
                    shift = 0xA0;
                    break;
                case 126:
                    shift = 0x97;
                    break;
                case 127:
                    shift = 0x42;
                    break;
                case 128:
                    shift = 0x6E;
                    break;
                case 129:
                    shift = 0x4A;
                    break;
                case 130:
                    shift = 0x44;
                    break;
                case 131:
                    shift = 0xDF;
                    break;
                case 132:
                    shift = 0xD3;
                    break;
                case 133:
                    shift = 0xAB;
                    break;
                case 134:
                    shift = 0xD2;
                    break;
                case 135:
                    shift = 0x37;
                    break;
                case 136:
                    shift = 0x02;
                    break;
                case 137:
                    shift = 0x22;
                    break;
                case 138:
                    shift = 0x01;
                    break;
                case 139:
                    shift = 0xED;
                    break;
                case 140:
                    shift = 0xB4;
                    break;
                case 141:
                    shift = 0xFD;
                    break;
                case 142:
                    shift = 0xE6;
                    break;
                case 143:
                    shift = 0x1D;
                    break;
                case 144:
                    shift = 0x4E;
                    break;
                case 145:
                    shift = 0xCF;
                    break;
                case 146:
                    shift = 0x8E;
                    break;
                case 147:
                    shift = 0xAE;
                    break;
                case 148:
                    shift = 0x8B;
                    break;
                case 149:
                    shift = 0xBA;
                    break;
                case 150:
                    shift = 0x56;
                    break;
                case 151:
                    shift = 0xD0;
                    break;
                case 152:
                    shift = 0x41;
                    break;
                case 153:
                    shift = 0x59;
                    break;
                case 154:
                    shift = 0xE7;
                    break;
                case 155:
                    shift = 0x4C;
                    break;
                case 156:
                    shift = 0xA4;
                    break;
                case 157:
                    shift = 0x70;
                    break;
                case 158:
                    shift = 0xEA;
                    break;
                case 159:
                    shift = 0x3C;
                    break;
                case 160:
                    shift = 0x8F;
                    break;
                case 161:
                    shift = 0xF5;
                    break;
                case 162:
                    shift = 0xE3;
                    break;
                case 163:
                    shift = 0xD4;
                    break;
                case 164:
                    shift = 0x27;
                    break;
                case 165:
                    shift = 0xB3;
                    break;
                case 166:
                    shift = 0xFA;
                    break;
                case 167:
                    shift = 0x4F;
                    break;
                case 168:
                    shift = 0x3F;
                    break;
                case 169:
                    shift = 0x46;
                    break;
                case 170:
                    shift = 0x4B;
                    break;
                case 171:
                    shift = 0x2E;
                    break;
                case 172:
                    shift = 0xEE;
                    break;
                case 173:
                    shift = 0x62;
                    break;
                case 174:
                    shift = 0x45;
                    break;
                case 175:
                    shift = 0x61;
                    break;
                case 176:
                    shift = 0x9B;
                    break;
                case 177:
                    shift = 0xF2;
                    break;
                case 178:
                    shift = 0x17;
                    break;
                case 179:
                    shift = 0xB9;
                    break;
                case 180:
                    shift = 0x8D;
                    break;
                case 181:
                    shift = 0x6D;
                    break;
                case 182:
                    shift = 0x07;
                    break;
                case 183:
                    shift = 0x51;
                    break;
                case 184:
                    shift = 0xDB;
                    break;
                case 185:
                    shift = 0xC6;
                    break;
                case 186:
                    shift = 0x35;
                    break;
                case 187:
                    shift = 0xC0;
                    break;
                case 188:
                    shift = 0xB5;
                    break;
                case 189:
                    shift = 0x48;
                    break;
                case 190:
                    shift = 0x30;
                    break;
                case 191:
                    shift = 0x83;
                    break;
                case 192:
                    shift = 0x66;
                    break;
                case 193:
                    shift = 0x77;
                    break;
                case 194:
                    shift = 0xB6;
                    break;
                case 195:
                    shift = 0x23;
                    break;
                case 196:
                    shift = 0x8C;
                    break;
                case 197:
                    shift = 0x1A;
                    break;
                case 198:
                    shift = 0xE1;
                    break;
                case 199:
                    shift = 0x5C;
                    break;
                case 200:
                    shift = 0x91;
                    break;
                case 201:
                    shift = 0x6B;
                    break;
                case 202:
                    shift = 0x78;
                    break;
                case 203:
                    shift = 0xFB;
                    break;
                case 204:
                    shift = 0xA1;
                    break;
                case 205:
                    shift = 0xB1;
                    break;
                case 206:
                    shift = 0xAD;
                    break;
                case 207:
                    shift = 0x12;
                    break;
                case 208:
                    shift = 0x5B;
                    break;
                case 209:
                    shift = 0x53;
                    break;
                case 210:
                    shift = 0x7C;
                    break;
                case 211:
                    shift = 0x5D;
                    break;
                case 212:
                    shift = 0x32;
                    break;
                case 213:
                    shift = 0x72;
                    break;
                case 214:
                    shift = 0xDC;
                    break;
                case 215:
                    shift = 0x55;
                    break;
                case 216:
                    shift = 0x1B;
                    break;
                case 217:
                    shift = 0xFC;
                    break;
                case 218:
                    shift = 0xD6;
                    break;
                case 219:
                    shift = 0xC2;
                    break;
                case 220:
                    shift = 0xEB;
                    break;
                case 221:
                    shift = 0x88;
                    break;
                case 222:
                    shift = 0x1C;
                    break;
                case 223:
                    shift = 0x3E;
                    break;
                case 224:
                    shift = 0x21;
                    break;
                case 225:
                    shift = 0xF6;
                    break;
                case 226:
                    shift = 0x75;
                    break;
                case 227:
                    shift = 0x11;
                    break;
                case 228:
                    shift = 0x4D;
                    break;
                case 229:
                    shift = 0xD8;
                    break;
                case 230:
                    shift = 0xE9;
                    break;
                case 231:
                    shift = 0x86;
                    break;
                case 232:
                    shift = 0xF1;
                    break;
                case 233:
                    shift = 0x5F;
                    break;
                case 234:
                    shift = 0x05;
                    break;
                case 235:
                    shift = 0xDE;
                    break;
                case 236:
                    shift = 0x06;
                    break;
                case 237:
                    shift = 0x7E;
                    break;
                case 238:
                    shift = 0xB8;
                    break;
                case 239:
                    shift = 0xF9;
                    break;
                case 240:
                    shift = 0x79;
                    break;
                case 241:
                    shift = 0xFF;
                    break;
                case 242:
                    shift = 0x68;
                    break;
                case 243:
                    shift = 0x85;
                    break;
                case 244:
                    shift = 0x87;
                    break;
                case 245:
                    shift = 0x54;
                    break;
                case 246:
                    shift = 0x74;
                    break;
                case 247:
                    shift = 0x3A;
                    break;
                case 248:
                    shift = 0xC4;
                    break;
                case 249:
                    shift = 0xB0;
                    break;
                case 250:
                    shift = 0xCC;
                    break;
                case 251:
                    shift = 0xA6;
                    break;
                case 252:
                    shift = 0xD1;
                    break;
                case 253:
                    shift = 0xE8;
                    break;
                case 254:
                    shift = 0xFE;
                    break;
                default:
                    shift = 0x84;
                    break;
            }

            int sendExtra = (k2 & 0xFF) - shift;
            if (sendExtra < 0) sendExtra += 0x100;
            int receiveExtra = ((k2 & 0xFFFF) >>> 8) - shift;
            if (receiveExtra < 0) receiveExtra += 0x100;

            // even and odd positions use separate rolling keys
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ sendExtra);
                    sendExtra = (sendExtra >>> 3 | sendExtra << 5) ^ (chars[i]);
                    sendExtra &= 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ receiveExtra);
                    receiveExtra = (receiveExtra >>> 3 | receiveExtra << 5) ^ (chars[i]);
                    receiveExtra &= 0xFF;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    // static init
    static {
        String[] pool = new String[21];
        java.util.Arrays.fill(pool, "");
        int count = 0;
        String str = "";
        int len = ("").length();
        char chunkLength = '\u0004';
        int cursor = -1;
        int key = 97;
        boolean lastBlock = false;
        while (len > 0) {
            // each chunk is preceded by its length
            cursor++;
            String token = str.substring(cursor, cursor + chunkLength);
            char[] chArr = token.toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chArr[idx] = (char) (chArr[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chArr.length);
            pool[count++] = new String(chArr).intern();
            cursor += chunkLength;
            if (cursor < len) {
                chunkLength = str.charAt(cursor);
                continue;
            }
            if (lastBlock) {
                break;
            }
            str = "";
            len = ("").length();
            chunkLength = '\t';
            cursor = -1;
            key = 27;
            lastBlock = true;
        }
        encodedStrings = pool;
        decodedStrings = new String[21];
        MARKER = decryptString(-31478, 25386);
        loaderCache = new WeakHashMap();
    }

}
