package de.dortaren.sf.framework.util;

import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Miscellaneous debug utilities.
 *
 */
public class DebugUtilities
{
	private DebugUtilities()
	{ }

	/** Focus observer instance. */
	private static FocusObserver focusObserver;

	/** Installs global focus observer. */
	public static void installFocusObserver(PrintStream out)
	{
		// Repeated calls are ignored, even with a different stream, until uninstallFocusObserver()
		// is called.
		if (focusObserver == null) {
			focusObserver = new FocusObserver(out);
			// Reports only changes of the permanent focus owner, not temporary focus changes.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", focusObserver);
		}
	}

	/** Uninstalls global focus observer. */
	public static void uninstallFocusObserver()
	{
		if (focusObserver != null) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusObserver);
			focusObserver = null;
		}
	}

	/**
	 * Helper class for focus observation.
	 */
	private static class FocusObserver implements PropertyChangeListener
	{
		private PrintStream out;

		public FocusObserver(PrintStream out)
		{
			this.out = out;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			out.println("[FO] " + EventUtilities.toString(e.getNewValue()));
		}
	}

	/**
	 * Dumps a general map.
	 */
	public static void dumpMap(Map map, String header, PrintStream out)
	{
		if (header != null) {
			out.println(header);
		}
		if (map != null) {
			if (!map.isEmpty()) {
				for (Iterator iter = map.entrySet().iterator();  iter.hasNext(); ) {
					Map.Entry entry = (Map.Entry)iter.next();
					out.println("  " + entry.getKey() + " -> " + entry.getValue());
				}
			}
			else {
				out.println("  <empty>");
			}
		}
		else {
			out.println("  <null>");
		}
	}

	/**
	 * Dumps an input map.
	 */
	public static void dumpInputMap(InputMap im, String header, PrintStream out)
	{
		if (header != null) {
			out.println(header);
		}
		if (im != null) {
			KeyStroke[] keys = im.allKeys();
			if (keys != null && keys.length > 0) {
				for (int i = 0;  i < keys.length;  i++) {
					out.println("  " + keys[i] + " -> " + im.get(keys[i]));
				}
			}
			else {
				out.println("  <empty>");
			}
		}
		else {
			out.println("  <null>");
		}
	}

	/**
	 * Dumps an action map.
	 */
	public static void dumpActionMap(ActionMap am, String header, PrintStream out)
	{
		if (header != null) {
			out.println(header);
		}
		if (am != null) {
			Object[] keys = am.allKeys();
			if (keys != null && keys.length > 0) {
				for (int i = 0;  i < keys.length;  i++) {
					out.println("  " + keys[i] + " -> " + am.get(keys[i]));
				}
			}
			else {
				out.println("  <empty>");
			}
		}
		else {
			out.println("  <null>");
		}
	}

	/**
	 * Returns the property change listeners of an object, if any, or null if not implemented.
	 */
	public static PropertyChangeListener[] getPropertyChangeListeners(Object obj)
	{
		try {
			// Found by reflection, so any class with a public no-argument
			// getPropertyChangeListeners() works. A null obj, a missing method or a wrong return
			// type all end in the catch and return null.
			Method m = obj.getClass().getMethod("getPropertyChangeListeners", null);
			return (PropertyChangeListener[])m.invoke(obj, null);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Dumps all property change listeners for an object implementing getPropertyChangeListeners().
	 */
	public static void dumpPropertyChangeListeners(Object obj, String header, PrintStream out)
	{
		if (header != null) {
			out.println(header);
		}
		PropertyChangeListener[] listeners = getPropertyChangeListeners(obj);
		if (listeners != null) {
			if (listeners.length > 0) {
				for (int i = 0;  i < listeners.length;  i++) {
					// A proxy wraps a listener registered for a single property; it is unwrapped
					// so the real listener and the property name are both shown.
					if (listeners[i] instanceof PropertyChangeListenerProxy) {
						Object l = ((PropertyChangeListenerProxy)listeners[i]).getListener();
						Object n = ((PropertyChangeListenerProxy)listeners[i]).getPropertyName();
						out.println("  " + i + ": " + EventUtilities.toString(l) + " (" + n + ")");
					}
					else {
						out.println("  " + i + ": " + EventUtilities.toString(listeners[i]));
					}
				}
			}
			else {
				out.println("  <none>");
			}
		}
		else {
			out.println("  <null>");
		}
	}

	/**
	 * Prints the whole stack trace of the given throwable to System.err.
	 */
	public static void printStackTrace(Throwable t)
	{
		printStackTrace(t, System.err);
	}

	/**
	 * Prints the whole stack trace of the given throwable to the given stream.
	 */
	public static void printStackTrace(Throwable t, PrintStream out)
	{
		printStackTrace(t, out, 0);
	}
	
	/**
	 * Prints the stack trace of the given throwable, to the given stream.
	 * Prints first maxlines stack lines on maxlines > 0. Prints whole stack trace on maxlines <= 0.
	 */
	public static void printStackTrace(Throwable t, PrintStream out, int maxlines)
	{
		StackTraceElement[ ] trace = t.getStackTrace();
		// A value of 0 or less, or more than the trace holds, prints everything. For example,
		// maxlines 5 on a 3-frame trace prints 3 frames.
		if (maxlines <= 0 || maxlines > trace.length) maxlines = trace.length;
		out.println(t);
		for (int i = 0;  i < maxlines;  i++) {
			out.println("\tat " + trace[i]);
		}
	}
	
	/**
	 * Converts a duration given in ms into an informational string.
	 * The string has the format "D HH:MM:SS.III unit".
	 */
	public static String getDurationString(long millis)
	{
		return getDurationString(millis, false, true);
	}
	
	
	/**
	 * Converts a duration given in ms into an informational string.
	 * The string has the format "D HH:MM:SS.III unit".
	 */
	public static String getDurationString(long millis, boolean addLeadingZeros, boolean addUnit)
	{
 		StringBuffer buf = new StringBuffer(32);
 		
 		if (millis < 0) {
 			millis = -millis;
 			buf.append('-');
 		}
 		
 		// Each step keeps the remainder for the current field and passes the rest on. For example,
 		// 3723004 ms gives f=4, s=3, m=2, h=1.
 		int f = (int)(millis % 1000); millis /= 1000;
 		int s = (int)(millis % 60);   millis /= 60;
 		String unit = "seconds";
 		// Larger fields are shown only when they are non-zero or leading zeros are requested. The
 		// unit names the largest field shown: 3723004 gives "1:02:03.004 hours", or "0
 		// 01:02:03.004 days" with leading zeros.
 		if (addLeadingZeros || millis > 0) {
 			int m = (int)(millis % 60);   millis /= 60;
 			unit = "minutes";
 			if (addLeadingZeros || millis > 0) {
 				int h = (int)(millis % 24);   millis /= 24;
 				unit = "hours";
 				if (addLeadingZeros || millis > 0) {
 					int d = (int)millis;
 					unit = "days";
 					buf.append(d).append(' ');
 					if (h < 10) buf.append('0');
 				}
 				buf.append(h).append(':');
 				if (m < 10) buf.append('0');
 			}
 			buf.append(m).append(':');
 			if (s < 10) buf.append('0');
 		}
 		buf.append(s).append('.');
 		// Pads milliseconds to three digits, so 4 becomes "004".
 		if (f < 10) {
 			buf.append('0').append('0');
 		}
 		else if (f < 100) {
 			buf.append('0');
 		}
 		buf.append(f);
 		if (addUnit) buf.append(' ').append(unit);
		
		return buf.toString();
	}
}
