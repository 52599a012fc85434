/*
 * Holds one key, a value and a type code among string, int, float and boolean, where the code
 * doubles as an index into TYPES. The static helpers do the type work for TypedProperties:
 * typeCheck tests a value's runtime class against a code, convertFromString turns text into the
 * matching boxed value, and matchTypes maps a type name to its code. The constructor runs
 * typeCheck first, so an instance exists only when its value has the class its code names.
 */
package com.valrirex.util;

/**
 * 	Represents simple configuration properties that are
 *	<em>typed</em> as String, int, float or boolean.
 *
 * @see com.valrirex.util.TypedProperties
 * 		for usage details
 */
public class TypedProperty
{
	/**
	 * Returned by matchTypes for an unrecognised name; passing it to typeCheck or
	 * convertFromString reaches their default branch and throws IllegalArgumentException.
	 */
	public static final int		INVALID			= -1;
	public static final int		STRING			= 0;
	public static final int		INTEGER			= 1;
	public static final int		FLOAT			= 2;
	public static final int		BOOLEAN			= 3;

	/**
	 * Order must match the codes STRING to BOOLEAN, because typeCheck, matchTypes and toString
	 * index this array by code.
	 */
	public static final String	TYPES[]			= new String[] {"string", "int", "float", "boolean"};

	private int					type;
	private String				key;
	private Object				value;

	//////////////////////////////////////////////////////////////////////
	//	CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////
	public TypedProperty(int type, String key, Object value) throws PropertyException
	{
		// The type check runs before the key check, so a null key together with a mismatched value
		// reports PropertyException rather than IllegalArgumentException.
		typeCheck(value, type);
		if (key == null)
			throw new IllegalArgumentException("TypedProperty: key=null");
		//
		this.type	= type;
		this.key	= key;
		this.value	= value;
	}

	//////////////////////////////////////////////////////////////////////
	//	ACCESSORS
	//////////////////////////////////////////////////////////////////////
	public int getType()
	{
		return type;
	}

	public String getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}

	//////////////////////////////////////////////////////////////////////
	//	HELPERS
	//////////////////////////////////////////////////////////////////////
	public static void typeCheck(Object value, int type) throws PropertyException
	{
		// An unknown code throws IllegalArgumentException, while a valid code with a wrong value
		// falls through to PropertyException; null passes no instanceof test, so a null value
		// always fails with a message quoting 'null'.
		switch (type)
		{
			case STRING:
				if (value instanceof String)
					return;
				break;
			case INTEGER:
				if (value instanceof Integer)
					return;
				break;
			case FLOAT:
				if (value instanceof Float)
					return;
				break;
			case BOOLEAN:
				if (value instanceof Boolean)
					return;
				break;
			default:
				throw new IllegalArgumentException("TypedProperty.typeCheck: type=" + type + ": unknown");
		}
		// Indexing TYPES is in bounds here only because unknown codes already threw in the default
		// branch.
		throw new PropertyException("'" + value + "' not of type " + TYPES[type]);
	}

	public static Object convertFromString(String value, int type) throws PropertyException
	{
		Object result = null;
		//
		switch (type)
		{
			case STRING:
				result = value;
				break;
			case INTEGER:
				try
				{
					// Parses decimal text with an optional sign, e.g. "42" gives 42, while "4.2"
					// or null throws NumberFormatException, rethrown as PropertyException.
					result = new Integer(value);
				}
				catch (NumberFormatException nfe)
				{
					throw new PropertyException("not a valid integer: " + value);
				}
				break;
			case FLOAT:
				try
				{
					result = new Float(value);
				}
				catch (NumberFormatException nfe)
				{
					throw new PropertyException("not a valid float: " + value);
				}
				break;
			case BOOLEAN:
				// Gives true only for "true" in any letter case; any other text, including null,
				// gives false, so this branch never throws.
				result = new Boolean(value);
				break;
			default:
				throw new IllegalArgumentException("TypedProperty.convertFromString: type=" + type + ": unknown");
		}
		//
		return result;
	}

	public static int matchTypes(String typeStr)
	{
		// Comparison is case-sensitive: "int" yields 1, but "Int" or "integer" yields INVALID.
		for (int t = 0; t < TYPES.length; t++)
		{
			if (TYPES[t].equals(typeStr))
				return t;
		}
		return INVALID;
	}

	//////////////////////////////////////////////////////////////////////
	//	MESSAGING
	//////////////////////////////////////////////////////////////////////
	public String toString()
	{
		return TYPES[type] + " " + key + "=" + value;
	}
}
