package bdjhost;

import com.syrafen.blurayemulator.BDJEmulator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Test discs: a directory laid out as the stand-in reads it, with titles.txt and xlet JARs compiled
 * from source by the test itself. Each test class runs in its own VM (surefire reuseForks=false), so
 * each boots the platform once, on its own disc, before anything installs the security manager.
 */
public class TestDisc
{
	public static File create(String titles) throws IOException
	{
		File disc = Files.createTempDirectory("disc").toFile();
		new File(disc, "BDMV/JAR").mkdirs();
		Writer w = new FileWriter(new File(disc, "titles.txt"));
		w.write(titles);
		w.close();
		return disc;
	}

	/** Compiles the given sources (pairs of class name and source text) into BDMV/JAR/JJJJJ.jar. */
	public static void addJar(File disc, String jar, String[] sources) throws IOException
	{
		File src = Files.createTempDirectory("src").toFile();
		String[] args = new String[sources.length / 2 + 4];
		args[0] = "-d";
		args[1] = src.getPath();
		args[2] = "-cp";
		args[3] = System.getProperty("java.class.path");
		for (int i = 0; i < sources.length; i += 2) {
			File f = new File(src, sources[i].replace('.', '/') + ".java");
			f.getParentFile().mkdirs();
			Writer w = new FileWriter(f);
			w.write(sources[i + 1]);
			w.close();
			args[4 + i / 2] = f.getPath();
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac.run(null, null, null, args) != 0)
			throw new IOException("test xlet does not compile");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(disc, "BDMV/JAR/" + jar + ".jar")));
		addClasses(out, src, "");
		out.close();
	}

	private static void addClasses(JarOutputStream out, File dir, String prefix) throws IOException
	{
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				addClasses(out, files[i], prefix + files[i].getName() + "/");
			} else if (files[i].getName().endsWith(".class")) {
				out.putNextEntry(new JarEntry(prefix + files[i].getName()));
				out.write(Files.readAllBytes(files[i].toPath()));
				out.closeEntry();
			}
		}
	}

	/**
	 * Boots the platform on the disc as the launcher does. The platform's classes are loaded first:
	 * on the player they come from its JAR, while here the test classes' directory stands before it on
	 * the class path, and a class first looked up there during a permission check would check again.
	 */
	public static BDJEmulator boot(File disc) throws Exception
	{
		File jar = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		JarFile classes = new JarFile(jar);
		for (Enumeration e = classes.entries(); e.hasMoreElements();) {
			String name = ((JarEntry)e.nextElement()).getName();
			if (name.endsWith(".class"))
				Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Main.class.getClassLoader());
		}
		classes.close();
		return Main.boot(disc);
	}
}
