package se.evsatra.util;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Use this class to read preference/properties information placed
 * in files using the '.prefs' extension. The result is given in
 * a normal {@link java.util.Properties} object, simply
 * call {@link #getProperties} for a class you have
 * in order to read the defined values or entries that can be defined
 * for you.
 * <p>
 * Files are recognized on the following rule:
 * <br><code>
 * /resources/[PackagePath]/[LastPackageName].prefs
 * </code>
 * <br>where /resources/ specifies a common root for all resources
 * on this system, [PackagePath] is the package of the class with dots
 * replaced by slashes and [LastPackageName] is the last part of
 * the package name.
 */
public class PrefsHandler  {

	private static String prefix = "/resources/";
	private static String suffix = ".prefs";

	/**
	* Returns the properties (as taken from the resource file found
	* by this class based on the class passed as argument).
	*
	*@param	cls	the class/argument you want to match the suffix resource to
	*							for instance "the Object for which properties belongs to".
	*@return the read property file, or null if it couldn't be read.
	*/
	public static Properties getProperties(Class cls) {
		String propsPackage = getFilePath(cls);
		Properties props = new Properties();
		if(null != propsPackage) {
			String propsFileName = prefix + propsPackage + suffix;
			// The leading slash makes the path absolute from the classpath root. A missing file
			// gives a null stream, load then throws, and the method returns null, the same as for
			// any other read failure.
			try (InputStream in = cls.getResourceAsStream(propsFileName)) {
				props.load(in);
			} catch (Exception e) {
				System.err.println("Error reading '" + propsFileName + "'!");
				if( null != e.getMessage() ) System.out.println(e);
				return(null);
			}
		}
		else { return(null); }
		return props;
	}

	private static String getFilePath(Class cls) {
		String fileName = null;
		if(null != cls) {
			String className = cls.getName();
			// Example: se.evsatra.util.PrefsHandler gives package se.evsatra.util and last segment
			// util. That becomes /resources/se/evsatra/util/util.prefs.
			int dot1 = className.lastIndexOf('.');
			if(-1 != dot1) {
				String packageName = className.substring(0,dot1);
				int dot2 = className.lastIndexOf('.',dot1-1);
				if(-1 != dot2) {
					fileName = packageName + "." + className.substring(
							dot2+1,dot1); // append last package name
				}
				else {
					// With a single package level, pkg.Cls gives pkg.pkg, and so
					// /resources/pkg/pkg.prefs.
					fileName = packageName + "." + className.substring(
							0,dot1); // single package name, append it again
				}
			}
			else {
				// A class in the default package has no dot, so no file name can be derived.
				System.err.println("Warning: Can not find any " + suffix +
					" for the passed instance '" + className + "'!");
				return(null);
			}
		}
		else {
			System.err.println("Warning: Can not find any " + suffix +
				" for the passed instance! (It's null)");
			return(null);
		}
		// Dots become slashes only after the last segment has been appended, so the repeated
		// segment becomes the file name.
		if(null != fileName) fileName = fileName.replace('.','/');
		return fileName;
	}

	/**
	* Test method to show now properties works and how a prefs file
	* can be loaded and access.
	*
	*@param arg null, no arguments should be passed.
	*/
	public static void main (String[] arg)	{
		
		Properties props = getProperties(PrefsHandler.class);
			
		if(null!=props) {
			for(Enumeration e = props.keys();e.hasMoreElements();) {
				Object key = e.nextElement();
				Object value = props.get(key);	// Value can be null
				if(key!=null && value!=null) {
					System.out.println(key+" "+value);
				}
			}
		}
	}

//class PrefsHandler

}
