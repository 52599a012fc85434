package com.valrirex.util;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An argument parser. 
 */
public class ArgParser {

    /** string denominator */
    public static final char STR = '$';

    /** number (int) denominator */
    public static final char NUM = '#';

    /** boolean denominator */
    public static final char BOL = '%';

    /** oblicatory option denominator */
    public static final char OBL = '*';

    /** no match */
    private static final char NO = '\0';

    /**
     * The value stored for every boolean option that is present.
     */
    private static final String TRUE = new Boolean(true).toString();

    /** arguments pattern */
    private String[] pat; 

    /** names of obligatory options */
    private Vector obligatory;

    /** number of obligatory arguments */
    private int numRequiredArgs;

    /**
     * Given a pattern definition such as:
     * <p>
     *   "$user* $p #army %shutdown"
     * </p>
     * create an arguments parser for a String[] such as:
     * <p>
     *   "-user seagull -p secret -army 42 -shutdown"
     * </p>
     * @param pattern a definition of the allowed arguments
     */
    public ArgParser(String pattern) {
        this(pattern, -1);
    }

    /**
     * Given a pattern definition such as:
     * <p>
     *   "$user* $p #army %shutdown"
     * </p>
     * create an arguments parser for an array of Strings.
     * @param pattern an arguments pattern
     * @param numRequiredArgs the number of required args (-1 for any number is OK)
     */
    public ArgParser(String pattern, int numRequiredArgs) {
        this.numRequiredArgs = numRequiredArgs;
        obligatory = new Vector();
        try {
            StringTokenizer tok = new StringTokenizer(pattern);
            // Each token keeps its type character and loses a trailing '*'. Example: "$user*
            // #army" gives pat {"$user", "#army"} and obligatory {"user"}.
            pat = new String[tok.countTokens()];
            for (int i = 0; i < pat.length; i++) {
                String t = tok.nextToken();
                char first = t.charAt(0);
                if (first != STR && first != NUM && first != BOL)
                    throw new IllegalArgumentException("pattern="+pattern);
                if (t.charAt(t.length()-1) == OBL) {
                    t = t.substring(0, t.length() - 1);
                    obligatory.addElement(t.substring(1));
                }
                pat[i] = t;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("pattern="+pattern);
        }
    }

    /**
     * create an Arguments object out of the given arguments
     * @param args the arguments to be parsed through this ArgParser
     * @return an Arguments object if the args match the ArgParser's patterns
     * @exception ArgParseException is thrown if the arguments do not comply with the given arguments pattern
     */
    public Arguments parse(String[] args) throws ArgParseException {
        Vector arguments = new Vector();
        Hashtable options = new Hashtable();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // An argument is an option only when it is '-' followed by an exact option name.
            // Anything else, including an unknown "-x", is a plain argument.
            char type = matchOption(arg);
            switch (type) {
                case NO: {
                    arguments.addElement(arg);
                    break;
                }
                case STR:
                case NUM: {
                    // The name without '-' is the key used in options and in the obligatory check.
                    String option = arg.substring(1);
                    if (options.containsKey(option))
                        throw new ArgParseException("option occurred more than once: "+arg);
                    // The value is the next element, taken even if it begins with '-'.
                    i++;
                    if (i >= args.length)
                        throw new ArgParseException("no value given for option: "+arg);
                    String value = args[i];
                    if (type == NUM) {
                        try {
                            // NUM values are only checked here; they are stored as strings.
                            Integer.parseInt(value);
                        } catch (NumberFormatException nfe) {
                            throw new ArgParseException(value + " is not an integer");
                        }
                    }
                    options.put(option, value);
                    break;
                }
                case BOL: {
                    String option = arg.substring(1);
                    if (options.containsKey(option))
                        throw new ArgParseException("option occurred more than once: "+arg);
                    options.put(option, TRUE);
                    break;
                }
                default: {
                    throw new ArgParseException("malformed argument: "+arg);
                }
            }
        }
        // Counts only plain arguments, not options or their values.
        if (numRequiredArgs != -1 && (numRequiredArgs != arguments.size()))
            throw new ArgParseException("wrong number of arguments");
        checkObligatoryOptions(options);
        return new Arguments(arguments, options);
    }

    /**
     * create an Arguments object out of the given arguments
     * @param args the arguments to be parsed through this ArgParser
     * @return an Arguments object if the args match the ArgParser's patterns
     * @exception ArgParseException is thrown if the arguments do not comply with the given arguments pattern
     */
    public Arguments parse(String args) throws ArgParseException {
        // Splits on whitespace only, so a value containing spaces cannot be given.
        StringTokenizer tok = new StringTokenizer(args);
        String[] arr = new String[tok.countTokens()];
        try {
            for (int i = 0; i < arr.length; i++)
                arr[i] = tok.nextToken();
        } catch (NoSuchElementException nse) {
            throw new ArgParseException("internal error: "+nse);
        }
        return parse(arr);
    }

    /**
     * match the option against the option pattern
     * @param option the option to test
     * @return NO, STR, NUM or BOL
     */
    private char matchOption(String option) {
        for (int i = 0; i < pat.length; i++)
            if (option.startsWith("-") && pat[i].indexOf(option.substring(1), 1) == 1 && pat[i].length() == option.length())
                return pat[i].charAt(0);
        return NO;
    }

    /**
     * @exception ArgParseException is thrown if an obligatory option has no value
     */
    private void checkObligatoryOptions(Hashtable options) throws ArgParseException {
        for (int i = 0; i < obligatory.size(); i++) {
            // An obligatory boolean option must be given as a flag.
            if (!options.containsKey(obligatory.elementAt(i)))
                throw new ArgParseException(obligatory.elementAt(i) + " has no value");
        }
    }

    /**
     * @param args arguments[0] is the pattern for the remaining arguments
     */
    public static void main(String[] args) {
        try {
            // Without arguments, args[0] throws and the exception is printed below.
            ArgParser ap = new ArgParser(args[0]);
            String[] newArgs = new String[args.length-1];
            for (int i = 1; i < args.length; i++)
                newArgs[i-1] = args[i];
            Arguments a = ap.parse(newArgs);
            System.out.println(a);
            System.out.println("num args: " + a.numArgs());
            System.out.println("num opts: " + a.numOpts());
        } catch (Exception e) {
            e.printStackTrace(System.out);
            System.out.println(e);
        }
    }
}
