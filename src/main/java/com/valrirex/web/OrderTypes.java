package com.valrirex.web;

/**
 * 	Constants for the order of references between resources,
 *	from SELF (the resource itself) up to REMOTE.
 */
public interface OrderTypes
{
	/**
	 * Values rise with distance from SELF; keep that order when adding constants.
	 */
	public static final byte SELF		= 0;
	public static final byte DOMAIN		= 1;
	public static final byte SERVER		= 2;
	public static final byte REMOTE		= 3;
}
