/*
 * Security provider that maps a TrustManagerFactory algorithm name to EasyTrustManagerFactory, so
 * TLS code asking for that algorithm gets that factory.
 */
package com.syrafen.java.security;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

public final class EasyTrustProvider extends Provider
{
	private static final String mAlgorithm = "AlwaysTrustAlgorithm";
	private static final String mName = "EasyTrustProvider";
	private static final double mVersion = 1.0;	

	public EasyTrustProvider()
	{
		super(mName, mVersion, "EasyTrustProvider -- used when no TLS certs are provided on a BD disc.");
		// register the trust manager factory under its algorithm name
		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				// The key is "TrustManagerFactory." plus the factory's algorithm name. The class
				// is loaded once and cached in easyTrustManagerFactoryClass, and only its name is
				// stored.
				put("TrustManagerFactory." + EasyTrustManagerFactory.getAlgorithm(), ((easyTrustManagerFactoryClass == null) ?
				(easyTrustManagerFactoryClass = classForName("com.syrafen.java.security.EasyTrustManagerFactory")) : easyTrustManagerFactoryClass).getName());
				return null;
			}
		});
	}

	static Class easyTrustManagerFactoryClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Rethrown as an Error so callers such as the privileged action need no checked
			// exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
