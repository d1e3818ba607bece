package de.dortaren.sf.extras.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * A buffered character-output stream with a configurable line separator
 * and <code>writeln</code> methods that append it.
 */
public class LineWriter extends BufferedWriter {

    /**
     * Never null after construction, because a null argument is replaced by the system separator.
     */
    private String lineSeparator;

    // Reads the system line separator with privileges
    private static class GetLineSeparatorAction implements PrivilegedAction<String> {
        /**
         * Runs inside doPrivileged, so under a security manager only this class's own permission
         * to read the property is checked.
         */
        public String run() { return System.getProperty("line.separator"); }
    }

    /**
     * Creates a buffered character-output stream that uses a
     * default-sized output buffer and using
     * System.getProperty("line.separator") as the line separator.
     */
    public LineWriter(Writer out) {
        this(out, (String)null);
    }

    /**
     * Creates a buffered character-output stream that uses a
     * default-sized output buffer and using <code>lineSeparator</code>
     * as the line separator or if unspecified
     * System.getProperty("line.separator").
     *
     * @param out the output stream
     * @param lineSeparator optional line separator
     */
    public LineWriter(Writer out, String lineSeparator) {
        super(out);
        setLineSeparator(lineSeparator);
    }

    /**
     * Creates a buffered character-output stream that uses an
     * output buffer of the given size and using
     * System.getProperty("line.separator") as the line separator.
     */
    public LineWriter(Writer out, int sz) {
        this(out, sz, (String)null);
    }

    /**
     * Creates a buffered character-output stream that uses an
     * output buffer of the given size and using <code>lineSeparator</code>
     * as the line separator or if unspecified
     * System.getProperty("line.separator").
     *
     * @param out the output stream
     * @param sz the size of the buffer.
     * @param lineSeparator optional line separator
     */
    public LineWriter(Writer out, int sz, String lineSeparator) {
        super(out, sz);
        setLineSeparator(lineSeparator);
    }

    /**
     * Only null selects the system separator. An empty string is kept as given, so newLine then
     * writes nothing.
     */
    private void setLineSeparator(String lineSeparator) {
        if (lineSeparator == null) {
            this.lineSeparator = AccessController.doPrivileged(
                                     new GetLineSeparatorAction());
        } else {
            this.lineSeparator = lineSeparator;
        }
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    //------------------------------------------------------------<BufferedWriter>--

    /**
     * Writes a line separator. The line separator is the one given at
     * construction or, if none was given, the system property
     * <code>line.separator</code>.
     */
    @Override
    public void newLine() throws IOException {
        // Replaces BufferedWriter's own newLine, so newLine and every writeln use the configured
        // separator, e.g. "\r\n" even on Unix.
        write(lineSeparator);
    }

    //------------------------------------------------------------<writeln>--

    /**
     * Writes an empty line.
     */
    public void writeln() throws IOException {
        newLine();
    }

    /**
     * Writes a character.
     */
    public void writeln(int c) throws IOException {
        // Writes c as one char, so only the low 16 bits count. The separator follows.
        write(c);
        newLine();
    }

    /**
     * Writes an array of characters.
     */
    public void writeln(char cbuf[]) throws IOException {
        write(cbuf);
        newLine();
    }

    /**
     * Writes a portion of an array of characters.
     */
    public void writeln(char cbuf[], int off, int len) throws IOException {
        // If write throws for a bad offset or length, no separator is written.
        write(cbuf, off, len);
        newLine();
    }

    /**
     * Writes a string.
     */
    public void writeln(String s) throws IOException {
        write(s);
        newLine();
    }

    /**
     * Writes a portion of a string.
     */
    public void writeln(String s, int off, int len) throws IOException {
        write(s, off, len);
        newLine();
    }
}
