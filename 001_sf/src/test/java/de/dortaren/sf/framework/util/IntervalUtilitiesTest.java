package de.dortaren.sf.framework.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;

import org.junit.Test;

/**
 * Runs IntervalUtilities.main as a program, since it ends with System.exit.
 */
public class IntervalUtilitiesTest
{
	/** Runs the class's main in a new JVM and returns what it printed. */
	public static String run(Class<?> main, String... args) throws Exception
	{
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = main.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void mainPrintsTheExtractedInterval() throws Exception
	{
		assertEquals("5 10:20:30\n", run(IntervalUtilities.class, "DDD hh:mm:ss", "5 10:20:30"));
	}
}
