package de.dortaren.sf.framework.util;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.Collator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This log class provides a conditional log facility. Typically, messages can
 * be selectively enabled or disabled trough a log description file.
 * This allows for runtime enabling of specific log statements for debugging.
 * <p>
 * The log statement is typically much more involved than "just" <code>print</code>
 * providing context and/or runtime dependent information. In order to avoid expensive
 * runtime engineering to be done despite of a disabled logging facility,
 * typically the following idiom is used:
 * <pre>
 * 
 *   if (Log.on(KEY)) {
 *     :
 *     Log.out.println(....);
 *   }
 * </pre>
 */
public class Log {
	/**
	 * Public and reassignable, so assigning them redirects all output written through Log.out and
	 * Log.err.
	 */
	public static PrintStream 	out = System.out;
	public static PrintStream 	err = System.err;

	/**
	 * Constant to set the log mode to NONE meaning that no logging shall happen.
	 */
	public static final int   NONE     = 0;

	/**
	 * Constant to set the log mode to SELECTED meaning that only selected
	 * logging shall happen.
	 */
	public static final int   SELECTED = 1;

	/**
	 * Constant to set the log mode to ALL meaning that all logging shall happen.
	 */
	public static final int   ALL      = 2;

	/**
	 * prevent creation of instances of this class. Just use the static features.
	 */
	private Log() {
	}

	/**
	 * Always NONE, SELECTED or ALL, because setMode rejects anything else.
	 */
	private static int 			mode 	= NONE;

	public static void setMode(int newMode) {
		if ((newMode == NONE || newMode == SELECTED || newMode == ALL)==false)
		    throw new IllegalArgumentException("illegal mode: "+ newMode);
		mode = newMode;
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * returns whether or not logging is enabled unconditionally (the mode is
	 * anything but NONE). This method is used since in some cases preparation
	 * work has to be done. In order to minimize conditions to be tested, the
	 * actual condition is still to be tested on each statement. See also
	 * {@link #on(String)}.
	 * 
	 * @return <code>true</code> if the log mode is SELECTED or ALL,
	 * <code>false</code> otherwise.
	 */
	public static boolean on() {
	    return (mode != NONE);
	}

	/**
	 * returns whether or not logging is enabled (per default) for the given
	 * conditional key. If the logger is eg in SELECTED mode, only those
	 * log statements whose conditions are mapped to true are enabled.
	 * 
	 * @return <code>true</code> if the log mode is ALL or the given key is
	 * registered and mapped to true, <code>false</code> otherwise.
	 * 
	 * @throws NullPointerException
	 *             if <code>key</code> is <code>null</code>.
	 */
	public static boolean on(String key) {
		if (key == null)
			throw new NullPointerException("key must not be null");
		// In ALL mode every key is on, registered or not; in NONE mode every key is off. The null
		// check runs first, so a null key throws in every mode.
		if (mode == SELECTED) {
			Boolean b = (Boolean)registered.get(key);
			return (b != null && b.booleanValue());
		} else {
			return (mode != NONE);
		}
	}

	/**
	 * Maps each key to Boolean.TRUE or Boolean.FALSE. It is a plain HashMap with no locking, so
	 * concurrent register and lookup calls need outside synchronization.
	 */
	private static Map   	registered = new HashMap();

	/**
	 * registers a logging key with a dis/enabling. The key should be registered
	 * before {@link #on(String) on(key)} is called in a log statement.
	 * 
	 * @param key
	 * the conditional logging key.
	 * @param on
	 * <code>true</code> to enable that key, or <code>false</code>.
	 * 
	 * @throws NullPointerException
	 *             if <code>key</code> is <code>null</code>.
	 */
	public static void register(String key, boolean on) {
		if (key == null)
			throw new NullPointerException("key must not be null");
		// Silently overwrites an existing entry, unlike readFile, which rejects keys already
		// present.
		registered.put(key, on ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * unregisters a logging key with a dis/enabling. In SELECTED mode,
	 * unregistered keys will yield <code>false</code> in
	 * {@link #on(String) on(key)}.
	 * 
	 * @param key
	 * the conditional logging key.
	 * 
	 * @throws NullPointerException
	 *             if <code>key</code> is <code>null</code>.
	 */
	public static void unregister(String key) {
		if (key == null)
			throw new NullPointerException("key must not be null");
		registered.remove(key);
	}

	/**
	 * unregisters all logging keys. In SELECTED mode, all keys will now yield
	 * <code>false</code> in {@link #on(String) on(key)} unless of course they
	 * have been {@link #register(String, boolean) registered} again.
	 */
	public static void unregisterAll() {
		registered.clear();
	}

	/**
	 * returns the set of currently registered keys.
	 * 
	 * @return the set of currently registered keys.
	 */
	public static Set registeredKeys() {
		// This is the map's live key view. It reflects later registrations, and removing a key
		// from it unregisters that key.
		return registered.keySet();
	}

	/**
	 * loads a log description file setting the mode of the logger and the set of
	 * registered keys. The file contains the following items.
	 * <ul>
	 * <li>comments delimited by a # (this character must be the first
	 * non-blank character in a line)
	 * <li>an optional comment as documentation of the initialization
	 * <li>a mode initialization line (white space around is ignored) with the
	 * following <em>last</em> contents
	 * <ul>
	 * <li><code>---</code>: this sets login mode == NONE
	 * <li><code>xxx</code>: this sets login mode == SELECTED
	 * <li><code>+++</code>: this sets login mode == ALL
	 * </ul>
	 * <li>a key initiliaziation line (white space around is ignored) with the
	 * following contents.
	 * <ul>
	 * <li><code>-mykey</code>: the key mykey is registered mapped to
	 * <code>false</code>
	 * <li><code>+mykey</code>: the key mykey is registered mapped to
	 * <code>true</code>
	 * </ul>
	 * </ul>
	 * <p>
	 * The file is loaded in the ISO 8859_1 (Latin 1) character encoding. No
	 * multible definition of the same key is allowed but several files can be
	 * read e.g. via subsequent readFile operations without "overlap".
	 * 
	 * @param path
	 * the path to the description input file.
	 * 
	 * @throws IOException
	 * in case of any I/O related problem or violation
	 * of the log file typology (defined above).
	 */
	public static void readFile(String path) throws IOException {
		// "8859_1" names the ISO-8859-1 charset. writeFile uses the same encoding, so a written
		// file reads back with the same keys.
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(
				new FileInputStream(path), "8859_1"));
		try {
			String line;

			// Read initialization line.
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;
				line = line.trim();
				if (line.length() == 0)
					continue;
				if (line.charAt(0) != '#')
					break;
			}
			// The first non-blank line not starting with '#' must be exactly one of the three mode
			// tokens after trimming. The mode is set before any key is read, so a later error
			// leaves the new mode in place.
			if (line == null)
				throw new IOException(path + ":" + reader.getLineNumber()
				        + ": missing initializer");
			else if ("---".equals(line))
				setMode(NONE);
			else if ("xxx".equals(line))
				setMode(SELECTED);
			else if ("+++".equals(line))
				setMode(ALL);
			else
				throw new IOException(path + ":" + reader.getLineNumber()
				        + ": invalid initializer \"" + line + "\"");

			// Read key entries.
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == '#')
					continue;

				Boolean value;
				switch (line.charAt(0)) {
				case '+':
					value = Boolean.TRUE;
					break;
				case '-':
					value = Boolean.FALSE;
					break;
				default:
					throw new IOException(path + ":" + reader.getLineNumber()
					        + ": invalid entry \"" + line + "\"");
				}
				String key = line.substring(1).trim();
				if (key.length() == 0)
					throw new IOException(path + ":" + reader.getLineNumber()
					        + ": missing key");
				// Keys already registered, whether by an earlier readFile or by register(), also
				// count as duplicates, because readFile never clears the map. Entries read before
				// a failing line stay registered.
				if (registered.get(key) != null)
					throw new IOException(path + ":" + reader.getLineNumber()
					        + ": duplicate key \"" + key + "\"");
				registered.put(key, value);
			}
		} finally {
			// A failing close is swallowed so it cannot replace an exception thrown while reading.
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes a file that readFile accepts: an optional "# header" comment, the mode token, then
	 * one "+key" or "-key" line per key. An existing file at path is truncated. Keys are sorted
	 * with the default-locale Collator, so their order depends on the locale.
	 */
	public static void writeFile(String path, String header) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(path), "8859_1"));
		try {
			if (header != null) {
				// The "# " prefix makes readFile skip the header as a comment.
				writer.write("# " + header);
				writer.newLine();
			}

			switch (mode) {
			case NONE:
				writer.write("---");
				break;
			case SELECTED:
				writer.write("xxx");
				break;
			case ALL:
				writer.write("+++");
				break;
			}
			writer.newLine();

			Object[] entries = registered.keySet().toArray();
			Arrays.sort(entries, Collator.getInstance());
			for (int i = 0; i < entries.length; ++i) {
				Boolean b = (Boolean)registered.get(entries[i]);
				if (b.booleanValue())
					writer.write("+" + entries[i]);
				else
					writer.write("-" + entries[i]);
				writer.newLine();
			}
			writer.flush();
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
	}
}
