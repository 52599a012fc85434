package se.evsatra.util.i18n;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class for User Interface internationalisation.
 * <p>
 * It uses "java.util.ResourceBundle" to handle the resource bundle files. You
 * can give a base name for your resource bundle files with setResourceFile
 * (e.g. "I18N" for files like "I18N.properties") or pass a class as part of
 * the method call. If no base name for resource bundle files was specified,
 * the resource bundle file is derived from the package name of the passed
 * class (e.g. resources.com.example.ui.ui for the class
 * com.example.ui.MyDialog).
 * Use getResourceBundleFileName(Class) to see how bundles for a class are
 * called and maybe also where to put them.
 * <p>
 * You can also explicitly use a Locale. If your Java system property locale is
 * set to: locale=ISO_Country_Code,ISO_Language_Code,Variant
 * that Locale is used to load the ResourceBundles. Otherwise the default
 * locale (Locale.getDefault) is used.
 * <p>
 * Typically you will use the following methods of this class:
 * <ul>
 *   <li>
 *     static getString(Class, key) where 'key' is a String
 *   </li>
 *   <li>
 *     static getString(Class, key, param1) where 'key' is a String and
 *     'param1' is an object that is used for String formatting
 *   </li>
 *   <li>
 *     static getString(Class, key, param1, param2) ...
 *   </li>
 * </ul>
 */
public class I18N
{
	//------------------------------------------------------------------------
	// Class variables
	//------------------------------------------------------------------------

	// The currently used 'Locale'.
	private static Locale locale = Locale.getDefault();

	// Hashtable to hold the mapping between result bundle names and bundle
	// instances.
	private static Hashtable bundles = new Hashtable();

	// Base name for all resource bundle files in use.
	private static String resourceFile = null;

	// Optional resource bundle file. This file (typically the one with default
	// entries) is only used if no resourceFile was specified and no file could
	// be found for a passed class.
	private static String optionalResourceFile = null;

	// Root directory where all resource bundle files are located. This prefix
	// is added to the class'es package name.
	private static String prefix = "resources.";

	// Flags if the key itself should be returned instead of the translated
	// String (default: false)
	private static boolean returnKeyOnly = false;

	static {
		// Handle the locale property. If the java system property contains
		// the switch locale=XX,i,rm we use it explicitly.
		try {
			// The format is country,language,variant, with the country first. "US,en" gives
			// Locale("en", "US", "") and "US,en,x" adds variant x. "US,,x" leaves the language
			// empty and ignores the variant. Any exception while parsing keeps
			// Locale.getDefault().
			String localeStr = System.getProperty("locale");
			String country = null;
			String lang = new String();
			String variant = new String();

			if (localeStr != null && localeStr.length() > 0) {
				int pos = localeStr.indexOf(",");
				if (pos != -1) {
					country = new String(localeStr.substring(0, pos));

					int pos2 = localeStr.indexOf(",", pos + 1);

					if (pos2 != -1) {
						// The variant is read only when the language between the commas is not
						// empty.
						if (pos + 1 < pos2) {
							lang = new
								   String(localeStr.substring(pos + 1, pos2));

							// In this case it is Ok to add a trailing comma.
							if (
								pos2 + 1 < localeStr.length()
							) {
								variant = new
										  String(
									localeStr.substring(
										pos2 + 1, localeStr.length()));
							}
						}
					}
					else {
						if (pos + 1 < localeStr.length()) {
							lang = new
								   String(localeStr.substring(pos + 1,
								localeStr.length()));
						}
					}
				}

				// A value without a comma never sets country, so the default locale stays.
				if (country != null) {
					locale = new Locale(lang, country, variant);
				}
			}
		}
		catch (Exception ignore) {}
	}

	//------------------------------------------------------------------------
	// Public methods
	//------------------------------------------------------------------------

	/**
	 * Returns the currently used locale;
	 *
	 * @return	  Current locale
	 */
	public static Locale getLocale() {
		// Set once when the class loads, with no setter, so bundles cached by name alone always
		// match it.
		return locale;
	}

	/**
	 * Configures the prefix for all resource files that are derived from
	 * package names.
	 *
	 * @param root		 Prefix for all resource files (i.e. the root
	 *					 directory)
	 */
	public static void setResourceFilesRoot(String root) {
		// This affects only names derived afterwards. Bundles already cached under the old names
		// stay in the cache.
		prefix = root;
	}

	/**
	 * Tells the 'I18N' class to use one resource file for all translations.
	 * This has precedence over the usage of package names for resource files.
	 * If you do not want to pass a class to every translation call you can
	 * call this method instead.
	 *
	 * @param file		  Base name of resource bundle
	 */
	public static void setResourceFile(String file) {
		// Used exactly as given: the prefix is not added, and the passed class is then ignored for
		// lookup.
		resourceFile = file;
	}

	/**
	 * Tells the 'I18N' class to use this file as optional resource file. It
	 * is only used if no resource file was set with setResourceFile and the
	 * passed class is null or has no package.
	 *
	 * @param file		  Base name of optional resource bundle
	 */
	public static void setOptionalResourceFile(String file) {
		// Also used exactly as given, without the prefix.
		optionalResourceFile = file;
	}

	/**
	 * Tells the 'I18N' to simplify the output of translation calls. This is
	 * useful if you want, for example, to build a resource bundle file
	 * for all keys. In general this method is only useful for testing.
	 *
	 * @param enabled		true  = only the key is returned
	 * 						false = the translated key with formatting params
	 * 							 is returned (default)
	 */
	public static void setReturnKeyOnly(boolean enabled) {
		// When set, getString returns the bare key, unformatted, and never loads a bundle.
		returnKeyOnly = enabled;
	}

	/**
	 * Returns a String representation of all bundles with all their keys and
	 * values.
	 * <p>
	 * Important note: this method works only if all resource bundles were
	 * accessed at least once! Only bundles that have already been loaded are
	 * listed. If there is still a resource file not loaded you can call
	 * 'I18N.getString(Class, String)' for those classes and their keys.
	 *
	 */
	public static String printResourceBundles() {
		StringBuffer buf = new StringBuffer();

		// Hashtable order is unspecified, and only bundles already loaded are listed.
		Enumeration e = bundles.keys();

		while (e.hasMoreElements()) {
			String resName = (String) e.nextElement();
			buf.append(resName + ":\n");

			ResourceBundle bundle = (ResourceBundle) bundles.get(resName);

			// ResourceBundle.getKeys also returns keys inherited from parent bundles.
			Enumeration e1 = bundle.getKeys();

			while (e1.hasMoreElements()) {
				String key = (String) e1.nextElement();

				buf.append("   " + key + "\n");
				buf.append("      \"" + bundle.getString(key) + "\"\n");
			}
		}

		return buf.toString();
	}

	/**
	 * Returns the translated value for the given key from the resource bundle
	 * file. 'key' is the search key within the bundle file and the class
	 * is used to identify this file. If the key is not found, null is
	 * returned and the missing resource is printed on the stdout device.
	 *
	 * @param instance	  Class for which the translation has to be done. It
	 *					 is used to find the appropriate ResourceBundle
	 *					 under the supposition that the bundle name
	 *					 corresponds to the package of the class. This value
	 *					 can be 'null' if a resource bundle file has been set
	 *					 explicitly with 'setResourceFile'
	 *				 <p><b>Example for resource bundle naming:</b><br>
	 *					 For the class com.example.ui.MyDialog I18N would
	 *					 look for the resource bundle:
	 *				 <br>
	 *					 resources.com.example.ui.ui
	 *
	 * @param key		  Search key within the resource bundle file
	 */
	public static String getString(Class instance, String key) {
		// parms is null, so MessageFormat is skipped. The text comes back raw, with '' and {0}
		// left as written.
		return formatMessage(instance, key, null);
	}

	/**
	 * Returns the translated value for a given key from the resource bundle
	 * file. 'key' is the search key within the bundle file and the class
	 * is used to identify this file. If the key is not found, null is
	 * returned and the missing resource is printed on the stdout device.
	 * It calls 'MessageFormat.format' internally.
	 *
	 * @param instance	  ( see getString(Class, String) )
	 * @param key		  ( see getString(Class, String) )
	 * @param arg1		  String formatting value (see java.text.MessageFormat)
	 *
	 */
	public static String getString(Class instance, String key, Object arg1) {
		// For one to six arguments, Java picks these fixed overloads over the varargs form.
		Object[] parms = {arg1};

		return formatMessage(instance, key, parms);
	}

	/**
	 * Returns the translated value for a given key from the resource bundle
	 * file. 'key' is the search key within the bundle file and the class
	 * is used to identify this file. If the key is not found, null is
	 * returned and the missing resource is printed on the stdout device.
	 * It calls 'MessageFormat.format' internally.
	 *
	 * @param instance	  ( see getString(Class, String) )
	 * @param key		  ( see getString(Class, String) )
	 * @param arg1		  String formatting value (see java.text.MessageFormat)
	 * @param arg2		  String formatting value (see java.text.MessageFormat)
	 *
	 */
	public static String getString(Class instance, String key, Object arg1,
								   Object arg2) {
		Object[] parms = {arg1, arg2};

		return formatMessage(instance, key, parms);
	}

	/**
	 * Returns the translated value for a given key from the resource bundle
	 * file. 'key' is the search key within the bundle file and the class
	 * is used to identify this file. If the key is not found, null is
	 * returned and the missing resource is printed on the stdout device.
	 * It calls 'MessageFormat.format' internally.
	 *
	 * @param instance	  ( see getString(Class, String) )
	 * @param key		  ( see getString(Class, String) )
	 * @param arg1		  String formatting value (see java.text.MessageFormat)
	 * @param arg2		  String formatting value (see java.text.MessageFormat)
	 * @param arg3		  String formatting value (see java.text.MessageFormat)
	 *
	 */
	public static String getString(Class instance, String key, Object arg1,
								   Object arg2, Object arg3) {
		Object[] parms = {arg1, arg2, arg3};

		return formatMessage(instance, key, parms);
	}

	/**
	 * Returns the translated value for a given key from the resource bundle
	 * file. 'key' is the search key within the bundle file and the class
	 * is used to identify this file. If the key is not found, null is
	 * returned and the missing resource is printed on the stdout device.
	 * It calls 'MessageFormat.format' internally.
	 *
	 * @param instance	  ( see getString(Class, String) )
	 * @param key		  ( see getString(Class, String) )
	 * @param arg1		  String formatting value (see java.text.MessageFormat)
	 * @param arg2		  String formatting value (see java.text.MessageFormat)
	 * @param arg3		  String formatting value (see java.text.MessageFormat)
	 * @param arg4		  String formatting value (see java.text.MessageFormat)
	 *
	 */
	public static String getString(Class instance, String key, Object arg1,
								   Object arg2, Object arg3, Object arg4) {
		Object[] parms = {arg1, arg2, arg3, arg4};

		return formatMessage(instance, key, parms);
	}

	/**
	 * Returns the translated value for a given key from the resource bundle
	 * file. 'key' is the search key within the bundle file and the class
	 * is used to identify this file. If the key is not found, null is
	 * returned and the missing resource is printed on the stdout device.
	 * It calls 'MessageFormat.format' internally.
	 *
	 * @param instance	  ( see getString(Class, String) )
	 * @param key		  ( see getString(Class, String) )
	 * @param arg1		  String formatting value (see java.text.MessageFormat)
	 * @param arg2		  String formatting value (see java.text.MessageFormat)
	 * @param arg3		  String formatting value (see java.text.MessageFormat)
	 * @param arg4		  String formatting value (see java.text.MessageFormat)
	 * @param arg5		  String formatting value (see java.text.MessageFormat)
	 *
	 */
	public static String getString(Class instance, String key, Object arg1,
								   Object arg2, Object arg3, Object arg4,
								   Object arg5) {
		Object[] parms = {arg1, arg2, arg3, arg4, arg5};

		return formatMessage(instance, key, parms);
	}

	/**
	 * Returns the translated value for a given key from the resource bundle.
	 * 'key' is the search key within the bundle file and the class
	 * is used to identify this file. If the key is not found, null is
	 * returned and the missing resource is printed on the stdout device.
	 * It calls 'MessageFormat.format' internally.
	 *
	 * @param instance	  ( see getString(Class, String) )
	 * @param key		  ( see getString(Class, String) )
	 * @param arg1		  String formatting value (see java.text.MessageFormat)
	 * @param arg2		  String formatting value (see java.text.MessageFormat)
	 * @param arg3		  String formatting value (see java.text.MessageFormat)
	 * @param arg4		  String formatting value (see java.text.MessageFormat)
	 * @param arg5		  String formatting value (see java.text.MessageFormat)
	 * @param arg6		  String formatting value (see java.text.MessageFormat)
	 *
	 */
	public static String getString(Class instance, String key, Object arg1,
								   Object arg2, Object arg3, Object arg4,
								   Object arg5, Object arg6) {
		Object[] parms = {arg1, arg2, arg3, arg4, arg5, arg6};

		return formatMessage(instance, key, parms);
	}

	/**
	 * Retrieves the text string for the specified resource identifier, and formats it with
	 * the passed value arguments. The resource bundle can could be found either by calling
	 * {@link I18N#setResourceFile(String)} or {@link I18N#setOptionalResourceFile(String)},
	 * or be based on the passed instance.
	 * Example: If cls is <code>com.example.I18NTest</code>, the corresponding
	 * resource name is <code>"resources.com.example.example"</code>.
	 */
	public static String getString(Class cls, String key, Object... value) {
		// An explicit empty array still goes through MessageFormat, so quotes are processed; a
		// null array skips formatting.
		return formatMessage(cls, key, value);
	}

	//------------------------------------------------------------------------
	// Private methods
	//------------------------------------------------------------------------

	/**
	 * Formats a MessageFormat string with the passed parms array using the resource
	 * lookup method defined with the key argument.
	 */
	private static String formatMessage(Class instance, String key,
										Object[] parms) {
		// This is checked before the lookup, so no bundle is loaded and no warning is printed.
		if (returnKeyOnly)  {
			return key;
		}

		String message = getValue(instance, key);

		// A null message from a missing key or bundle is returned as null, not formatted.
		if (parms != null && message != null) {
			return MessageFormat.format(message, parms);
		}

		return message;
	}

	/**
	 * The actual lookup method, which looks up the value in the
	 * resource bundle belonging to the passed class.
	 */
	private static String getValue(Class instance, String key) {
		ResourceBundle bundle = getResourceBundle(instance);

		if (bundle != null) {
			try {
				return bundle.getString(key);
			}
			catch (MissingResourceException ex) {
				// A missing key prints a warning on stdout, and the method falls through to return
				// null.
				System.out.println("Warning: resource "
								   + ex.getKey() + " in bundle "
								   + getResourceBundleFileName(instance)
								   + " not found!");
			}
		}

		return null;
	}

	/**
	 * Returns the base name of the resource bundle file. If a resource file
	 * was set with setResourceFile, that one is returned. Otherwise the name
	 * is derived from the package name of the passed class: the prefix, the
	 * package name and the last package segment again.<br>
	 *  <b>Example:</b><br>
	 *  com.example.ui.MyDialog gives resources.com.example.ui.ui
	 * <br>
	 * If the class is null or has no package, the optional resource file is
	 * returned; if none is set either, null is returned.
	 *
	 * @param instance	  Class for which the resource bundle filename has
	 *					 to be returned. Optional resource bundle is used if
	 *					 null.
	 */
	public static String getResourceBundleFileName(Class instance) {
		// A name set with setResourceFile wins over both the class and the optional file.
		String currentFile = resourceFile;

		if (currentFile == null) {
			if (instance != null) {
				String className = instance.getName();
				int pos = className.lastIndexOf('.');
				if (pos != -1) {
					// Example: se.evsatra.util.i18n.I18N gives resources.se.evsatra.util.i18n,
					// then the last segment again, resources.se.evsatra.util.i18n.i18n.
					String packageName =
						prefix + className.substring(0, pos);

					int pos2 = className.lastIndexOf('.', pos - 1);
					if (pos2 != -1) {
						currentFile = packageName + "."
									  + className.substring(pos2 + 1, pos);
					}
					else {
						// With a single package level, pkg.Cls gives resources.pkg.pkg.
						currentFile = packageName + "."
									  + className.substring(0, pos);
					}
				}
				else {
					// A class in the default package falls back to the optional file, or to null.
					if (optionalResourceFile == null) {
						System.err.println("Can not find any resource bundle "
										   + "for the passed instance '"
										   + className
										   + "'\nnor any specified optional "
										   + "resource "
										   + "file");

						return null;
					}

					currentFile = optionalResourceFile;
				}
			}
			else {
				if (optionalResourceFile == null) {
					System.err.println("Can not find any resource bundle for "
									   + "the passed instance (it's null)\nnor"
									   + " any specified optional resource "
									   + "file");

					return null;
				}

				currentFile = optionalResourceFile;
			}
		}

		return currentFile;
	}

	/**
	 * Returns the resource bundle for the passed class (see
	 * getResourceBundleFileName(Class)). Loaded bundles are cached; null is
	 * returned if no bundle could be found.
	 *
	 * @param instance	  Class for which the resource bundle has
	 *					 to be returned. Optional resource bundle is used if
	 *					 null.
	 */
	public static ResourceBundle getResourceBundle(Class instance) {
		ResourceBundle bundle = null;
		String file = getResourceBundleFileName(instance);

		if (file != null) {
			// The cache key is the bundle name only, which is enough because the locale never
			// changes after class load.
			bundle = (ResourceBundle) bundles.get(file);

			if (bundle == null) {
				try {
					// getBundle throws instead of returning null when nothing is found. Failures
					// are not cached, so every later call retries and prints the trace again.
					bundle = ResourceBundle.getBundle(file, locale);
					if (bundle != null) {
						// Two threads may both load the same bundle; the last put replaces the
						// first, which is harmless.
						bundles.put(file, bundle);
					}
				}
				catch (MissingResourceException e) {
					System.err.println(e.getMessage());
					e.printStackTrace();
				}
			}
		}

		return bundle;
	}

	//------------------------------------------------------------------------
	// Main method
	//------------------------------------------------------------------------

	public static void main(String[] args) {
		// This reads key NN from resources.se.evsatra.util.i18n.i18n and formats it with two
		// parameters.
		String message = getString(I18N.class, "NN", "nisse", "torsten");
		System.out.println(message);

		message = getString(I18N.class, "NN", "kalle", "olle");
		System.out.println(message);

		System.out.println(printResourceBundles());
	}
}
