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
    Logging system where log entries can be filtered on different levels.
    By default, log messages are written to <tt>System.out</tt>, but can
    also be directed to a file on disk (file name is set by property
    <tt>log.device</tt>). Log messages are appended to that file.<p>

    Log entries are prefixed with timestamp, log level and the name of the
    class that originates the log message. Exactly how the log output looks like
    is determined by the following properties in <tt>log.properties</tt>:
    <dt>log.enableTimeStamp</dt>
    <dd>
    boolean, if <tt>true</tt>, the following property is used:<br>
    <ul>
      <li><tt>log.dateFormat</tt></li>
      <li><tt>log.timeZone</tt></li>
    </ul>
    </dd>
    <dt>log.enableLevelTag</dt>
    <dd>
    boolean, if <tt>true</tt>, the following related properties are used:<br>
    <ul>
      <li><tt>log.emptyTag</tt></li>
      <li><tt>log.exceptionTag</tt></li>
      <li><tt>log.errorTag</tt></li>
      <li><tt>log.infoTag</tt></li>
      <li><tt>log.traceTag</tt></li>
      <li><tt>log.debugTag</tt></li>
    </ul>
    </dd>
    <dt>log.enableOriginator</dt>
    <dd>
    boolean, enables/disables originator of a log-message.
    </dd>
    <dt>log.qualifiedClasses</dt>
    <dd>
    boolean, if qualified class names should be used. For example,
    com.valrirex.util.Log instead of Log
    (note that this property only affects the originator-field).<br>
    </dd>
    <p>

    In the <tt>log.properties</tt> file, the value of the key <tt>log.device</tt>
    defines the device where log lines are sent. If it's <b>not</b> set to <tt>stdout</tt>
    or <tt>stderr</tt>, then a file with that name will be created (actually appended to).
    If <tt>log.dateFormat</tt> is set to <tt>UTC</tt>, the time is written as
    epoch milliseconds.
**/
public final class Log {
    /**
        Can be used in 'write' functions as a log level parameter.
        This will force the line always to be written,
        even if the log level is set to NONE.
    **/
    public static int FORCE = -1;

    /**
        Filter level that totally turns off all log messages,
        except messages that always are written.
    **/
    public static int NONE = 0;

    /**
        Log level for exception messages. In order to write
        to log, the filter level must be equal to or higher
        than this level.  Exception messages are multi-line,
        where each line is prefixed with its corresponding
        line-number. The first line contains the passed log
        message (if any), the second line is the exception's
        message (if any) and the remaining lines consist of
        the exception's printStackTrace().
    **/
    public static int EXCEPTION = 1;

    /**
        Log level for error messages mainly intended to convey
        problem or error messages to the user. In order to write
        to log, the filter level must be equal to or higher
        than this level.
    **/
    public static int ERROR = 2;

    /**
        Log level for information messages. In order to write
        to log, the filter level must be equal to or higher
        than this level. Exception messages is also written
        at this level.
    **/
    public static int INFO = 3;

    /**
        Log level for trace messages. In order to write
        to log, the filter level must be equal to or higher
        than this level.
    **/
    public static int TRACE = 4;

    /**
        Log level for debug messages. In order to write
        to log, the filter level must be equal to or higher
        than this level.
    **/
    public static int DEBUG = 5;

    /**
        Log level indicating that all log messages should
        be logged.
    **/
    public static int ALL = 6;

    /**
        The name of the properties file that should be
        available on the system classpath.
     **/
    private static final String PROPERTY_FILE = "log.properties";

    /** Current filter level **/
    private static int filterLevel;

    /** Is time enabled in generated log-lines? **/
    private static boolean timeEnabled;

    /** Is originator of log-messages enabled? **/
    private static boolean originatorEnabled;

    /** Is level tag enabled in generated log-lines? **/
    private static boolean tagEnabled;

    /** If true, use qualified names for originator. **/
    private static boolean qualifiedEnabled;

    /** Default Date Format **/
    private static String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss z";

    /** Property names of the log-tags for log levels. **/
    private static String[] TAG_PROPERTIES = new String[] {
	    "log.emptyTag",
	    "log.exceptionTag",
	    "log.errorTag",
	    "log.infoTag",
	    "log.traceTag",
	    "log.debugTag"
    };

    /** The log device we're writing to. **/
    private static PrintWriter out;

    /** String log-tag prefix for log-levels **/
    private static String[] TAGS = new String[] {
	"  ",
	"#X",
	"#E",
	"#i",
	"#t",
	"#d"
    };

    /** In case we have to output a message **/
    private static StringBuffer line = new StringBuffer();

    /** Date format if used **/
    private static SimpleDateFormat dateF;

    /** Line number formatter when dumping exceptions **/
    private static DecimalFormat decimalF = new DecimalFormat("000 ");

    /** Buffer for each numbered line when dumping exceptions **/
    private static StringBuffer multiLine = new StringBuffer();

    /** Buffer for writing exception trace **/
    private static CharArrayWriter bufWriter = new CharArrayWriter();

    /** Writer for printing exception traces **/
    private static PrintWriter traceWriter = new PrintWriter(bufWriter);

    static {
	TypedProperties props = new TypedProperties();
	Exception propsLoadException = null;
	try {
	    // The file is looked up on the system class path. When it is missing, props stays empty
	    // and every getter below uses its default. The problem is reported only after out exists.
	    InputStream is = ClassLoader.getSystemResourceAsStream(PROPERTY_FILE);
	    if (is == null)
		throw new IOException("file not found: "+PROPERTY_FILE);
	    try {
		props.load(is);
	    } finally {
		is.close();
	    }
	}
	catch (Exception e) {
	    propsLoadException = e;
	}

	// Device we're logging to; file name or standard device
	String prop = props.getProperty("log.device", "stdout");
	// Any value other than exactly "stdout" or "stderr" is taken as a file name.
	if (prop.equals("stdout"))
	    out = new PrintWriter(System.out, true);
	else if (prop.equals("stderr"))
	    out = new PrintWriter(System.err, true);
	else {
	    // output device is a file - open it or fallback to stdout
	    try {
		// The file opens in append mode with autoflush, so restarts never truncate it and each
		// line reaches it at once. A path that cannot be opened falls back to stdout.
		out = new PrintWriter(new FileOutputStream(prop, true), true);
	    }
	    catch (IOException e) {
		out = new PrintWriter(System.out, true);
		out.println("Log: warning: could not open output file: "+
			    prop+" (using stdout)");
	    }
	}

	// Were there any problems reading the properties?
	if (propsLoadException != null)
	    out.println("Log: problem loading properties: "+propsLoadException.getMessage()+
			" (using default)");

	// Log level. Override log level property with System property if available
	filterLevel = props.getInt("log.level", INFO);
	// A log.level system property overrides the file. If it is not an integer, the value from the
	// file, or INFO, is kept.
	String filterLevelStr = System.getProperty("log.level");
	if (filterLevelStr != null) {
	    try {
		filterLevel = new Integer(filterLevelStr).intValue();
	    }
	    catch (Exception e) {
		// default value used
	    }
	}

	// Default: all line parts enabled
	timeEnabled = props.getBoolean("log.enableTimeStamp", true);
	tagEnabled = props.getBoolean("log.enableLevelTag", true);
	originatorEnabled = props.getBoolean("log.enableOriginator", true);
	qualifiedEnabled = props.getBoolean("log.qualifiedClasses", true);
	// Tag overrides are read only when tags are shown. TAG_PROPERTIES[i] sets TAGS[i], and i
	// equals the level value (EXCEPTION 1 → "#X"), so both arrays must keep the same length and
	// order. An empty value keeps the built-in tag.
	if (tagEnabled) {
	    // Can override tags
	    for (int i=0; i<TAGS.length; i++) {
		prop = props.getProperty(TAG_PROPERTIES[i], null);
		if ((prop != null) && (!prop.equals("")))
		    TAGS[i] = prop;
	    }
	}

	// setup time conversion 
	if (timeEnabled) {
	    prop = props.getProperty("log.dateFormat", DEFAULT_TIME_FORMAT);
	    // "UTC" in any letter case leaves dateF null, and doOutput then writes raw epoch
	    // milliseconds.
	    if (prop.toUpperCase().equals("UTC"))
		dateF = null;
	    else {
		// Check that the date format works
		try {
		    dateF = new SimpleDateFormat(prop);
		    // An unknown zone id is not an error, because TimeZone.getTimeZone returns GMT for it.
		    String timeZone = props.getProperty("log.timeZone", "GMT");
		    dateF.setTimeZone(TimeZone.getTimeZone(timeZone));
		    // Formatting once here makes any failure show at startup, falling back to epoch
		    // milliseconds, rather than on the first log line.
		    dateF.format(new Date());
		}
		catch (Exception e) {
		    out.println("Log: warning: invalid dateFormat: "+prop+" (will use UTC)");
		    dateF = null;
		}
	    }
	}
	else
	    dateF = null;
    }

    /**
        Writes the message with the specified origin, but only if the
        level is equal to or lower than the current filter level.
        @param msg the message to write
        @param level the level to use
        @param origin the origin of the log entry
    **/
    public static void write(String msg, int level, String origin) {
	// A message passes when level <= filterLevel. FORCE (-1) therefore gets through every filter
	// level of -1 and up, NONE included.
	if (filterLevel < level)
	    return;
	doOutput(msg, level, origin);
    } // write(String, int, String)

    /**
        Writes the message with the specified origin, but only if the
        level is equal to or lower than the current filter level.
        @param msg the message to write
        @param level the level to use
        @param origin the origin of the log entry
    **/
    public static void write(String msg, int level, Object origin) {
	if (filterLevel < level)
	    return;
	doOutput(msg, level, getClassName(origin));
    } // write(String, int, Object)

    /**
        Writes the message regardless of the filter level,
        using the empty tag and no origin.
        @param msg the message to write
    **/
    public static void write(String msg) {
	// There is no filter check here. The line is written even at NONE, with the empty tag and no
	// origin.
	doOutput(msg, NONE, null);
    } // write(String)

    /**
        Writes the newline and error message but only
        if the filter level is at least ERROR.
	@param msg the message to write
    **/
    public static void error(String msg) {
	if (filterLevel < ERROR)
	    return;
	doOutput(msg, ERROR, null);
    } // error(String)

    /**
	Writes the newline and error message but only
	if the filter level is at least ERROR. The
	origin of the error is written in the line header.
	@param msg the message to write
	@param origin the origin of the error, usually
               the message is the fully qualified class name.
    **/
    public static void error(String msg, String origin) {
	if (filterLevel < ERROR)
	    return;
	doOutput(msg, ERROR, origin);
    } // error(String, String)

    /**
	Writes the newline and error message but only
	if the filter level is at least ERROR. The
	origin of the error is written in the line header.
	@param msg the message to write
	@param origin the origin of the error, usually
	           the message is the fully qualified class name.
    **/
    public static void error(String msg, Object origin) {
	if (filterLevel < ERROR)
	    return;
	doOutput(msg, ERROR, getClassName(origin));
    } // error(String, Object)

    /**
	Writes the newline exception message but only
	if the filter level is at least EXCEPTION.
	@param t the exception to write
    **/
    public static void exception(Throwable t) {
	// EXCEPTION is 1, so exceptions are dropped only when the filter level is NONE or below.
	if (filterLevel < EXCEPTION)
	    return;
	writeThrowable(t, null, null);
    } // exception(Throwable)

    /**
	Writes the newline exception message but only
	if the filter level is at least EXCEPTION. The
	origin of the exception is written in the line header
	as well.
	@param t the exception to write
        @param origin the origin of the exception,
	   usually the message is the fully qualified class name.
    **/
    public static void exception(Throwable t, String origin) {
	if (filterLevel < EXCEPTION)
	    return;
	writeThrowable(t, origin, null);
    } // exception(Throwable, String)

    /**
	Writes the newline exception message but only
	if the filter level is at least EXCEPTION. The
	origin of the exception is written in the line header
	as well.
	@param t the exception to write
        @param origin the origin of the error, usually
	   the message is the fully qualified class name.
    **/
    public static void exception(Throwable t, Object origin) {
	if (filterLevel < EXCEPTION)
	    return;
	writeThrowable(t, getClassName(origin), null);
    } // exception(Throwable, Object)

    /**
	Writes the passed description, as well as the exception
	message. This method is the best way to write
	any exception, since more descriptive information about
	where and how the exception occurred can be used.
	The description and exception message will only be written
	if the filter level is at least EXCEPTION.
	@param desc Description of the context in which the exception
	       occurred.
	@param t the exception to write
    **/
    public static void exception(String desc, Throwable t) {
	if (filterLevel < EXCEPTION)
	    return;
	writeThrowable(t, null, desc);
    } // exception(String, Throwable)

    /**
	Writes the passed description, as well as the exception
	message. This method is the best way to write
	any exception, since more descriptive information about
	where and how the exception occurred can be used.
	The description and exception message will only be written
	if the filter level is at least EXCEPTION.
	@param desc Description of the context in which the exception
	       occurred.
	@param t the exception to write
        @param origin the origin of the exception,
	   usually the message is the fully qualified class name.
    **/
    public static void exception(String desc, Throwable t, String origin) {
	if (filterLevel < EXCEPTION)
	    return;
	writeThrowable(t, origin, desc);
    } // exception(String, Throwable, String)

    /**
	Writes the passed description, as well as the exception
	message. This method is the best way to write
	any exception, since more descriptive information about
	where and how the exception occurred can be used.
	The description and exception message will only be written
	if the filter level is at least EXCEPTION.
	@param desc Description of the context in which the exception
	       occurred.
	@param t the exception to write
        @param origin the origin of the exception,
	   usually the message is the fully qualified class name.
    **/
    public static void exception(String desc, Throwable t, Object origin) {
	if (filterLevel < EXCEPTION)
	    return;
	writeThrowable(t, getClassName(origin), desc);
    } // exception(String, Throwable, Object)

    /**
        Writes the newline and info message but only
        if the filter level is at least INFO.
        @param msg the message to write
    **/
    public static void info(String msg) {
	if (filterLevel < INFO)
	    return;
	doOutput(msg, INFO, null);
    } // info(String)

    /**
        Writes the newline and info message but only
        if the filter level is at least INFO. The
        origin of the error is written in the line header.
        @param msg the message to write
        @param origin the origin of the info,
               usually the message is the fully qualified class name.
    **/
    public static void info(String msg, String origin) {
	if (filterLevel < INFO)
	    return;
	doOutput(msg, INFO, origin);
    } // info(String, String)

    /**
        Writes the newline and info message but only
        if the filter level is at least INFO. The
        origin of the error is written in the line header.
        @param msg the message to write
        @param origin the origin of the info,
               usually the message is the fully qualified class name.
    **/
    public static void info(String msg, Object origin) {
	if (filterLevel < INFO)
	    return;
	doOutput(msg, INFO, getClassName(origin));
    } // info(String, Object)

    /**
        Writes the newline and trace message but only
        if the filter level is at least TRACE.
        @param msg the message to write
    **/
    public static void trace(String msg) {
	if (filterLevel < TRACE)
	    return;
	doOutput(msg, TRACE, null);
    } // trace(String)

    /**
        Writes the newline and trace message but only
        if the filter level is at least TRACE. The
        origin of the error is written in the line header.
        @param msg the message to write
        @param origin the origin of the trace,
               usually the message is the fully qualified class name.
    **/
    public static void trace(String msg, String origin) {
	if (filterLevel < TRACE)
	    return;
	doOutput(msg, TRACE, origin);
    } // trace(String, String)

    /**
        Writes the newline and trace message but only
        if the filter level is at least TRACE. The
        origin of the error is written in the line header.
        @param msg the message to write
        @param origin the origin of the trace, usually
               the message is the fully qualified class name.
    **/
    public static void trace(String msg, Object origin) {
	if (filterLevel < TRACE)
	    return;
	doOutput(msg, TRACE, getClassName(origin));
    } // trace(String, Object)

    /**
        Writes the newline and debug message but only
        if the filter level is at least DEBUG.
        @param msg the message to write
    **/
    public static void debug(String msg) {
	if (filterLevel < DEBUG)
	    return;
	doOutput(msg, DEBUG, null);
    } // debug(String)

    /**
        Writes the newline and debug message but only
        if the filter level is at least DEBUG. The
        origin of the error is written in the line header.
        @param msg the message to write
        @param origin the origin of the debug,
               usually the message is the fully qualified class name.
    **/
    public static void debug(String msg, String origin) {
	if (filterLevel < DEBUG)
	    return;
	doOutput(msg, DEBUG, origin);
    } // debug(String, String)

    /**
        Writes the newline and debug message but only
        if the filter level is at least DEBUG. The
        origin of the error is written in the line header.
        @param msg the message to write
        @param origin the origin of the debug, usually
               the message is the fully qualified class name.
    **/
    public static void debug(String msg, Object origin) {
	if (filterLevel < DEBUG)
	    return;
	doOutput(msg, DEBUG, getClassName(origin));
    } // debug(String, Object)

    /**
        Returns the current filter level.
    **/
    public static int getLevel() {
	return filterLevel;
    } // getLevel()

    /**
     * origin must not be null. With qualified names off, "com.valrirex.util.Log" becomes "Log",
     * and a nested class keeps its "Outer$Inner" tail.
     */
    private static String getClassName(Object origin) {
	String clazz = origin.getClass().getName();
	if (!qualifiedEnabled) {
	    int i = clazz.lastIndexOf('.');
	    if (i != -1)
		clazz = clazz.substring(i+1);
	}
	return clazz;
    } // getClassName(Object)

    /**
        Creates a log entry with the following form if msg and tag is set:
        <b>TIME TAG [ORIGIN] MESSAGE</b>
        Where
        <ul>
        <li>TIME Date and time or epoch milliseconds representation (optional).
        <li>TAG Tag representing the log level of the log message (optional).
        <li>ORIGIN (optional)
        <li>MESSAGE
        </ul>
        This method is synchronized, since it is the one
        that ends up sending something to the log device.
        @param msg The log message to record
        @param level levels outside EXCEPTION to DEBUG get the empty tag
        @param origin usually the name of the class originating the log message
    **/
    private synchronized static void doOutput(String msg, int level, String origin) {
	// line, multiLine, bufWriter and traceWriter are shared static buffers. They are touched only
	// in methods that hold the class lock.
	line.setLength(0);
	if (timeEnabled) {
	    if (dateF != null)
		line.append(dateF.format(new Date()));
	    else
		line.append(System.currentTimeMillis());
	    line.append(" ");
	}
	if (tagEnabled) {
	    // Levels outside 1..5, such as FORCE, NONE or ALL, get TAGS[NONE]. Without this check, ALL
	    // (6) would index past the end of TAGS.
	    if ((level > NONE) && (level < ALL))
		line.append(TAGS[level]);
	    else
		line.append(TAGS[NONE]);
	    line.append(" ");
	}
	if (originatorEnabled) {
	    if (origin != null) {
		line.append("[");
		line.append(origin);
		line.append("]");
		line.append(" ");
	    }
	}
	line.append(msg);

	out.println(line);
	// PrintWriter never throws on a failed write; checkError flushes and reports its error flag.
	// The flag stays set, so after one failure every later line is also echoed to stderr.
	if (out.checkError()) {
	    System.err.println("Log: println failed for line:");
	    System.err.println(line);
	}
    } // doOutput()


    /**
     * t must not be null. The class lock is held for the whole dump, and doOutput takes the same
     * lock, so no other thread's line can land between the numbered lines of one throwable.
     */
    private synchronized static void writeThrowable(Throwable t, String origin, String desc) {
	int lineNumber = 0;
	multiLine.setLength(0);
	if (desc != null) {
	    // Line number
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

	// Pretty print the stack trace, one numbered log line per
	// trace line. Use a reader since it handles the line
	// delimiters already.
	try {
	    String line;
	    // The trace is printed into bufWriter and copied out by toCharArray. The writer is then
	    // reset, so the next dump starts from an empty buffer while the reader works on the copy.
	    t.printStackTrace(traceWriter);
	    traceWriter.flush();
	    CharArrayReader bufReader = new CharArrayReader(bufWriter.toCharArray());
	    BufferedReader traceReader = new BufferedReader(bufReader);
	    bufWriter.reset();
	    while ((line = traceReader.readLine()) != null) {
		multiLine.append(decimalF.format(lineNumber));
		multiLine.append(line);
		doOutput(multiLine.toString(), EXCEPTION, origin);
		lineNumber++;
		multiLine.setLength(0);
	    }
	}
	catch (IOException e) {
	    // FORCE makes this show at any filter level of -1 or above. The call reenters doOutput
	    // under the lock already held.
	    write("failed to write stack trace", FORCE, "internal");
	}
    } // writeThrowable()

} // Log
