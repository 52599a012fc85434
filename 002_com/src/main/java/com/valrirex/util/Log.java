package com.valrirex.util;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class facilitates application logging.
 * It writes easy to use messages and exception stack traces to an output
 * file, configurable via a properties file.
 *
 * This class is thread safe.
 *
 */
public final class Log {
    public static int FORCE     = -1;
    public static int NONE      = 0;
    public static int EXCEPTION = 1;
    public static int ERROR     = 2;
    public static int INFO      = 3;
    public static int TRACE     = 4;
    public static int DEBUG     = 5;
    public static int ALL = DEBUG+1;

    private static final String PROPERTY_FILE = "log.properties";
    private static int filterLevel;
    private static boolean timeEnabled;
    private static boolean originatorEnabled;
    private static boolean tagEnabled;
    private static boolean qualifiedEnabled;

    private static String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss z";
    private static String[] TAG_PROPERTIES = {
        "log.emptyTag",     "log.exceptionTag",
        "log.errorTag",     "log.infoTag",
        "log.traceTag",     "log.debugTag"
    };

    private static PrintWriter out;
    private static String[] TAGS = {
        "  ", "#X", "#E", "#i", "#t", "#d"
    };
    private static StringBuffer line = new StringBuffer();
    private static SimpleDateFormat dateF;
    private static DecimalFormat decimalF = new DecimalFormat("000 ");

    private static StringBuffer multiLine = new StringBuffer();
    private static CharArrayWriter bufWriter = new CharArrayWriter();
    private static PrintWriter traceWriter = new PrintWriter(bufWriter);
    
    static {
        TypedProperties props = new TypedProperties();
        Exception propsLoadException = null;
        try {
            InputStream is = ClassLoader.getSystemResourceAsStream(PROPERTY_FILE);
            if (is == null) throw new IOException("file not found: "+PROPERTY_FILE);
            props.load(is);
        } catch (Exception e) {
            propsLoadException = e;
        }

        // set output device to stdout or stderr
        String prop = props.getProperty("log.device", "stdout");
        if (prop.equals("stdout")) {
            out = new PrintWriter(System.out, true /*autoflush*/);
        } else if (prop.equals("stderr")) {
            out = new PrintWriter(System.err, true /*autoflush*/);
        } else {
            // output device is a file - open it or fallback to stdout
            try {
                out = new PrintWriter(new FileOutputStream(prop, true /*append*/), true /*autoflush*/);
            } catch (IOException e) {
                out = new PrintWriter(System.out, true /*autoflush*/);
                out.println("Log: warning: could not open output file: "+prop+" (using stdout)");
            }
        }
        
        if (propsLoadException != null) {
            out.println("Log: problem loading properties: "+
                propsLoadException.getMessage()+" (using default)");
        }

        // configure logging level
        filterLevel = props.getInt("log.level", INFO);
        String filterLevelStr = System.getProperty("log.level");
        if (filterLevelStr != null) {
            try {
                Integer fInt = Integer.valueOf(filterLevelStr);
                filterLevel = fInt.intValue();
            } catch (Exception e) {
                // silently ignore
            }
        }
        
        // configure optional logging elements
        timeEnabled       = props.getBoolean("log.enableTimeStamp",  true);
        tagEnabled        = props.getBoolean("log.enableLevelTag",   true);
        originatorEnabled = props.getBoolean("log.enableOriginator", true);
        qualifiedEnabled  = props.getBoolean("log.qualifiedClasses", true);

        // override default tags
        if (tagEnabled) {
            for (int i = 0; i < TAGS.length; i++) {
                prop = props.getProperty(TAG_PROPERTIES[i], null);
                if ((prop != null) && (!prop.equals(""))) {
                    TAGS[i] = prop;
                }
            }
        }
        
        // setup time conversion 
        if (timeEnabled) {
            prop = props.getProperty("log.dateFormat", DEFAULT_TIME_FORMAT);
            if (prop.toUpperCase().equals("UTC")) {
                dateF = null;
            } else {
                dateF = new SimpleDateFormat(prop);
                String timeZone = props.getProperty("log.timeZone", "GMT");
                dateF.setTimeZone(TimeZone.getTimeZone(timeZone));
                try {
                    /* test if property is valid SimpleDateFormat */
                    dateF.format(new Date());
                } catch (Exception e) {
                    out.println("Log: warning: invalid dateFormat: "+prop+" (will use UTC)");
                    dateF = null;
                }
            }
        } else {
            dateF = null;
        }
    }

    public static void write(String msg, int level, String origin) {
        if (filterLevel < level) return;
        doOutput(msg, level, origin);
    }

    public static void write(String msg, int level, Object origin) {
        if (filterLevel < level) return;
        doOutput(msg, level, getClassName(origin));
    }

    public static void write(String msg) {
        doOutput(msg, NONE, null);
    }

    public static void error(String msg) {
        if (filterLevel < ERROR) return;
        doOutput(msg, ERROR, null);
    }

    public static void error(String msg, String origin) {
        if (filterLevel < ERROR) return;
        doOutput(msg, ERROR, origin);
    }

    public static void error(String msg, Object origin) {
        if (filterLevel < ERROR) return;
        doOutput(msg, ERROR, getClassName(origin));
    }

    public static void exception(Throwable t) {
        if (filterLevel < EXCEPTION) return;
        writeThrowable(t, null, null);
    }

    public static void exception(Throwable t, String origin) {
        if (filterLevel < EXCEPTION) return;
        writeThrowable(t, origin, null);
    }

    public static void exception(Throwable t, Object origin) {
        if (filterLevel < EXCEPTION) return;
        writeThrowable(t, getClassName(origin), null);
    }

    public static void exception(String desc, Throwable t) {
        if (filterLevel < EXCEPTION) return;
        writeThrowable(t, null, desc);
    }

    public static void exception(String desc, Throwable t, String origin) {
        if (filterLevel < EXCEPTION) return;
        writeThrowable(t, origin, desc);
    }

    public static void exception(String desc, Throwable t, Object origin) {
        if (filterLevel < EXCEPTION) return;
        writeThrowable(t, getClassName(origin), desc);
    }

    public static void info(String msg) {
        if (filterLevel < INFO) return;
        doOutput(msg, INFO, null);
    }

    public static void info(String msg, String origin) {
        if (filterLevel < INFO) return;
        doOutput(msg, INFO, origin);
    }

    public static void info(String msg, Object origin) {
        if (filterLevel < INFO) return;
        doOutput(msg, INFO, getClassName(origin));
    }

    public static void trace(String msg) {
        if (filterLevel < TRACE) return;
        doOutput(msg, TRACE, null);
    }

    public static void trace(String msg, String origin) {
        if (filterLevel < TRACE) return;
        doOutput(msg, TRACE, origin);
    }

    public static void trace(String msg, Object origin) {
        if (filterLevel < TRACE) return;
        doOutput(msg, TRACE, getClassName(origin));
    }
    
    public static void debug(String msg) {
        if (filterLevel < DEBUG) return;
        doOutput(msg, DEBUG, null);
    }

    public static void debug(String msg, String origin) {
        if (filterLevel < DEBUG) return;
        doOutput(msg, DEBUG, origin);
    }

    public static void debug(String msg, Object origin) {
        if (filterLevel < DEBUG) return;
        doOutput(msg, DEBUG, getClassName(origin));
    }
    
    public static int getLevel() {
        return filterLevel;
    }

    private static String getClassName(Object origin) {
        String clazz = origin.getClass().getName();
        if (!qualifiedEnabled) {
            int i = clazz.lastIndexOf('.');
            if (i != -1) clazz = clazz.substring(i+1);    
        }
        return clazz;
    }

    private static synchronized void doOutput(String msg, int level, String origin) {
        line.setLength(0);

        if (timeEnabled) {
            if (dateF != null) {
                line.append(dateF.format(new Date()));
            } else {
                line.append(System.currentTimeMillis());
            }
            line.append(" ");
        }
        
        if (tagEnabled) {
            if (level > NONE && level < ALL) {
                line.append(TAGS[level]);
            } else {
                line.append(TAGS[NONE]);
            }
            line.append(" ");
        }

        if (originatorEnabled && origin != null) {
            line.append("[");
            line.append(origin);
            line.append("]");
            line.append(" ");
        }

        line.append(msg);
        
        out.println(line);
        if (out.checkError()) {
            System.err.println("Log: println failed for line:");
            System.err.println(line);
        }
    }

    private static synchronized void writeThrowable(Throwable t, String origin, String desc) {
        int lineNumber = 0;
        multiLine.setLength(0);
        
        if (desc != null) {
            multiLine.append(decimalF.format(lineNumber));
            multiLine.append(desc);
            doOutput(multiLine.toString(), EXCEPTION, origin);
            multiLine.setLength(0);
            lineNumber++;
        }

        if (t.getMessage() != null) {
            /* print message */
            multiLine.append(decimalF.format(lineNumber));
            multiLine.append(t.getMessage());
            doOutput(multiLine.toString(), EXCEPTION, origin);
            multiLine.setLength(0);
            lineNumber++;
        }

        /* write stack trace in multiple lines */
        try {
            t.printStackTrace(traceWriter);
            traceWriter.flush();
            CharArrayReader bufReader = new CharArrayReader(bufWriter.toCharArray());
            BufferedReader traceReader = new BufferedReader(bufReader);
            bufWriter.reset();
            String traceLine;
            while ((traceLine = traceReader.readLine()) != null) {            
                multiLine.append(decimalF.format(lineNumber));
                multiLine.append(traceLine);
                doOutput(multiLine.toString(), EXCEPTION, origin);
                lineNumber++;
                multiLine.setLength(0);
            }
        } catch (IOException e) {
            write("failed to write stack trace", FORCE, "internal");
        }
    }
}
