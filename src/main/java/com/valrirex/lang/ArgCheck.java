/*
 * Guards a string argument by throwing IllegalArgumentException, with argName in the message, when
 * the value is null or empty.
 */
package com.valrirex.lang;

public class ArgCheck {


    public static void hasValue(String arg, String argName) {
        if (arg == null) {
            throw new IllegalArgumentException(argName + " is null");
        }
        if (arg.length() == 0) {
            throw new IllegalArgumentException(argName + " must have a value");
        }
    }


}
