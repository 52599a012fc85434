/*
 * Converts between Java classes, class names, the one-letter type codes of JVM descriptors and
 * readable type names. Every array type collapses to '[' and every other reference type to 'L',
 * and both map back to Object.class, so only primitives survive a round trip. prettyForTypeString
 * turns a descriptor such as "[[Ljava/lang/String;" into "String[][]". main prints that conversion
 * for its first argument, or prettyForCode when the argument is a single character.
 */
package com.valrirex.lang;

/**
 * Utility methods for simplifying the handling of primitive
 * Java type characters.
 */
public final class TypeUtil {

    public static char codeForClass(Class clazz) {
        // Stays 0 for void.class, the one primitive not matched below.
        char typeCode = 0;
        if (clazz.isPrimitive()) {
                if (clazz == int.class) {
                    typeCode = 'I';
                } else if (clazz == byte.class) {
                    typeCode = 'B';
                } else if (clazz == long.class) {
                    typeCode = 'J';
                } else if (clazz == float.class) {
                    typeCode = 'F';
                } else if (clazz == double.class) { 
                    typeCode = 'D';
                } else if (clazz == short.class) {
                    typeCode = 'S';
                } else if (clazz == char.class) {
                    typeCode = 'C';
                } else if (clazz == boolean.class) {
                    typeCode = 'Z';
                }
        } else if (clazz.isArray()) {
            typeCode = '[';
        } else {
	    typeCode = 'L';
        }
        return typeCode; 
    }

    /**
     * Unknown codes give null.
     */
    public static Class classForCode(char typeCode) {
        switch (typeCode) {
            case 'I' : return int.class;
            case 'B' : return byte.class;
            case 'J' : return long.class;
            case 'F' : return float.class;
            case 'D' : return double.class;
            case 'S' : return short.class;
            case 'C' : return char.class;
            case 'Z' : return boolean.class;
            case '[' :
            case 'L' : return Object.class;
            default : return null;
        }
    }

    /**
     * Works on Class.getName-style names: array names start with '[', and primitives are bare
     * keywords. Any other text, including "void", gives 'L', while null or empty gives '\0'.
     */
    public static char codeForName(String className) {
        if (className == null || className.length() == 0) {
            return '\0';
        }
        if (className.charAt(0) == '[') {
            return '[';
        }
        if (className.equals("int")) {
            return 'I';
        } else if (className.equals("byte")) {
            return 'B';
        } else if (className.equals("long")) {
            return 'J';
        } else if (className.equals("float")) {
            return 'F';
        } else if (className.equals("double")) {
            return 'D';
        } else if (className.equals("short")) {
            return 'S';
        } else if (className.equals("char")) {
            return 'C';
        } else if (className.equals("boolean")) {
            return 'Z';
        }
        return 'L';
    }

    public static String prettyForTypeString(String typeString) {
        if (typeString.charAt(0) == 'L') {
            String ps = typeString.replace('/', '.');
            // Strips the leading 'L' and trailing ';', so "Ljava/util/List;" becomes
            // "java.util.List".
            ps = ps.substring(1, ps.length() - 1);
            if (ps.equals("java.lang.String")) {
                return "String";
            } else if (ps.equals("java.lang.Object")) {
                return "Object";
            } else {
                return ps;
            }
        } else if (typeString.charAt(0) == '[') {
            // Counts the leading '[' to get the dimension. For "[[Ljava/lang/String;" this gives
            // 2, the component recurses to "String", and the result is "String[][]".
            int dimension = 1;
            while (typeString.charAt(dimension) == '[') { 
                ++dimension;
            };
            String compName = null;
            if (typeString.charAt(dimension) == 'L') {
                compName = prettyForTypeString(typeString.substring(dimension));
            } else {
                compName = prettyForCode(typeString.charAt(dimension));
            }
            StringBuffer psb = new StringBuffer(compName);
            while (dimension > 0) {
                psb.append("[]");
                --dimension;
            }
            return psb.toString();
        } else {
            // Anything else, including a bare primitive code such as "I", is returned unchanged,
            // so a single code needs prettyForCode instead.
            return typeString; 
        }
    }

    public static String prettyForCode(char typeCode) {
        switch (typeCode) {
            case 'I' : return "int";
            case 'B' : return "byte";
            case 'J' : return "long";
            case 'F' : return "float";
            case 'D' : return "double";
            case 'S' : return "short";
            case 'C' : return "char";
            case 'Z' : return "boolean";
            case 'L' : 
            case '[' : return "Object";
           default : return "<unknown>";
        }
    }

    public static String prettyForClass(Class clazz) {
        String className = clazz.getName();
        // Names without a dot, such as primitives and default-package classes, are returned as
        // they are.
        if (className.indexOf('.') == -1) {
            return className;
        }
        // The prefix test also matches subpackages, so java.lang.reflect.Method becomes "Method".
        // Array names start with '[' and are left whole.
        if (className.startsWith("java.lang")) {
            int ix = className.lastIndexOf('.');
            return className.substring(ix + 1);
        }
        return className;
    }

    public static void main(String[] args)
        throws Throwable {

        // Expects one argument: a single character is treated as a type code, and anything longer
        // as a descriptor.
        String typeString = args[0];
        System.out.print(typeString + " => "); 
        if (typeString.length() == 1) {
            System.out.println(prettyForCode(typeString.charAt(0))); 
        } else {
            System.out.println(prettyForTypeString(typeString));
        }
    }

}
