/*
 * Static front end for inter-xlet object registration: each call fetches the registry instance for
 * the given XletContext through IxcRegistryImpl.getIxcRegistryImpl and forwards to it. bind,
 * unbind and rebind first qualify the name with the caller's own organisation and application ids.
 * lookup instead takes a full path and only checks that its first two segments parse as
 * hexadecimal. Exceptions from the implementation are translated into the ones these methods
 * declare.
 */
package org.dvb.io.ixc;

import com.syrafen.javax.microedition.xlet.ixc.StubException;
import com.syrafen.xlet.ixc.IxcRegistryImpl;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.tv.xlet.XletContext;

public class IxcRegistry {
	private static final boolean DEBUG = false;

	public static Remote lookup(XletContext xc, String path) throws NotBoundException, RemoteException {
		if (path == null) {
			throw new NullPointerException("Path must be non-null.");
		}

		// The path needs at least three slashes, as in "/1a/2b/svc": orgId becomes "1a" and appId
		// "2b", and both are parsed as hex only to validate them. With fewer slashes indexOf gives
		// -1 and substring throws StringIndexOutOfBoundsException.
		int firstSlash = path.indexOf('/');
		int secondSlash = path.indexOf('/',firstSlash + 1);
		String orgId = path.substring(firstSlash + 1, secondSlash);
		// NumberFormatException is an IllegalArgumentException, so a non-hex segment such as "zz"
		// is caught here and rethrown with a clearer message.
		try {
			Long.parseLong(orgId, 16);
		}
		catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Path orgid is invalid.");
		}
		int thirdSlash = path.indexOf('/', secondSlash + 1);
		String appId = path.substring(secondSlash + 1, thirdSlash);
		try {
			Integer.parseInt(appId, 16);
		}
		catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Path appid is invalid.");
		}

		try {
			return IxcRegistryImpl.getIxcRegistryImpl(xc).lookup(path);
		}
		catch (StubException e) {
			throw new RemoteException ("Error generating stub class!", e);
		}
	}


	public static void bind(XletContext xc, String name, Remote obj) throws AlreadyBoundException {
		if (xc == null || name == null || obj == null) {
			throw new NullPointerException("Arguments xc, name and obj can't be null.");
		}

		String path = getRegistryEntryName(xc, name);	
		try {
			IxcRegistryImpl.getIxcRegistryImpl(xc).bind(path, obj);
		}
		catch (StubException e) {
			throw new IllegalArgumentException ("Bind caught StubException " + e.getMessage() + ".");
		}
	}

	/**
	 * AccessException from the implementation is reported as NotBoundException, the only checked
	 * exception unbind declares.
	 */
	public static void unbind(XletContext xc, String name) throws NotBoundException {
		if (xc == null || name == null) {
			throw new NullPointerException("Arguments xc, name and obj must be non-null.");
		}
		String path = getRegistryEntryName(xc, name);	
		try {
			IxcRegistryImpl.getIxcRegistryImpl(xc).unbind(path);
		}
		catch (AccessException e) {
			throw new NotBoundException ("Unbind caught AccessException " + e.getMessage() + ".");
		}
	}


	/**
	 * Declares no checked exceptions, so StubException becomes IllegalArgumentException and
	 * AccessException becomes a plain RuntimeException.
	 */
	public static void rebind(XletContext xc, String name, Remote obj) {
		if (xc == null || name == null || obj == null) {
			throw new NullPointerException("Arguments xc, name and obj must be non-null");
		}

		String path = getRegistryEntryName(xc, name);
		try {
			IxcRegistryImpl.getIxcRegistryImpl(xc).rebind(path, obj);
		}
		catch (StubException e) {
			throw new IllegalArgumentException ("Rebind caught StubException " + e.getMessage() + ".");
		}
		catch (AccessException e) {
			throw new RuntimeException ("Rebind caught AccessException " + e.getMessage() + ".");
		}
	}

	public static String[] list(XletContext xc) {
		return IxcRegistryImpl.getIxcRegistryImpl(xc).list();
	}

	public static void unbindAll(XletContext xc) {
		IxcRegistryImpl reg = IxcRegistryImpl.getIxcRegistryImpl(xc);
		reg.unbindAll();
	}

	/**
	 * Builds "/" + org id + "/" + app id + "/" from the xlet properties. With ids 5 and 2, "svc"
	 * becomes "/5/2/svc", while "/5/2/svc" is returned unchanged, so the prefix is never doubled.
	 */
	private static String getRegistryEntryName(XletContext xc, String name) {
		Object o = xc.getXletProperty("dvb.org.id");
		String OID = o.toString();
		o = xc.getXletProperty("dvb.app.id");
		String AID = o.toString();
		String prefix = "/" + OID + "/" + AID + "/";
		if (name.startsWith(prefix)) {
			return name;
		}
		else {
			return prefix + name;
		}
	}

}
