/*
 * Runs the launcher in a child JVM on a one-title disc, captures everything it prints, and then
 * checks what the xlet's DVBTest calls, logger, trace and standard output left behind. The run
 * method builds the disc and starts the process, then reads its merged output line by line until
 * the stream closes. The test methods only inspect that captured text and the output file under
 * the persistent root. The xlet's final " done" line triggers a quit command, and a watchdog
 * thread bounds the whole run.
 */
package org.dvb.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bdjhost.TestDisc;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The test harness and the platform's output, as the player prints it: the launcher runs in a process of its own. */
public class DVBTestTest
{
	private static String mOutput = "";
	private static File mRoot;

	/**
	 * The xlet's last statement prints the line ending in " done", so that line is the signal that
	 * every other output has already been written.
	 */
	private static final String XLET = "package t;\n"
		+ "import org.dvb.test.DVBTest;\n"
		+ "public class X implements javax.tv.xlet.Xlet {\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public void startXlet() {\n"
		+ "    try { DVBTest.log(\"t\", \"hello\"); DVBTest.log(\"t\", 42); DVBTest.prompt(\"t\", 1, \"press\");\n"
		+ "      DVBTest.terminate(\"t\", DVBTest.PASS); } catch (Exception e) { e.printStackTrace(); }\n"
		+ "    com.syrafen.util.logging.Logger.getLogger().log(com.syrafen.util.logging.Level.SEVERE, \"severe message\", new Exception());\n"
		+ "    com.syrafen.util.BDJ_Trace trace = new com.syrafen.util.BDJ_Trace(\"xlet trace\");\n"
		+ "    trace.DumpInfo(\"traced\"); trace.dispose();\n"
		+ "    System.out.println(\"caf\\u00e9 done\");\n"
		+ "  }\n"
		+ "}\n";

	@BeforeClass
	public static void run() throws Exception
	{
		// A fresh persistent root, so DVBTestOutput.txt holds only what this run wrote.
		mRoot = Files.createTempDirectory("nvs").toFile();
		File disc = TestDisc.create("title 1 jar 00001 xlet t.X org 5 app 1\n");
		TestDisc.addJar(disc, "00001", new String[] { "t.X", XLET });
		List command = new Vector();
		command.add(System.getProperty("java.home") + "/bin/java");
		// Passes on this JVM's own arguments so that the child runs with the same settings.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-Ddvb.persistent.root=" + mRoot);
		command.add("-cp");
		// the platform's JAR first, as on the player (see TestDisc.boot)
		command.add(new File(bdjhost.Main.class.getProtectionDomain().getCodeSource().getLocation().toURI())
			+ File.pathSeparator + System.getProperty("java.class.path"));
		command.add("bdjhost.Main");
		command.add(disc.getPath());
		// Standard error is merged into the output, so stack traces and logger output land in
		// mOutput along with standard output.
		final Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread watchdog = new Thread() {
			public void run() {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
				}
				// After 60 seconds the child is destroyed, so readLine returns null and a hung
				// launcher can't block the class forever.
				p.destroy();
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
		// Decoded as UTF-8, so the accented word printed by the xlet compares equal to the
		// expected text.
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			mOutput += line + "\n";
			// Quitting only after the last line leaves the loop reading until the child closes its
			// output.
			if (line.endsWith(" done")) {
				OutputStream out = p.getOutputStream();
				out.write("quit\n".getBytes());
				out.flush();
			}
		}
		p.waitFor();
	}

	@Test
	public void logPromptAndTerminateReachThePlayerAndTheOutputFile() throws Exception
	{
		assertTrue(mOutput, mOutput.contains("=== App[Thread]ID : t Message : hello\n"));
		assertTrue(mOutput.contains("=== App[Thread]ID : t Number : 42\n"));
		assertTrue(mOutput.contains("=== App[Thread]ID : t Control Code : 1 Message : press\n"));
		// The file lies under the organisation id 5 that the disc gives the xlet, and it holds one
		// line for the terminate call.
		assertEquals("t#0\n", new String(Files.readAllBytes(new File(mRoot, "5/DVBTestOutput.txt").toPath())));
	}

	@Test
	public void loggerTracesAndStandardOutputReachThePlayer() throws Exception
	{
		// The logged exception's stack trace begins with the xlet's startXlet frame.
		assertTrue(mOutput, mOutput.contains("Error: severe message. \nEXCEPTION LOGGED.null\n[t.X.startXlet("));
		assertTrue(mOutput.contains("xlet trace: traced\n"));
		assertTrue(mOutput.contains("caf\u00e9 done\n"));
	}
}
