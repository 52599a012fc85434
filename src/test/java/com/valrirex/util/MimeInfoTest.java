/*
 * Tests MimeInfo, which names a MIME type from a file's leading bytes and, for files, from the
 * name's extension. Files are written to a JUnit temporary directory. main prints the type and
 * extension of a path, or with "internaltest" runs a self check whose opening output is compared.
 * On a File, content decides unless it is unknown, and a mode flag can select either source alone.
 */
package com.valrirex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MimeInfoTest {

    @TempDir
    Path dir;

    private String file(String name, byte[] content) throws Exception {
        return Files.write(dir.resolve(name), content).toString();
    }

    @Test
    void mainPrintsTypeAndExtensionOfRealFiles() throws Throwable {
        // ISO-8859-1 maps each char to one byte, so the header bytes are written exactly.
        String pdf = file("doc", "%PDF-1.4\n%\u00e2\u00e3\n1 0 obj\n".getBytes("ISO-8859-1"));
        // "img" has no extension, so its type and extension must come from content.
        String png = file("img", new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0});
        String txt = file("note.txt", "hello there, world\n".getBytes());
        assertEquals("MIME Type = application/pdf\nFile ext. = pdf\n", ToolOutput.of(MimeInfo::main, pdf));
        assertEquals("MIME Type = image/png\nFile ext. = png\n", ToolOutput.of(MimeInfo::main, png));
        assertEquals("MIME Type = text/plain\nFile ext. = txt\n", ToolOutput.of(MimeInfo::main, txt));
        // Only the start of the self check's output is compared; it reports 136 extensions in
        // total.
        assertTrue(ToolOutput.of(MimeInfo::main, "internaltest")
                .startsWith("Searching for duplicate extensions (total:136)...\nrtf application/rtf"));
    }

    @Test
    void contentSignatures() throws Exception {
        // Each array holds only the first few bytes of a file, and content detection alone must
        // name the type.
        assertEquals("application/java", MimeInfo.getMimeType(new byte[] {(byte) 0xca, (byte) 0xfe, (byte) 0xba, (byte) 0xbe, 0, 0, 0, 61}));
        assertEquals("application/x-java-serialized-object", MimeInfo.getMimeType(new byte[] {(byte) 0xac, (byte) 0xed, 0, 5, 0x73}));
        assertEquals("image/jpeg", MimeInfo.getMimeType(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0}));
        assertEquals("image/gif", MimeInfo.getMimeType("GIF89a".getBytes()));
        assertEquals("application/msword", MimeInfo.getMimeType(new byte[] {(byte) 0xd0, (byte) 0xcf, 0x11, (byte) 0xe0, (byte) 0xa1, (byte) 0xb1, 0x1a, (byte) 0xe1}));
        assertEquals("application/rtf", MimeInfo.getMimeType("{\\rtf1 x}".getBytes()));
        assertEquals("video/mpeg", MimeInfo.getMimeType(new byte[] {0, 0, 1, (byte) 0xb3, 0x14}));
        assertEquals("audio/x-wav", MimeInfo.getMimeType("RIFF\0\0\0\0WAVEfmt ".getBytes()));
        assertEquals("text/html", MimeInfo.getMimeType("<html> <body> hi".getBytes()));
        // Words with no markup give text/plain. Bytes such as 0x80 with no known signature give
        // MIME_BINARY_UNKNOWN, and so does an empty array.
        assertEquals("text/plain", MimeInfo.getMimeType("plain words only".getBytes()));
        assertEquals(MimeInfo.MIME_BINARY_UNKNOWN, MimeInfo.getMimeType(new byte[] {1, (byte) 0x80, (byte) 0x81}));
        assertEquals(MimeInfo.MIME_BINARY_UNKNOWN, MimeInfo.getMimeType(new byte[0]));
    }

    @Test
    void extensionIsFallbackOnlyWhenContentIsUnknown() throws Exception {
        File html = new File(file("page.html", "just words\n".getBytes()));
        File zip = new File(file("a.zip", new byte[] {1, (byte) 0x80, (byte) 0x81}));
        File fakePdf = new File(file("fake.pdf", "GIF89a".getBytes()));
        // With words-only content, page.html gives text/html, and a.zip with unknown content gives
        // application/zip from its name. fake.pdf holds GIF bytes and stays image/gif.
        assertEquals("text/html", MimeInfo.getMimeType(html));
        assertEquals("application/zip", MimeInfo.getMimeType(zip));
        assertEquals("image/gif", MimeInfo.getMimeType(fakePdf));
        // MIME_CHECK_EXTENSION goes by name alone. MIME_CHECK_CONTENT goes by content alone, so
        // unknown zip bytes stay MIME_BINARY_UNKNOWN.
        assertEquals("application/pdf", MimeInfo.getMimeType(fakePdf, MimeInfo.MIME_CHECK_EXTENSION));
        assertEquals(MimeInfo.MIME_BINARY_UNKNOWN, MimeInfo.getMimeType(zip, MimeInfo.MIME_CHECK_CONTENT));
        // A path with no extension gives null.
        assertNull(MimeInfo.getFileExtension("no/such"));
    }
}
