package se.evsatra.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Captures what a tool's main prints on System.out. */
public class SystemOut {

    public static String of(Runnable run) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buf, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }
}
