/*
 * Class loader that searches its own ordered list of directories and archives for classes and
 * resources, and a separate directory list for native libraries. Path strings are split on the
 * platform separator, and only existing entries are kept. After each directory, the constructors
 * insert every zip-readable file found directly inside it, in name order. findClass and
 * findResource stop at the first entry that yields bytes or a URL, and an I/O failure on one entry
 * only moves the search to the next.
 */
package com.valrirex.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibClassLoader extends ClassLoader {

    /**
     * Base that absolute file paths are resolved against for resource URLs. A failure creating it
     * is swallowed and leaves it null.
     */
    private static URL FILE_ROOT = null;

    static {
        try {
            FILE_ROOT = new URL("file:/");
        } catch (Exception ignored) {
        }
    }

    /**
     * Search order matters: an earlier entry shadows the same class or resource in later ones.
     */
    private List classPath = null;
    private List libraryPath = null;

    public LibClassLoader(String classpathStr) {
        super();
        this.classPath = separateFiles(classpathStr);
        addImplicitArchives(this.classPath);
        // No library directories are given, so findLibrary always returns null for this instance.
        this.libraryPath = Collections.EMPTY_LIST;
    }

    public LibClassLoader(String classpathStr, String libraryPathStr) {
        super();
        this.classPath = separateFiles(classpathStr);
        addImplicitArchives(this.classPath);
        this.libraryPath = separateFiles(libraryPathStr);
    }

    /**
     * Reads the class file from a directory tree or an archive, depending on the entry type, and
     * defines the class from the first entry that has it.
     */
    protected Class findClass(String name) throws ClassNotFoundException {
        byte[] data = null;
        File file;

        for (Iterator i = this.classPath.iterator(); i.hasNext();) {
            data = null;
            file = (File) i.next();

            try {
                if (file.isDirectory()) {
                    data = loadClassFromDirectory(file, name);
                } else {
                    data = loadClassFromZipFile(file, name);
                }
            } catch (IOException ioe) {
                data = null;
            }

            if (data != null) {
                return defineClass(name, data, 0, data.length);
            }

        }
        throw new ClassNotFoundException(name);
    }

    /**
     * Matches the name exactly as a file in each library directory, first hit wins. Returning null
     * lets the runtime fall back to its default library search.
     */
    protected String findLibrary(String name) {
        File lib;
        for (Iterator i = this.libraryPath.iterator(); i.hasNext();) {
            File dir = (File) i.next();
            lib = new File(dir, name);
            if (lib.exists()) {
                return lib.getAbsolutePath();
            }
        }
        return null;
    }

    protected URL findResource(String name) {
        URL url;
        File resFile;
        ZipEntry entry;

        for (Iterator i = this.classPath.iterator(); i.hasNext();) {
            url = null;
            File file = (File) i.next();

            try {
                if (file.isDirectory()) {
                    // Resource names use '/', which is converted here for the local file system.
                    String fileName = name.replace('/', File.separatorChar);
                    resFile = new File(file, fileName);
                    if (resFile.exists()) {
                        try {
                            url = new URL(FILE_ROOT, resFile.getAbsolutePath());
                        } catch (MalformedURLException badurl) {
                        }
                    }
                } else {
                    ZipFile zipfile = new ZipFile(file);
                    try {
                        entry = zipfile.getEntry(name);
                        if (entry != null) {
                            try {
                                url = new URL(FILE_ROOT, file.getAbsolutePath());
                                // Yields "jar:" plus the archive's file URL, "!/" and the name.
                                // The archive is closed below and is reopened only if the URL is
                                // read.
                                url = new URL("jar:" + url + "!/" + name);
                            } catch (MalformedURLException badurl) {
                            }
                        }
                    } finally {
                        try {
                            zipfile.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (IOException ioe) {
                url = null;
            }

            if (url != null) {
                return url;
            }

        }
        return null;
    }

    /**
     * StringTokenizer skips empty segments, so on a ':' platform "a::b" gives at most two entries.
     * Entries that do not exist are dropped silently.
     */
    private static List separateFiles(String pathStr) {
        List path = new LinkedList();
        File file;
        StringTokenizer tok = new StringTokenizer(
                pathStr, File.pathSeparator);

        while (tok.hasMoreTokens()) {
            file = new File(tok.nextToken());
            if (file.exists()) {
                path.add(file);
            }
        }
        return path;
    }

    private static void addImplicitArchives(List path) {
        File pathElement, file;
        List dirList;

        // ListIterator.add inserts before the cursor, so the added archives sit right after their
        // directory in sorted order and are not visited by this loop.
        for (ListIterator i = path.listIterator(); i.hasNext();) {
            pathElement = (File) i.next();

            if (pathElement.exists() && pathElement.isDirectory()) {

                dirList = getSortedDirList(pathElement);
                for (Iterator j = dirList.iterator(); j.hasNext();) {
                    file = (File) j.next();
                    if (file.isFile() && isZipFile(file)) {
                        i.add(file);
                    }
                }

            }

        }
    }

    private static byte[] loadClassFromDirectory(File dir, String name)
            throws IOException {

        byte[] data;
        InputStream in;
        String classFileName = name.replace('.', File.separatorChar) + ".class";

        // Drops leading characters that cannot start an identifier. For example, on a '/' platform
        // ".a.B" becomes "/a/B.class", the loop stops at 'a' with start 2, and substring(1) leaves
        // "a/B.class".
        if (!Character.isJavaIdentifierStart(classFileName.charAt(0))) {
            int start = 1;
            while (!Character.isJavaIdentifierStart(classFileName.charAt(start++))) {
                // skip leading characters that cannot start an identifier
            }
            classFileName = classFileName.substring(start - 1);
        }

        File classFile = new File(dir, classFileName);
        if (classFile.exists()) {
            in = new FileInputStream(classFile);
            try {
                data = loadBytesFromStream(in, (int) classFile.length());
            } finally {
                in.close();
            }
        } else {
            data = null;
        }

        return data;
    }

    private static byte[] loadClassFromZipFile(File file, String name)
            throws IOException {

        byte[] data;
        // Archive entry names use '/' whatever the platform separator is.
        String classFileName = name.replace('.', '/') + ".class";

        ZipFile zipfile = new ZipFile(file);
        try {
            ZipEntry entry = zipfile.getEntry(classFileName);
            if (entry != null) {
                // The bytes are read fully before the finally block closes the archive, which also
                // ends this entry stream.
                data = loadBytesFromStream(zipfile.getInputStream(entry),
                        (int) entry.getSize());
            } else {
                data = null;
            }
        } finally {
            zipfile.close();
        }
        return data;
    }

    private static List getSortedDirList(File dir) {
        File[] fileArr = dir.listFiles();
        List files = new LinkedList();

        for (int i = 0; i < fileArr.length; i++) {
            files.add(fileArr[i]);
        }
        Collections.sort(files);

        return files;
    }

    /**
     * A file counts as an archive when it can be opened as a zip, and it is closed again right
     * away.
     */
    private static boolean isZipFile(File file) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(file);
        } catch (IOException ioe) {
            return false;
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }

    private static byte[] loadBytesFromStream(InputStream in, int length)
            throws IOException {

        byte[] buf = new byte[length];
        int nRead;

        // Each read fills from offset count for the bytes still wanted. For example, length 10
        // with a first read of 6 leaves count 6 and length 4. If the stream ends early, the rest
        // of the buffer stays zero.
        for (int count = 0; length > 0
                && (nRead = in.read(buf, count, length)) != -1; count += nRead, length -= nRead) {
            // read until the buffer is full or the stream ends
        }

        return buf;
    }

}
