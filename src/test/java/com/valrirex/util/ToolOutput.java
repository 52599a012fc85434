package com.valrirex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** Runs a tool's main in-JVM and returns what it printed to System.out. */
public final class ToolOutput {

  /** A tool's main method. */
  public interface Main {
    void run(String[] args) throws Throwable;
  }

  public static String of(Main main, String... args) throws Throwable {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush, so every println reaches buf before it is read.
    System.setOut(new PrintStream(buf, true));
    try {
      main.run(args);
    } finally {
      // Restored in finally, so a main that throws does not leave System.out redirected for later
      // tests.
      System.setOut(old);
    }
    return buf.toString();
  }

  /** The class path entry a class was loaded from, for starting a child JVM. */
  public static String classPathOf(Class<?> c) throws Exception {
    // Going through toURI decodes escaped characters such as spaces before the path is used.
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }
}
