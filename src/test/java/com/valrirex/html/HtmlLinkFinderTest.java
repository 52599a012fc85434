/*
 * Tests the link finder tool and the HTML tokenizer and tag parser it rests on. They all read one
 * small page that holds a commented-out link, a quoted '>' inside an attribute, an unquoted
 * upper-case tag, and a link around an image.
 */
package com.valrirex.html;

import static org.junit.jupiter.api.Assertions.*;

import com.valrirex.util.ToolOutput;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlLinkFinderTest {

    static final String PAGE = "<html><body>\n"
        + "<!-- <a href=\"hidden.html\">Sub page</a> -->\n"
        + "<a href=\"sub/page.html\" title=\"a > b\">Sub page</a>\n"
        + "<A HREF=other.html>Other</A>\n"
        + "<a href=\"pic.html\"><img src=\"pics/logo.png\"></a>\n"
        + "</body></html>\n";

    @Test
    void mainPrintsTheLinksWhoseTextOrImageHoldsTheFilter(@TempDir Path dir) throws Throwable {
        Path file = dir.resolve("index.html");
        Files.writeString(file, PAGE);
        // With filter "page" only sub/page.html matches, through its link text; hidden.html sits
        // in a comment; with "image" the filter is matched against the image inside a link, here
        // pics/logo.png; removing '\r' makes the check independent of line separators.
        assertEquals("Searching filter:page image:false\nFound:sub/page.html\n",
            ToolOutput.of(HtmlLinkFinder::main, file.toString(), "page").replace("\r", ""));
        assertEquals("Searching filter:logo image:true\nFound:pic.html\n",
            ToolOutput.of(HtmlLinkFinder::main, file.toString(), "logo", "image").replace("\r", ""));
    }

    @Test
    void tokensSkipCommentsKeepQuotedBracketsAndCountLines() throws Exception {
        HTMLStreamTokenizer tok = new HTMLStreamTokenizer(new StringReader(PAGE));
        StringBuilder seen = new StringBuilder();
        int ttype, otherLine = 0;
        // Tag tokens carry the text between the brackets, text is split into words, and the
        // comment and whitespace give no tokens.
        while ((ttype = tok.nextToken()) != HTMLStreamTokenizer.TT_EOF) {
            seen.append(ttype == HTMLStreamTokenizer.TT_TAG ? "<" + tok.getStringValue() + ">" : tok.getStringValue())
                .append('|');
            if (tok.getStringValue().toString().equals("Other")) {
                otherLine = tok.getLineNumber();
            }
        }
        assertEquals("<html>|<body>|<a href=\"sub/page.html\" title=\"a > b\">|Sub|page|</a>|"
            + "<A HREF=other.html>|Other|</A>|<a href=\"pic.html\">|<img src=\"pics/logo.png\">|</a>|</body>|</html>|",
            seen.toString());
        // Lines count from 1, and "Other" sits on the fourth line of PAGE.
        assertEquals(4, otherLine);

        // Parsing takes tag text without brackets and matches parameter names in any case,
        // allowing spaces around '=', quotes around values, and a parameter with no value, read as
        // "".
        HTMLTag tag = HTMLTag.parseTag(new StringBuffer("A HREF=other.html  Title = 'x y' nowrap/"));
        assertEquals(HTMLTag.T_A, tag.getTagType());
        assertFalse(tag.isEndTag());
        assertEquals("other.html", tag.getParam("href"));
        assertEquals("x y", tag.getParam("title"));
        assertEquals("", tag.getParam("NOWRAP"));
        assertNull(tag.getParam("src"));
        assertTrue(HTMLTag.parseTag(new StringBuffer("/script")).isEndTag());
        // A lone "/" and an unclosed quote are both refused with HTMLParseException.
        assertThrows(HTMLParseException.class, () -> HTMLTag.parseTag(new StringBuffer("/")));
        assertThrows(HTMLParseException.class, () -> HTMLTag.parseTag(new StringBuffer("a href=\"x")));
    }
}
