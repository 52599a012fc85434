package se.evsatra.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PrefsHandlerTest {

    @Test
    void mainPrintsEachKeyAndValue() {
        String out = SystemOut.of(() -> PrefsHandler.main(new String[0]));
        assertEquals("name se.evsatra.util", out.trim());
    }

    @Test
    void missingPrefsGiveNull() {
        assertNull(PrefsHandler.getProperties(se.evsatra.util.i18n.I18N.class));
    }
}
