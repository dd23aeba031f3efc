/*
 * Trust manager factory of EasyTrustProvider: its one trust manager accepts every certificate
 * chain. The provider is not registered, so nothing uses this factory unless a host installs it.
 */
package com.syrafen.java.security;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

public final class EasyTrustManagerFactory extends TrustManagerFactorySpi
{
	private static final String mAlgorithm = "AlwaysTrustAlgorithm";

	private static final X509Certificate[] mNoIssuers = new X509Certificate[0];

	private static final TrustManager[] mTrustManagers = new TrustManager[] {
		new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType)
			{
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return mNoIssuers;
			}
		}
	};

	public static String getAlgorithm()
	{
		return mAlgorithm;
	}

	protected void engineInit(KeyStore keyStore)
	{
	}

	protected void engineInit(ManagerFactoryParameters params)
	{
	}

	protected TrustManager[] engineGetTrustManagers()
	{
		return (TrustManager[]) mTrustManagers.clone();
	}
}
