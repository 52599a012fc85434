/*
 * Runs PrefsHandler.main with its output captured and expects a single key and value line, then
 * checks that asking for the prefs of a class that has none yields null.
 */
package se.evsatra.util;

import static org.junit.jupiter.api.Assertions.*;

import com.valrirex.util.ToolOutput;

import org.junit.jupiter.api.Test;

class PrefsHandlerTest {

    @Test
    void mainPrintsEachKeyAndValue() throws Throwable {
        String out = ToolOutput.of(PrefsHandler::main);
        assertEquals("name se.evsatra.util", out.trim());
    }

    @Test
    void missingPrefsGiveNull() {
        assertNull(PrefsHandler.getProperties(se.evsatra.util.i18n.I18N.class));
    }
}
