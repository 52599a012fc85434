/*
 * Stores configuration values in one Hashtable keyed by name, each value kept as a String,
 * Integer, Float or Boolean object. Every typed getter looks the key up and runs
 * TypedProperty.typeCheck, so an absent key or a value of another type raises PropertyException.
 * The overloads taking a default catch that exception and return the default instead. Setters box
 * primitives and replace any earlier value under the key, whatever its type, and load merges
 * properties read by PropertyFileParser into the same table without clearing it.
 */
package com.valrirex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 	Provides methods for storing and retrieving properties by type.
 */
public class TypedProperties
{
	/**
	 * One value per key; the type is not tracked separately but is the runtime class of the stored
	 * value.
	 */
	private Hashtable				props;

	//////////////////////////////////////////////////////////////////////
	//	CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////
	public TypedProperties()
	{
		props = new Hashtable();
	}

	//////////////////////////////////////////////////////////////////////
	//	STRING SUPPORT
	//////////////////////////////////////////////////////////////////////
	public String getProperty(String key) throws PropertyException
	{
		// A missing key yields null here, which typeCheck rejects like any wrong type, so both
		// cases raise the same PropertyException.
		Object val = props.get(key);
		TypedProperty.typeCheck(val, TypedProperty.STRING);
		return (String)val;
	}
	public String getProperty(String key, String defaultVal)
	{
		try
		{
			return getProperty(key);
		}
		catch (PropertyException pex)
		{
			return defaultVal;
		}
	}
	public Object setProperty(String key, String value)
	{
		// Hashtable throws NullPointerException on a null key or value, so null cannot be stored
		// to mean absent; the return is the previous value under the key, of any type, or null.
		return props.put(key, value);
	}

	//////////////////////////////////////////////////////////////////////
	//	INT SUPPORT
	//////////////////////////////////////////////////////////////////////
	public int getInt(String key) throws PropertyException
	{
		Object val = props.get(key);
		TypedProperty.typeCheck(val, TypedProperty.INTEGER);
		return ((Integer)val).intValue();
	}
	public int getInt(String key, int defaultVal)
	{
		try
		{
			return getInt(key);
		}
		catch (PropertyException pex)
		{
			return defaultVal;
		}
	}
	public Object setInt(String key, int value)
	{
		// Storing an int replaces whatever was there, e.g. setInt("port", 80) after
		// setProperty("port", "80") makes getProperty("port", "x") return "x".
		return props.put(key, new Integer(value));
	}

	//////////////////////////////////////////////////////////////////////
	//	FLOAT SUPPORT
	//////////////////////////////////////////////////////////////////////
	public float getFloat(String key) throws PropertyException
	{
		Object val = props.get(key);
		TypedProperty.typeCheck(val, TypedProperty.FLOAT);
		return ((Float)val).floatValue();
	}
	public float getFloat(String key, float defaultVal)
	{
		try
		{
			return getFloat(key);
		}
		catch (PropertyException pex)
		{
			return defaultVal;
		}
	}
	public Object setFloat(String key, float value)
	{
		return props.put(key, new Float(value));
	}

	//////////////////////////////////////////////////////////////////////
	//	BOOLEAN SUPPORT
	//////////////////////////////////////////////////////////////////////
	public boolean getBoolean(String key) throws PropertyException
	{
		Object val = props.get(key);
		TypedProperty.typeCheck(val, TypedProperty.BOOLEAN);
		return ((Boolean)val).booleanValue();
	}
	public boolean getBoolean(String key, boolean defaultVal)
	{
		try
		{
			return getBoolean(key);
		}
		catch (PropertyException pex)
		{
			return defaultVal;
		}
	}
	public Object setBoolean(String key, boolean value)
	{
		return props.put(key, new Boolean(value));
	}

	//////////////////////////////////////////////////////////////////////
	//	IO SUPPORT
	//////////////////////////////////////////////////////////////////////
	public void load(InputStream in) throws PropertyException, IOException
	{
		PropertyFileParser pfp = new PropertyFileParser(in);
		TypedProperty p;
		//
		while (pfp.hasMore())
		{
			p = pfp.getNext();
			// Later entries with the same key overwrite earlier ones and any value set before
			// load, since the table is not cleared first.
			props.put(p.getKey(), p.getValue());
		}
	}
}
