package de.dortaren.sf.framework.util;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A <code>LoggerOutputStream</code> buffers bytes until a line is complete as 
 * defined by the <code>&quot;line.separator&quot;</code> system property. Then,  
 * the complete line gets logged via a Logger.
 * 
 * <p>It allows you to write any stuff to a Logger which you usually send to a PrintStream. <p>Use it like:
 * <p><code>
 * 	<br>...
 * 	<br>PrintStream ps = new PrintStream(new LoggerOutputStream(Logger.getAnonymousLogger())); 
 * 	<br>ps.println("foo"); // will put foo into the logger 
 * 	<br>...
 * </code>
 */

public class LoggerOutputStream extends ByteArrayOutputStream {
	/** 
	 * The <code>Logger</code> used for logging the line.
	 */
	protected Logger logger;
	/** 
	 * The <code>String</code> defining the logging tag of the <code>Logger</code> used for logging the line.
	 */
	protected String logTag;
	/**
	 * The <code>byte[]</code> read from the <code>&quot;line.separator&quot;</code> system property.
	 */
	protected byte lsb[];
	
	/**
	 * Creates a new <code>LoggerOutputStream</code> with the default size and using a given <code>Logger</code>. A logTag gets constructed from the class name of this object.
	 * @param logger the Logger used for logging lines.
	 * @throws NullPointerException if the handed over <code>Logger</code> is null.
	 */
	public LoggerOutputStream(Logger logger) 	{ this(logger, null); }
	
	/**
	 * Creates a new <code>LoggerOutputStream</code> with the default size and using a given <code>Logger</code> and logTag. If the <code>tag</code> parameter is <code>null</code>, a logTag gets constructed from the class name of this object.
	 * @param logger the Logger used for logging lines.
	 * @param tag the tag used in the Logger.
	 * @throws NullPointerException if the handed over <code>Logger</code> is null.
	 */
	public LoggerOutputStream(Logger logger, String tag) { this(logger, tag, 128); }
	
	/**
	 * Creates a new <code>LoggerOutputStream</code> with a given size and using a given <code>Logger</code>. If the <code>tag</code> parameter is <code>null</code>, a logTag gets constructed from the class name of this object.
	 * @param logger the Logger used for logging lines.
	 * @param tag the tag used in the Logger.
	 * @param size the size of the stream.
	 * @throws NullPointerException if the handed over <code>Logger</code> is null.
	 */
	public LoggerOutputStream(Logger logger, String tag, int size) {
        // size is only the initial buffer capacity; the buffer grows as needed.
        super(size);
        if (logger==null) throw new NullPointerException("logger must not be null");
        if (tag==null) tag = getClass().getName();
        this.logger = logger;
        this.logTag = tag;
        // The separator is encoded with the platform default charset, the same one flushLine
        // decodes with, so matching and decoding agree.
        lsb = System.getProperty("line.separator").getBytes();
	}

	/**
	 * Flushes the stream by searching for a line and then logging it.
	 */
	public synchronized void flush() {
        // Nothing is logged until flush() is called. A partial line stays buffered, and a
        // separator split across two writes is matched on a later flush. Each complete line, even
        // an empty one, becomes one record without its separator.
        int lineStart = 0;
        // The bound i <= count - lsb.length keeps buf[i+j] within the written bytes.
        for (int i = 0; i<=this.count-lsb.length; i++) {
        	int j;
            for (j = 0; j<lsb.length; j++) {
                if (this.buf[i+j]!=lsb[j]) break;
            }
            if (j==lsb.length) {
            	this.flushLine(lineStart, i-lineStart);
            	// Steps past the separator so that lineStart points at the next line.
            	i += lsb.length-1;
            	lineStart = i+1;
            }
        }

        // shift remaining bytes to the left, reset count
        if (lineStart>0) {
            // Moves the unlogged tail to the front. With separator "\n" and buffer "ab\ncd", "ab"
            // is logged and "cd" remains, with count 2.
            int newCount = this.count-lineStart;
            if (newCount>0) System.arraycopy(this.buf, lineStart, this.buf, 0, newCount);
            this.count = newCount;
        }
	}
	
	/**
	 * Logs a found line.
	 * @param offset the offset in the byte array where the line starts.
	 * @param length the length of the line in the byte array.
	 */
	protected void flushLine(int offset, int length) {
		// Logs at INFO with logTag as the source class and no source method.
		logger.logp(Level.INFO, logTag, null, new String(this.buf, offset, length));
	}
}
