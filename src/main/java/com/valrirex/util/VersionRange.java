package com.valrirex.util;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	Represent a range of versions.  A range string can have any
 *	number of non-negative integers separated by '.' characters.  A
 *	version is in range if, compared part by part, it is not greater
 *	than the range and has no more parts than the range.  A "*" part
 *	in the range is a wildcard that matches anything from that
 *	position on.
 */
public class VersionRange implements Serializable
{
	protected int[]	rangeParts;
	protected String rangeStr;
	/**
	 * Marks a '*' part in rangeParts; inRange tests for it before comparing numbers.
	 */
	protected int WILDCARD = Integer.MAX_VALUE;

	//////////////////////////////////////////////////////////////////////
	//	CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////
	public VersionRange(String rangeStr) throws IllegalArgumentException
	{
		if (rangeStr == null || rangeStr.length() == 0)
			throw new IllegalArgumentException("rangeStr=" + rangeStr);
		//
		this.rangeStr	= rangeStr;
		// Also throws IllegalArgumentException when no part can be read, as for ".".
		this.rangeParts	= separateParts(rangeStr, true);
	}

	//////////////////////////////////////////////////////////////////////
	//	IN-RANGE MATCHING
	//////////////////////////////////////////////////////////////////////
	public boolean inRange(String versionStr)
	{
		if (versionStr == null || versionStr.length() == 0)
			return false;
		int versionParts[] = null;
		try
		{
			// A version may not contain '*'; any version that cannot be parsed is out of range.
			versionParts = separateParts(versionStr, false);
		}
		catch (IllegalArgumentException iae)
		{
			return false;
		}
		//
		for (int i = 0; i < versionParts.length; i++)
		{
			if (i >= rangeParts.length)
				return false;
			// The first smaller part decides; later parts are not compared.
			if (rangeParts[i] == WILDCARD || versionParts[i] < rangeParts[i])
				return true;
			if (versionParts[i] > rangeParts[i])
				return false;
		}
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	//	STRING MANIPULATION
	//////////////////////////////////////////////////////////////////////
	protected int[] separateParts(String versionStr, boolean acceptWild)
		throws IllegalArgumentException
	{
		Vector tmp = new Vector();
		// Empty tokens are skipped, so "1..2" parses as "1.2".
		StringTokenizer tok = new StringTokenizer(versionStr, ".");
		//
		while (tok.hasMoreTokens())
		{
			String part = tok.nextToken();
			if (acceptWild && part.equals("*"))
			{
				tmp.addElement(new Integer(WILDCARD));
				// Parts after '*' are ignored: "1.*.5" becomes [1, WILDCARD].
				break;
			}
			try
			{
				tmp.addElement(new Integer(part));
			}
			catch (NumberFormatException nfe)
			{
				throw new IllegalArgumentException("versionStr=" + versionStr);
			}
		}
		if (tmp.size() == 0)
			throw new IllegalArgumentException("versionStr=" + versionStr);
		int parts[] = new int[tmp.size()];
		for (int i = 0; i < parts.length; i++)
		{
			parts[i] = ((Integer)tmp.elementAt(i)).intValue();
			// Rejects parts such as "-1" that parse as integers; the wildcard value passes.
			if (parts[i] < 0)
				throw new IllegalArgumentException("versionStr=" + versionStr);
		}
		return parts;
	}

	//////////////////////////////////////////////////////////////////////
	//	MESSAGING
	//////////////////////////////////////////////////////////////////////
	public String toString()
	{
		return rangeStr;
	}

	//////////////////////////////////////////////////////////////////////
	//	MAIN
	//////////////////////////////////////////////////////////////////////
	public static void main(String[] args) throws Throwable
	{
		VersionRange vr = new VersionRange(args[0]);
		System.out.println("\"" + vr + "\".inRange(" + args[1] + ") => "
			+ (vr.inRange(args[1])));
	}
}
