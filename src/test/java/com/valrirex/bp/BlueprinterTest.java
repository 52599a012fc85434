/*
 * Tests Blueprinter, which reads a Java serialization stream and builds a tree of blueprint
 * objects for classes, fields and arrays that it can print as indented text. Each test serializes
 * Lamp objects with a standard ObjectOutputStream, then hands them to Blueprinter in one of three
 * ways: in a file for main, as a live object for textDump, or as bytes for the constructor. The
 * tests then check the printed lines, the class and field blueprints, and the exceptions raised
 * for corrupt or cut streams.
 */
package com.valrirex.bp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import com.valrirex.util.ToolOutput;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlueprinterTest {

  /**
   * The fields cover a primitive, two strings, a link to another Lamp, a cycle through self, a
   * primitive array and a string array holding a null; serialization lists primitives first, then
   * object fields by name, which is why the output reads watts, label, name, other, self, sizes,
   * tags.
   */
  static class Lamp implements Serializable {
    int watts = 60;
    String name = "desk";
    /**
     * Both literals are the same interned String, so whichever field is written second (name,
     * after label) becomes a back reference printed as "-> desk".
     */
    String label = "desk";
    Lamp other;
    Lamp self;
    int[] sizes = { 1, 2, 3 };
    String[] tags = { "a", null };
  }

  private static final String L = "com.valrirex.bp.BlueprinterTest$Lamp";

  /**
   * All objects go through one ObjectOutputStream, so an object written again is stored as a back
   * reference rather than a second copy.
   */
  private static byte[] serialize(Object... objs) throws Exception {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(buf);
    for (Object o : objs) {
      out.writeObject(o);
    }
    out.close();
    return buf.toByteArray();
  }

  private static String lines(String... lines) {
    // Ends with a separator too, so the expected text matches output printed line by line on any
    // platform.
    return String.join(System.lineSeparator(), lines) + System.lineSeparator();
  }

  @Test
  void mainPrintsTreeOfEveryObjectInFile(@TempDir Path dir) throws Throwable {
    Lamp lamp = new Lamp();
    Path file = dir.resolve("lamps.ser");
    try (FileOutputStream f = new FileOutputStream(file.toFile())) {
      f.write(serialize(lamp, "hello", lamp));
    }
    String out = ToolOutput.of(Blueprinter::main, file.toString());
    // The object line is followed by a nested line of its class, and the fields are listed under
    // that.
    assertTrue(out.startsWith(lines("Stream content:", "ObjectStream", "  " + L, "    " + L,
        "      int watts 60", "      String label desk", "      String name -> desk")), out);
    // The second write of lamp appears only as "-> " and the class name, since the stream holds it
    // as a back reference.
    assertTrue(out.endsWith(lines("  hello", "  -> " + L)), out);
  }

  @Test
  void textDumpPrintsOneObjectAndLeavesStreamOpen() throws Exception {
    Lamp lamp = new Lamp();
    lamp.other = new Lamp();
    lamp.other.tags = null;
    lamp.self = lamp;
    boolean[] closed = { false };
    // Records a close call, so the test can check that textDump leaves the given stream open.
    ByteArrayOutputStream out = new ByteArrayOutputStream() {
      public void close() {
        closed[0] = true;
      }
    };
    Blueprinter.textDump(lamp, out);
    assertFalse(closed[0]);
    // Null fields print "null" on their own line, lamp.self is a back reference, the inner Lamp's
    // label is already a back reference, and int[] prints only "int[3]" while String[] lists its
    // elements.
    assertEquals(lines(L, "  " + L,
        "    int watts 60",
        "    String label desk",
        "    String name -> desk",
        "    " + L + " other",
        "      " + L,
        "        " + L,
        "          int watts 60",
        "          String label -> desk",
        "          String name -> desk",
        "          " + L + " other null",
        "          " + L + " self null",
        "          int[] sizes",
        "            int[3]",
        "          String[] tags null",
        "    " + L + " self",
        "      -> " + L,
        "    int[] sizes",
        "      int[3]",
        "    String[] tags",
        "      String[2]",
        "        a",
        "        null"), out.toString());
  }

  @Test
  void fieldsKeepTheirOwnTypeAndValues() throws Exception {
    Blueprinter bp = new Blueprinter(new ByteArrayInputStream(serialize(new Lamp())));
    LayeredObjectBP obj = (LayeredObjectBP) bp.analyzeNextObject();
    ClassBP cls = obj.getClassBP();
    assertEquals(L, cls.getPrettyName());
    // Field 0 is watts, so its type code is 'I' and it has no type string; field 1 is label, whose
    // type string is the JVM descriptor of String.
    assertEquals('I', cls.getField(0).getTypeCode());
    assertNull(cls.getField(0).getTypeString());
    assertEquals("Ljava/lang/String;", cls.getField(1).getTypeString());
    // Child 5 of the first layer is sizes, counting watts, label, name, other, self from 0.
    FieldBP sizes = (FieldBP) obj.getLayer(0).getChildAt(5);
    ArrayBP arr = (ArrayBP) sizes.getValue();
    assertTrue(Arrays.equals(new int[] { 1, 2, 3 }, (int[]) arr.getValue()));
    assertEquals(sizes, arr.getParent());
  }

  @Test
  void classNamesArePrettyWhateverTheirFirstLetter() {
    // "Lamp" starts with L, the descriptor code for objects, yet stays as it is; only names
    // starting with '[' are turned from descriptors into Java array notation.
    assertEquals("Lamp", new ClassBP("Lamp", 1L).getPrettyName());
    assertEquals("Lamp[]", new ClassBP("[LLamp;", 1L).getPrettyName());
    assertEquals("int[][]", new ClassBP("[[I", 1L).getPrettyName());
  }

  @Test
  void corruptStreamsAreRefused() throws Exception {
    // Bytes lacking the stream header are refused already by the constructor, before anything is
    // analyzed.
    assertThrows(StreamCorruptedException.class,
        () -> new Blueprinter(new ByteArrayInputStream("not a stream".getBytes())));
    byte[] good = serialize(new Lamp());
    byte[] bad = good.clone();
    // Index 4 is the first byte after the 2-byte magic and 2-byte version, the type code of the
    // first object; 0x01 is no valid code, and the message reports pos=5, one past that index.
    bad[4] = 0x01;
    StreamCorruptedException e = assertThrows(StreamCorruptedException.class,
        () -> new Blueprinter(new ByteArrayInputStream(bad)).analyzeStream());
    assertEquals("invalid: code=1 [pos=5]", e.getMessage());
    // A stream cut in half ends with EOFException, not StreamCorruptedException.
    byte[] cut = Arrays.copyOf(good, good.length / 2);
    assertThrows(EOFException.class,
        () -> new Blueprinter(new ByteArrayInputStream(cut)).analyzeStream());
    byte[] bytes = serialize(new byte[] { 1, 2, 3, 4 });
    // Dropping 2 bytes ends the stream inside the array's 4 elements.
    assertThrows(EOFException.class, () -> new Blueprinter(
        new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 2))).analyzeStream());
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
      // Raw bytes written with write go into block data, not objects; cutting at 20 bytes ends the
      // stream inside that block, and the preemptive timeout fails the test instead of letting it
      // hang if reading never ends.
      out.write(new byte[40]);
    }
    byte[] block = Arrays.copyOf(buf.toByteArray(), 20);
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(EOFException.class,
        () -> new Blueprinter(new ByteArrayInputStream(block)).analyzeStream()));
  }
}
