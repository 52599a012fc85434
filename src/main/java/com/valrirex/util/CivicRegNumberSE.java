package com.valrirex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

/**
 * a civic registration number class for the Swedish format: YYMMDD-CCCC
 *
 */
public class CivicRegNumberSE {

    /**
     * dateformat "yyMMdd"
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyMMdd");

    /**
     * Random generator
     *
     */
    private static Random random;

    /**
     * the raw number
     */
    private byte[] num;

    static {
        // Non-lenient, so month 13 or day 30 in February is rejected instead of being rolled over.
        df.setLenient(false);
        random = new Random();
    }

    /**
     * make a CivicRegNumberSE from a String
     *
     * @param numberStr a String
     * @exception IllegalArgumentException thrown if the CivicRegNumberSE is illegal
     */
    public CivicRegNumberSE(String numberStr) {
        char[] c = numberStr.toCharArray();

        // The date check reads the first six characters, so the string must begin with six date
        // digits and no separator.
        if (c.length < 9)
            throw new IllegalArgumentException("not a correct reg number: " + numberStr);

        try {
            checkDate(numberStr.substring(0, 6));
        } catch (ParseException ex) {
            throw new IllegalArgumentException("not a correct reg number: " + numberStr + " (" + ex.getMessage() + ")");
        }

        num = new byte[10];
        int j = 0;
        for (int i = 0; i < c.length; i++) {
            // Any character without a numeric value is skipped, wherever it stands. Letters have
            // values above 9 and are rejected below.
            int n = Character.getNumericValue(c[i]);
            if (n == -1) {
                // ignore - or /
            } else {
                // Stops at an eleventh digit.
                if (j == 10 || n > 9)
                    throw new IllegalArgumentException("not a correct reg number: " + numberStr);
                num[j++] = (byte) n;
            }
        }

        if (j > 10 || j < 9)
            throw new IllegalArgumentException("not a correct reg number: " + numberStr);

        // Nine digits get a computed control digit; with ten, the last one is checked.
        if (j == 9) {
            // no control digit in original string, compute one.
            num[9] = computeControlDigit(num);
        }
        if (num[9] != computeControlDigit(num))
            throw new IllegalArgumentException("not a correct reg number: " + numberStr);
    }

    /**
     * is this number a male's?
     *
     * @return true if our number is a man's
     */
    public boolean isMale() {
        // An odd ninth digit (index 8) means male, an even one female.
        return (num[8] % 2 != 0);
    }

    /**
     * is this number a female's?
     *
     * @return true if our number is a woman's
     */
    public boolean isFemale() {
        return (num[8] % 2 == 0);
    }

    /**
     * create a random CivicRegNumberSE
     *
     * @return a Random CivicRegNumberSE
     */
    public static CivicRegNumberSE random() {
        CivicRegNumberSE cno = null;

        while (cno == null) {
            // Many random dates are invalid, such as day 31 in April. The constructor rejects them
            // and the loop tries again.
            int year = random.nextInt(100);
            int month = random.nextInt(12) + 1;
            int day = random.nextInt(31) + 1;

            // Only nine digits are built, so the constructor adds the control digit.
            int no = random.nextInt(1000);

            StringBuffer buf = new StringBuffer();
            buf.append(noToString(year, 2));
            buf.append(noToString(month, 2));
            buf.append(noToString(day, 2));
            buf.append(noToString(no, 3));
            try {
                cno = new CivicRegNumberSE(buf.toString());
            } catch (Exception ignored)
            {
            }
        }
        return cno;
    }

    /** zero-pad the number to at least len digits */
    private static String noToString(int no, int len) {
        StringBuffer buf = new StringBuffer();
        buf.append(Integer.toString(no));
        while (buf.length() < len)
            buf.insert(0, 0);
        return buf.toString();
    }

    /**
     * Check that the date has valid format and content
     *
     * @param dateString the date; text-format: yyMMdd
     * @exception ParseException thrown if the date was not OK
     */
    private static synchronized void checkDate(String dateString) throws ParseException {
        df.parse(dateString);
    }

    /**
     * compute a CivicRegNumberSE control digit
     *
     * @param num a CivicRegNumberSE base
     * @return the last digit
     */
    private static byte computeControlDigit(byte[] num) {
        // The first nine digits get weights 2, 1, 2, 1 and so on, and two-digit products are
        // replaced by their digit sum. Example: 640823323 gives 3+4+0+8+4+3+6+2+6 = 36, so the
        // control digit is 10 - 6 = 4.
        int c = 0;
        int twoOrOne, s;
        for (int i = 0; i < 9; i++) {
            twoOrOne = 2 - (i % 2);
            s = num[i] * twoOrOne;
            if (s >= 10)
                s = (s / 10) + (s % 10);
            c += s;
        }
        c = 10 - (c % 10);
        // A sum that is a multiple of 10 gives 10, which becomes 0.
        if (c == 10)
            c = 0;
        return (byte) c;
    }

    /**
     * string representation without the dash
     *
     * @return a String
     */
    public String toStringNoDash() {
        return toString(false);
    }

    /**
     * normal string representation
     *
     * @return a String
     */
    public String toString() {
        return toString(true);
    }

    private String toString(boolean appendDash) {
        StringBuffer sb = new StringBuffer();
        // Prints the stored digits, so the output always has ten digits and drops any separators
        // from the input.
        for (int i = 0; i < 6; i++)
            sb.append(num[i]);
        if (appendDash)
            sb.append('-');
        for (int i = 6; i < 10; i++)
            sb.append(num[i]);
        return sb.toString();
    }

    public static void main(String[] argv) {
        if (argv.length > 0) {
            CivicRegNumberSE cno = new CivicRegNumberSE(argv[0]);
            System.out.println("->" + cno);
        } else {
            for (int i = 0; i < 10; i++) {
                CivicRegNumberSE cno = CivicRegNumberSE.random();
                System.out.println("->" + cno);
            }
        }
    }
}
