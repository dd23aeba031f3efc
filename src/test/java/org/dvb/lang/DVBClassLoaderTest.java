package org.dvb.lang;

import static org.junit.Assert.fail;

import java.net.URL;

import org.junit.Test;

public class DVBClassLoaderTest
{
	/** A class the loader can't find is reported as not found, also when its name is in one of the URLs. */
	@Test
	public void missingClassIsNotFound() throws Exception
	{
		DVBClassLoader loader = new DVBClassLoader(new URL[] { new URL("file:/disc/BDMV/JAR/Missing/") }) {};
		String[] names = { "Missing", "Absent" };
		for (int i = 0; i < names.length; i++) {
			try {
				loader.loadClass(names[i]);
				fail("loaded " + names[i]);
			} catch (ClassNotFoundException e) {
			}
		}
	}
}
