package com.valrirex.util;

import java.util.Random;

/**
   Represents a Swedish organization number (based on the
   personal number format). A pre-condition is that the
   Swedish tax agency hasn't made a mistake when generating
   the number. Doesn't make use of dashes when computing the
   control digit; only the 9 first digits are used.
**/
public class OrgRegNumberSE 
{
	/**
	 * This one generator is shared by every random() call.
	 */
	private static Random random = new Random();
	
	/**
	 * Ten digits, with index 9 holding the control digit. All ten are filled once construction
	 * succeeds.
	 */
	private byte[] num;
	
	/**
	    Creates a check-digit-verified OrgRegNumberSE
	    based on the passed Swedish organization number,
	    but only if it's a valid format and passes
	    control digit control.
	    @param numberStr A string containing a
		Swedish organization number represented with
		10 digits, or 9 digits without the control digit
		(dash is optional)
	**/
	/*
	 * Accepts 9 or 10 digits, with or without delimiters. With 9 digits
	 * the control digit is computed, with 10 it is verified.
	 */		
	public OrgRegNumberSE(String numberStr) 
	{
		char[] c = numberStr.toCharArray();
		// This counts characters, delimiters included, so "12345678" is rejected here, but
		// "1234-5678" gets past this check and is rejected by the digit count below.
		if (c.length < 9) {
			throw new IllegalArgumentException("not a correct reg number: " +
					numberStr);
		}
		num = new byte[10];
		int j = 0;
		// we shouldn't count delimeter..
		for (int i = 0; i < c.length; i++) {
			// Delimiters such as '-' or ' ' give -1 and are skipped. Letters give 10 to 35 and are
			// rejected.
			int n = Character.getNumericValue(c[i]); // -1 = error 
			if (n > 9) {
				throw new IllegalArgumentException("not a correct reg number: " +
						numberStr);
			}
			if (n != -1) {
				// Keep counting past 10 digits so the length check below rejects them
				if (j < num.length) {
					num[j] = (byte)n;
				}
				j++;
			}
		}
		if (j > 10 || j < 9) {
			throw new IllegalArgumentException("not a correct reg number: " +
					numberStr);
		}
		// The third digit is checked on the parsed digits, ignoring delimiters. In "123456-7897"
		// it is 3.
		if (num[2] < 2) {
			throw new IllegalArgumentException("not a correct reg number: " +
					numberStr+": third digit " +
					"must be >= 2");				
		}
		// If only 9 digits, compute last one
		if (j == 9) {
			// With 9 digits given, index 9 is still 0 until the control digit is stored here.
			num[9] = computeControlDigit(num);
		} else {
			// All 10 digits, so make a control digit check
			int control = computeControlDigit(num);
			if (control != num[9]) {
				throw new IllegalArgumentException("not a correct reg number: " +
					numberStr+": control digit " +
					"should be "+control);				
			}
		}
	}
	
	/**
	    Creates a random organization number.
	**/
	public static OrgRegNumberSE random()
	{
		// First digit is in the range 0-8
		return random(random.nextInt(9));
	}
	
	/**
	 * Random number starting with the given group digit; the third digit
	 * is always >= 2.
	 */
	public static OrgRegNumberSE random(int groupNumber)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(groupNumber);
		buf.append(random.nextInt(10));
		// Third digit is in the range 2-9
		buf.append(random.nextInt(8)+2);
		// Six padded random digits make 9 digits in all, and the constructor appends the control
		// digit. A groupNumber above 9 adds digits, and the last of them is then checked as a
		// control digit.
		buf.append(noToString(random.nextInt(1000000),6));
		return new OrgRegNumberSE(buf.toString());
	}

	/*
	 * Pad no with leading zeros up to len digits
	 */
	private static String noToString(int no, int len)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(Integer.toString(no));
		for (;buf.length() < len;) {
			// insert(0, 0) adds the character '0', so 4321 with len 6 becomes "004321".
			buf.insert(0, 0);
		}
		return buf.toString();
	}
	
	/**
	  Computes the control digit using the Luhn algorithm.

	  @param num Array of bytes with the individual digits that make up
			 the number to compute the digit for.
	  @return Digit number (0-9)
	**/
	private static byte computeControlDigit(byte[] num)
	{
		int c = 0; //control digit
		for (int i = 0; i < 9; i++) {
			// The weights run 2, 1, 2, 1, and so on, starting at the first digit.
			int twoOrOne = 2 - (i % 2);
			int s = num[i]*twoOrOne;
			// A two-digit product adds its digits, so 7 * 2 = 14 counts as 5.
			if (s >= 10) {
				s = (s/10)+(s % 10);
			}
			c += s;
		}
		// For digits 123456789 the weighted sum is 43, so the control digit is 10 - 3 = 7. A sum
		// ending in 0 gives 10, which wraps to 0.
		c = 10 - (c % 10);
		if (c == 10) {
			c = 0;
		}
		return (byte)c;
	}
	
	/**
	 * The ten digits without the dash.
	 */
	public String toStringNoDash()
	{
		return toString(false);
	}
	
	/**
	Returns string representation of this organization number,
	as a string with "-" character in the middle.
	**/
	public String toString()
	{
		return toString(true);
	}
	
	/**
	 * This produces six digits, then an optional dash, then the remaining four, for example
	 * "123456-7897".
	 */
	private String toString(boolean appendDash)
	{
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (; i < 6; i++) {
			sb.append(num[i]);
		}
		if (appendDash) {
			sb.append('-');
		}
		for (; i < 10; i++) {
			sb.append(num[i]);			
		}
		return sb.toString();
	}
	
	/**
	 * Checks the given reg number, or prints ten random ones if none is given.
	 */
	public static void main(String[] argv)
	{
		if (argv.length > 0) {
			OrgRegNumberSE ono = new OrgRegNumberSE(argv[0]);
			System.out.println("->"+ono);
		} else {
			for (int i = 0; i < 10; i++) {
				OrgRegNumberSE ono = random();
				System.out.println("->"+ono);
			}
		}
	}
}
