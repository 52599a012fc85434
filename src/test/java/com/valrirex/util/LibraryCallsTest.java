/*
 * Exercises several small utility classes: StringBinaryUtil escaping, GUID parsing and formatting,
 * StringConverter, Log configured from the class path, and the waiting dequeue of Queue and
 * TimedQueue. Log reads log.properties from the test class path. One test starts a child JVM that
 * runs this class's main with a temporary directory first on its class path, so that a
 * log.properties with a bad date format is found there instead.
 */
package com.valrirex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryCallsTest {

    @Test
    void stringBinaryUtilEncodesSampleAndDecodesBack() throws Throwable {
        // Java string escapes halve the backslashes, so the expected printed text holds four
        // backslashes before x031.
        assertEquals("    org: \\\\\\\\x031\n", ToolOutput.of(StringBinaryUtil::main));
        StringBuffer buf = new StringBuffer();
        // 'a' stays as it is, a backslash becomes two, and bytes 0 and 0x7f become \x00 and \x7F
        // in upper-case hex. decode reverses this back to the same four bytes.
        StringBinaryUtil.encode(new byte[] {'a', '\\', 0, 0x7f}, buf);
        assertEquals("a\\\\\\x00\\x7F", buf.toString());
        assertArrayEquals(new byte[] {'a', '\\', 0, 0x7f}, StringBinaryUtil.decode(buf));
        // An escape followed by non-hex characters is refused.
        assertThrows(IllegalArgumentException.class, () -> StringBinaryUtil.decode("\\xZZ"));
    }

    @Test
    void guidRoundTrips() {
        String s = "aa4911d4-6cd8-11d3-c586-00805f95fd5b";
        // The string, raw hex and byte forms must each round trip to an equal GUID.
        GUID g = GUID.parseString(s);
        assertEquals(s, g.toString());
        assertEquals(g, GUID.parseRawHex(g.toRawHex()));
        assertEquals(g, new GUID(g.toBytes()));
        assertEquals(GUID.ZERO_GUID_STR, GUID.ZERO_GUID.toString());
        // flipTimeFields changes g in place. In the string, the four bytes of the first group and
        // the two bytes of the second and third groups are reversed, while the last two groups
        // stay as they were.
        g.flipTimeFields();
        assertEquals("d41149aa-d86c-d311-c586-00805f95fd5b", g.toString());
        assertThrows(IllegalArgumentException.class, () -> GUID.parseString("aa49"));
    }

    @Test
    void stringConverterConvertsByClass() {
        // Primitive and wrapper classes are both accepted. The int result boxes to Integer, so
        // assertEquals compares it with 42.
        assertEquals(42, StringConverter.convert("42", int.class));
        assertEquals(Boolean.TRUE, StringConverter.convert("true", Boolean.class));
        assertEquals('x', StringConverter.convert("x", char.class));
        // BigDecimal.equals also compares scale, so the result must keep the two decimals of
        // "1.50".
        assertEquals(new BigDecimal("1.50"), StringConverter.convert("1.50", BigDecimal.class));
        // More than one character for char, and a class with no conversion, both throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> StringConverter.convert("xy", char.class));
        assertThrows(IllegalArgumentException.class, () -> StringConverter.convert("1", List.class));
    }

    @Test
    void logReadsLogPropertiesFromClassPath() throws Exception {
        // src/test/resources/log.properties: file device, level DEBUG, no time stamp, short names
        Path log = Path.of("target/test-log.txt");
        // With this as the origin, the line carries the short class name in brackets.
        Log.info("info line", this);
        Log.debug("debug line");
        // A line written with an explicit TRACE level is expected in the file even though getLevel
        // reports DEBUG.
        Log.write("trace line", Log.TRACE, "origin");
        // exception writes numbered lines with the origin: the message, the cause's message, then
        // the exception's toString.
        Log.exception("failed", new IllegalStateException("boom"), "here");
        assertEquals(Log.DEBUG, Log.getLevel());
        // The lines are matched with contains, so other lines in the file and their order do not
        // affect the result.
        List<String> lines = Files.readAllLines(log);
        assertTrue(lines.contains("INFO [LibraryCallsTest] info line"), lines.toString());
        assertTrue(lines.contains("#d debug line"), lines.toString());
        assertTrue(lines.contains("#t [origin] trace line"), lines.toString());
        assertTrue(lines.contains("#X [here] 000 failed"), lines.toString());
        assertTrue(lines.contains("#X [here] 001 boom"), lines.toString());
        assertTrue(lines.contains("#X [here] 002 java.lang.IllegalStateException: boom"), lines.toString());
    }

    /** Run in a child JVM: logs one line with the log.properties first on its class path. */
    public static void main(String[] args) {
        // Only the child JVM runs this main. Its output is what the parent test reads.
        Log.info("still logging");
    }

    @Test
    void logWarnsOfAnInvalidDateFormatAndStillLogs(@TempDir Path dir) throws Exception {
        // Log rejects this date format and reports it as a warning in the child's output.
        Files.writeString(dir.resolve("log.properties"), "log.dateFormat=yyyy-qq\n");
        // The temporary directory comes first, so its log.properties is found before the one among
        // the test classes.
        String cp = dir + File.pathSeparator + ToolOutput.classPathOf(LibraryCallsTest.class)
                + File.pathSeparator + ToolOutput.classPathOf(Log.class);
        // java is taken from the running JRE. Merging stderr into stdout lets the warning and the
        // log line be read from one stream.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                LibraryCallsTest.class.getName()).redirectErrorStream(true).start();
        // The wait is bounded, so a child that hangs fails the test instead of blocking it.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out.startsWith("Log: warning: invalid dateFormat: yyyy-qq (will use UTC)"), out);
        // epoch milliseconds in place of the date
        assertTrue(out.matches("(?s).*\n\\d+ #i still logging\\R"), out);
        assertEquals(0, p.exitValue());
    }

    @Test
    void queueIsFifoAndWaitsForElements() throws Exception {
        Queue q = new Queue();
        // On an empty queue, dequeue without a timeout returns null.
        assertNull(q.dequeue());
        q.enqueue("a");
        q.enqueue("b");
        assertEquals(2, q.getLength());
        assertEquals("a", q.dequeue());
        assertEquals("b", q.dequeue(10));
        long t0 = System.currentTimeMillis();
        // On an empty queue, dequeue(50) returns null only after about its timeout. The check
        // allows 45 ms for timer slack.
        assertNull(q.dequeue(50));
        assertTrue(System.currentTimeMillis() - t0 >= 45);
        // The producer adds "c" after 30 ms, and dequeue(2000) must hand it out within its wait.
        Thread producer = new Thread(() -> { sleep(30); q.enqueue("c"); });
        producer.start();
        assertEquals("c", q.dequeue(2000));
        producer.join();
    }

    @Test
    void timedQueueHandsOutElementsAsTheyExpireWithinTheTimeout() throws Exception {
        TimedQueue q = new TimedQueue();
        // A timeout of 0 on an empty TimedQueue must return null rather than wait, which the
        // 5-second preemptive limit enforces.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertNull(q.dequeue(0)));
        // "late" is due in 60 s and "soon" in 30 ms. dequeue(2000) returns "soon" once its time
        // passes, even though it was enqueued second. "late" is not due within 20 ms, so the next
        // call gives null.
        q.enqueue("late", System.currentTimeMillis() + 60000);
        q.enqueue("soon", System.currentTimeMillis() + 30);
        assertEquals("soon", q.dequeue(2000).getValue());
        assertNull(q.dequeue(20));
    }

    private static void sleep(long ms) {
        try {
            // Interruption is ignored, since only the producer thread calls this.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
