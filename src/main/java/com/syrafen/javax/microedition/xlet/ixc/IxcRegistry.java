package com.syrafen.javax.microedition.xlet.ixc;

import com.syrafen.xlet.ixc.IxcRegistryImpl;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.registry.Registry;

import javax.tv.xlet.XletContext;

/**
 * The Class IxcRegistry.
 */
public abstract class IxcRegistry implements Registry {

	/**
	 * Instantiates a new ixc registry.
	 */
	protected IxcRegistry() { }

	/**
	 * Returns the reference to the IxcRegistry corresponding to the
	 * specified XletContext.
	 *
	 * @param context
	 *            : the associated Xlet's context
	 * @return the ixc registry
	 */
	public static IxcRegistry getRegistry(XletContext context) {
		return IxcRegistryImpl.getIxcRegistryImpl(context);
	}

	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#lookup(java.lang.String)
	 */
	public abstract Remote lookup(String name) throws StubException,
			NotBoundException;

	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#bind(java.lang.String, java.rmi.Remote)
	 */
	public abstract void bind(String name, Remote obj) throws StubException,
			AlreadyBoundException;

	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#unbind(java.lang.String)
	 */
	public abstract void unbind(String name) throws NotBoundException,
			AccessException;

	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#rebind(java.lang.String, java.rmi.Remote)
	 */
	public abstract void rebind(String name, Remote obj) throws StubException,
			AccessException;

	/**
	 * Returns an array containing the names of all objects currently bound to
	 * this <code>Registry</code> that are accessible through this
	 * <code>Registry</code>. The names in the array have no specific order.
	 *
	 * @return an array containing all the names currently bound to this
	 *         <code>Registry</code>.
	 */
	public abstract String[] list();

	/**
	 * Remove all objects currently bound to this <code>Registry</code>.
	 */
	public abstract void unbindAll();
}
