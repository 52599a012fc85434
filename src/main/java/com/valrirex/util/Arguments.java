package com.valrirex.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * an Arguments object represents a set of arguments and associated options
 */
public class Arguments implements Serializable {

    /** argument vector */
    private Vector args;

    /** options hashtable */
    private Hashtable opts;

    /** use the factory method of the ArgParser instead */
    Arguments(Vector arguments, Hashtable options) {
        // Both are stored by reference, so later changes the caller makes to the vector or
        // hashtable show up in this object.
        args = arguments;
        opts = options;
    }

    /** get the number of (non-option) command-line arguments */
    public int numArgs() {
        return args.size();
    }

    /** get the number of options */
    public int numOpts() {
        return opts.size();
    }

    /** get the command-line argument at the given position */
    public String getArg(int position) {
        // Elements must be Strings. A position outside 0 to numArgs()-1 makes Vector throw
        // ArrayIndexOutOfBoundsException.
        return (String) args.elementAt(position);
    }

    /** get the int command-line argument at the given position or -1 if invalid form */
    public int getIntArg(int position) {
        return getIntArg(position, -1);
    }

    /**
     * get the int command-line argument at the given position or fallback if invalid form
     * @param position the position of the argument
     * @param fallback the value to return if it's not an integer
     */
    public int getIntArg(int position, int fallback) {
        int result = fallback;
        try {
            // Only NumberFormatException is caught, so a bad position still throws. For example,
            // "12" gives 12, while "1.5" or "" gives fallback.
            result = Integer.parseInt((String) args.elementAt(position));
        } catch (NumberFormatException nfe) { ; }
        return result;
    }

    /** get the boolean command-line argument at the given position or false if invalid form */
    public boolean getBoolArg(int position) {
        // This is true only for "true" in any letter case. Any other text gives false.
        return new Boolean((String) args.elementAt(position)).booleanValue();
    }

    /** get the option whose name is the given String or null if no such option exists */
    public String getOpt(String name) {
        return getOpt(name, null);
    }

    /**
     * get the option whose name is the given String or fallback if no such option exists
     * @param name the name of the option
     * @param fallback the value to return if it's unset
     */
    public String getOpt(String name, String fallback) {
        // A Hashtable cannot hold null values, so null here always means the option is unset.
        String result = (String) opts.get(name);
        return (result != null ? result : fallback);
    }

    /** get the int option whose name is the given String or -1 if invalid form */
    public int getIntOpt(String name) {
        return getIntOpt(name, -1);
    }

    /** get the int option whose name is the given String or fallback if invalid form */
    public int getIntOpt(String name, int fallback) {
        int result = fallback;
        String value = (String) opts.get(name);
        if (value != null) {
            try {
                // Unset and unparsable values both yield fallback, so a real value of -1 cannot be
                // told apart from the default.
                result = Integer.parseInt(value);
            } catch (NumberFormatException nfe) { ; }
        }
        return result;
    }

    /** get the boolean option whose name is the given String or false if invalid form */
    public boolean getBoolOpt(String name) {
        return getBoolOpt(name, false);
    }

    /** get the boolean option whose name is the given String or fallback if invalid form */
    public boolean getBoolOpt(String name, boolean fallback) {
        String boolS = (String) opts.get(name);
        // Fallback applies only when the option is unset. A value that is set but not "true", such
        // as "yes", gives false.
        return (boolS != null ? new Boolean(boolS).booleanValue() : fallback);
    }

    /** get a String representation of this object */
    public String toString() {
        StringBuffer sb = new StringBuffer("Arguments: ");
        if (args.size() == 0 && opts.size() == 0) {
            sb.append("<emtpy>");
            return sb.toString();
        }
        for (int i = 0; i < args.size(); i++)
            sb.append("arg "+i+": '"+args.elementAt(i)+"' ");
        // Hashtable keys come in no fixed order, so options may print in any order.
        Enumeration e = opts.keys();
        String key = null;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            sb.append(key+": '"+opts.get(key)+"' ");
        }
        return sb.toString();
    }
}
