package com.syrafen.javax.microedition.xlet.ixc;

import java.rmi.RemoteException;

/**
 * This exception is thrown due to the problems related to Stubs as remote
 * objects.
 */
public class StubException extends RemoteException {

	/**
	 * Instantiates a new stub exception.
	 */
	public StubException() {
		super();
	}

	/**
	 * Instantiates a new stub exception.
	 *
	 * @param stg the stg
	 */
	public StubException(String stg) {
		super(stg);
	}

	/**
	 * Instantiates a new stub exception.
	 *
	 * @param stg the stg
	 * @param exc the exc
	 */
	public StubException(String stg, Throwable exc) {
		super(stg, exc);
	}
}
