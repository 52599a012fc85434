package se.evsatra.util.i18n;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

  /**
   * <p>
   * Class for supporting text management with the purpose to localize strings.
   */
  public class I18N {

     private static Locale locale = Locale.getDefault();
     private static Hashtable bundles = new Hashtable();
     private static String resourceFile;
     private static String optionalResourceFile;
     private static String prefix = "resources.";
     private static boolean returnKeyOnly = false;

     static {
        try {

           // let client overwrite and set locale
           String localeStr = System.getProperty("locale");

           String country = null,  lang = new String(),  variant = new String();

           if ((localeStr != null) && (localeStr.length() > 0)) {
              int countryEnd = localeStr.indexOf(",");
              if (countryEnd != -1) {
                 country = new String(localeStr.substring(0, countryEnd));
                 int langEnd = localeStr.indexOf(",", countryEnd + 1);
                 if (langEnd != -1) {
                    if ((countryEnd + 1) < langEnd) {
                       lang = new String(localeStr.substring(countryEnd + 1, langEnd));
                       if ((langEnd + 1) < localeStr.length()) {
                          variant = new String(localeStr.substring(langEnd + 1, localeStr.length()));
                       }
                    }
                 } else {
                    if ((countryEnd + 1) < localeStr.length()) {
                       lang = new String(localeStr.substring(countryEnd + 1, localeStr.length()));
                    }
                 }
              }
              if (country != null) {
                 locale = new Locale(country, lang, variant);
              }
           }
        } catch (Exception ex) {
        }
     }           // static constructor

     /**
      * Returns the current Locale.
      */
     public static Locale getLocale() {

        return locale;
     }           // getLocale

     /**
      * Sets the root (prefix) of the resource bundle names.
      */
     public static void setResourceFilesRoot(String root) {

        prefix = root;
     }           // setResourceFilesRoot

     /**
      * Sets the resource file name to use.
      */
     public static void setResourceFile(String file) {

        resourceFile = file;
     }           // setResorceFile

     /**
      * Sets an optional resource file name to use in case no resource is found from 
      * the instance passed to {@link I18N#getString(Class, String)}.
      */
     public static void setOptionalResourceFile(String file) {

        optionalResourceFile = file;
     }           // setOptionalResourceFile

     /**
      * Sets that only the keys should be returned for all localized objects.
      */
     public static void setReturnKeyOnly(boolean bool) {

        returnKeyOnly = bool;
     }           // setReturnKeyOnly

     public static String printResourceBundles() {

        StringBuffer buf = new StringBuffer();

        Enumeration e = bundles.keys();
        while (e.hasMoreElements()) {
           String resName = (String) e.nextElement();
           buf.append(resName).append(":\n");
           ResourceBundle bundle = (ResourceBundle) bundles.get(resName);
           Enumeration e1 = bundle.getKeys();
           while (e1.hasMoreElements()) {
              String value = (String) e1.nextElement();
              buf.append("   " + value + "\n");
              buf.append("      \"" + bundle.getString(value) + "\"\n");
           }
        }
        return buf.toString();
     }           // printResourceBundles

     /**
      * Retrieves the text string for the specified resource identifier.
      * The resource bundle can could be found either by calling 
      * {@link I18N#setResourceFile(String)} or {@link I18N#setOptionalResourceFile(String)},
      * or be based on the passed instance. 
      * Example: If cls is <code>com.example.I18NTest</code>, the corresponding
      * resource name is <code>"resources.com.example.example"</code>.
      */
     public static String getString(Class cls, String key) {

        return formatMessage(cls, key, null);
     }           // getString

     /**
      * Retrieves the text string for the specified resource identifier, and formats it with
      * the passed value arguments. The resource bundle can could be found either by calling 
      * {@link I18N#setResourceFile(String)} or {@link I18N#setOptionalResourceFile(String)},
      * or be based on the passed instance. 
      * Example: If cls is <code>com.example.I18NTest</code>, the corresponding
      * resource name is <code>"resources.com.example.example"</code>.
      */
     public static String getString(Class cls, String key, Object... value) {

        return formatMessage(cls, key, value);
     }           // getString

     /**
      * Formats a MessageFormat string with the passed parms array using the resource
      * lookup method defined with the key argument.
      */
     private static String formatMessage(Class cls, String key, Object[] parms) {

        if (returnKeyOnly) {
           return key;
        }
        String str = getValue(cls, key);
        if (parms != null) {
           return MessageFormat.format(str, parms);
        } else {
           return str;
        }
     }           // formatMessage

     /**
      * The actual lookup method, which looks up the value in the
      * resource bundle belonging to the passed class.
      */
     private static String getValue(Class cls, String key) {

        ResourceBundle bundle = getResourceBundle(cls);
        if (bundle != null) {
           try {
              return bundle.getString(key);
           } catch (MissingResourceException ex) {
              System.out.println("Warning: resource " + ex.getKey()
                                         + " in bundle " + getResourceBundleFileName(cls) + " not found!");
           }
        }
        return null;
     }           // getValue

     public static String getResourceBundleFileName(Class cls) {

        String currentFile = resourceFile;

        if (currentFile == null) {
           if (cls != null) {
              String className = cls.getName();
              int dot1 = className.lastIndexOf('.');
              if (dot1 != -1) {
                 String packageName = prefix + className.substring(0, dot1);
                 int dot2 = className.lastIndexOf('.', dot1 - 1);
                 if (dot2 != -1) {
                    currentFile = packageName + "."
                                          + className.substring(dot2 + 1, dot1);
                 } else {
                    currentFile = packageName + "."
                                          + className.substring(0, dot1);
                 }
              } else {
                 if (optionalResourceFile == null) {
                    System.err.println(
                       "Can not find any resource bundle for the passed instance '"
                               + className + "'\nnor any specified optional resource "
                               + "file");
                    return null;
                 }
                 currentFile = optionalResourceFile;
              }
           } else {
              if (optionalResourceFile == null) {
                 System.err.println(
                    "Can not find any resource bundle for the passed instance (it's null)\n"
                            + "nor any specified optional resource file");
                 return null;
              }
              currentFile = optionalResourceFile;
           }
        }
        return currentFile;
     }           // getResourceBundleFileName

     public static ResourceBundle getResourceBundle(Class cls) {

        ResourceBundle bundle = null;
        String file = getResourceBundleFileName(cls);
        if (file != null) {
           bundle = (ResourceBundle) bundles.get(file);
           if (bundle == null) {
              try {
                 bundle = ResourceBundle.getBundle(file, locale);
                 if (bundle != null) {
                    bundles.put(file, bundle);
                 }
              } catch (MissingResourceException e) {
                 System.err.println(e.getMessage());
                 e.printStackTrace();
              }
           }
        }
        return bundle;
     }           // getResourceBundle

     public static void main(String[] rr) {

        String str = I18N.getString(I18N.class, "NN", "nisse", "torsten");
        System.out.println(str);
        str = I18N.getString(I18N.class, "NN", "kalle", "olle");
        System.out.println(str);
        System.out.println(printResourceBundles());
     }
  }
