/*
 * Exercises three lang utilities. TypeUtil turns JVM type descriptors into source-style names,
 * both directly and through its command-line main. ChainedException joins messages along a cause
 * chain. LibClassLoader defines classes from a plain directory tree or from a jar lying in the
 * directory it is given. The class-loader test copies compiled classes of this package from the
 * test class path into a temporary directory, so the loader under test defines them itself.
 */
package com.valrirex.lang;

import static org.junit.jupiter.api.Assertions.*;

import com.valrirex.util.ToolOutput;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LangTest {

    @Test
    void typeUtilPrintsPrettyArrayType() throws Throwable {
        // main prints the input, an arrow and the pretty form on one line; "[[I" has two array
        // dimensions of int, so two bracket pairs follow int.
        assertEquals("[[I => int[][]\n", ToolOutput.of(TypeUtil::main, "[[I"));
        // The object descriptor comes back as the simple name String with one bracket pair,
        // without the java/lang prefix.
        assertEquals("String[]", TypeUtil.prettyForTypeString("[Ljava/lang/String;"));
        assertEquals("Z => boolean\n", ToolOutput.of(TypeUtil::main, "Z"));
    }

    @Test
    void chainedMessageListsInnermostFirst() {
        ChainedException e = new ChainedException("outer",
                new ChainedRuntimeException("middle", new IllegalStateException("inner")));
        // Messages are joined with ": " starting from the deepest cause, the reverse of the order
        // of construction.
        assertEquals("inner: middle: outer", e.getChainedMessage());
        assertTrue(e instanceof ChainedThrowable);
    }

    @Test
    void libClassLoaderFindsClassesInDirectoryAndImplicitJar(@TempDir Path dir) throws Exception {
        String name = "com/valrirex/lang/TypeUtil.class";
        // The bytes come from the test class path, so the copy is the same class the parent loader
        // already has.
        byte[] bytes = getClass().getClassLoader().getResourceAsStream(name).readAllBytes();
        Path classes = dir.resolve("classes");
        Files.createDirectories(classes.resolve("com/valrirex/lang"));
        Files.write(classes.resolve(name), bytes);
        Path libDir = dir.resolve("lib");
        Files.createDirectories(libDir);
        // The jar holds only ArgCheck, so finding it shows the loader opened a.jar although only
        // the lib directory was passed.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(libDir.resolve("a.jar").toFile()))) {
            zip.putNextEntry(new ZipEntry("com/valrirex/lang/ArgCheck.class"));
            zip.write(getClass().getClassLoader().getResourceAsStream("com/valrirex/lang/ArgCheck.class").readAllBytes());
        }
        LibClassLoader fromDir = new LibClassLoader(classes.toString());
        Class c = fromDir.findClass("com.valrirex.lang.TypeUtil");
        // findClass is called directly, bypassing parent delegation, so the class must be defined
        // by this loader and not the application loader.
        assertSame(fromDir, c.getClassLoader());
        assertNotNull(fromDir.findResource(name));
        LibClassLoader fromJar = new LibClassLoader(libDir.toString());
        assertSame(fromJar, fromJar.findClass("com.valrirex.lang.ArgCheck").getClassLoader());
        // A name found in neither place must raise ClassNotFoundException rather than return null.
        assertThrows(ClassNotFoundException.class, () -> fromJar.findClass("com.valrirex.lang.Nope"));
    }
}
