/*
 * Tests I18N's message lookup and its locale parsing. getString returns the raw pattern when given
 * no arguments, fills {0} and {1} when arguments are given, and returns null for a missing key
 * either way. The locale comes from the locale system property, written as country, language and
 * an optional variant.
 */
package se.evsatra.util.i18n;

import static org.junit.jupiter.api.Assertions.*;

import com.valrirex.util.ToolOutput;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class I18NTest {

    @Test
    void mainPrintsTwoMessagesAndTheBundle() throws Throwable {
        String out = ToolOutput.of(I18N::main);
        assertEquals("nisse and torsten\nkalle and olle\n"
                + "resources.se.evsatra.util.i18n.i18n:\n   NN\n      \"{0} and {1}\"",
                out.trim());
    }

    @Test
    void messageArgumentsAndMissingKey() {
        assertEquals("{0} and {1}", I18N.getString(I18N.class, "NN"));
        assertEquals("1 and x", I18N.getString(I18N.class, "NN", 1, "x"));
        assertNull(I18N.getString(I18N.class, "missing"));
        assertNull(I18N.getString(I18N.class, "missing", "a", "b"));
    }

    // I18N reads -Dlocale once, when its class is loaded: load it afresh for each value.
    private static Locale localeFor(String property) throws Exception {
        String old = System.getProperty("locale");
        System.setProperty("locale", property);
        URL classes = I18N.class.getProtectionDomain().getCodeSource().getLocation();
        // The null parent makes the loader find I18N at the given location itself, instead of
        // handing back the class already loaded, which would still hold the first locale.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null)) {
            return (Locale) loader.loadClass(I18N.class.getName()).getMethod("getLocale").invoke(null);
        } finally {
            // Puts the property back as it was, so other tests see the value they started with.
            if (old == null) System.clearProperty("locale"); else System.setProperty("locale", old);
        }
    }

    @Test
    void localeIsCountryLanguageVariant() throws Exception {
        assertEquals(new Locale("sv", "SE"), localeFor("SE,sv"));
        assertEquals(new Locale("sv", "SE", "X"), localeFor("SE,sv,X"));
    }
}
