/*
 * The inter-xlet communication registry. Names are global: every xlet sees every binding. Each
 * xlet context has its own view, which remembers the names it bound so that unbindAll drops
 * exactly those when the xlet ends, and which alone may unbind or rebind them.
 */
package com.syrafen.xlet.ixc;

import com.syrafen.java.lang.XletClassLoader;
import com.syrafen.javax.microedition.xlet.ixc.IxcRegistry;
import com.syrafen.javax.microedition.xlet.ixc.StubException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.tv.xlet.XletContext;

public class IxcRegistryImpl extends IxcRegistry {

	/**
	 * XletContext -> its IxcRegistryImpl. Weak, so that an ended xlet's context can be collected.
	 */
	private static final Map mRegistries = new WeakHashMap();

	/**
	 * All bindings: name -> Binding.
	 */
	private static final Hashtable mBindings = new Hashtable();

	/**
	 * Names bound through this view.
	 */
	private Vector mBoundNames = new Vector();

	private static class Binding {
		Remote mObject;
		IxcRegistryImpl mOwner;

		Binding(Remote object, IxcRegistryImpl owner) {
			mObject = object;
			mOwner = owner;
		}
	}

	private IxcRegistryImpl() {
	}

	/**
	 * Returns the registry view of the given xlet context, the same one on every call.
	 */
	public static IxcRegistryImpl getIxcRegistryImpl(XletContext context) {
		synchronized (mRegistries) {
			IxcRegistryImpl registry = (IxcRegistryImpl) mRegistries.get(context);
			if (registry == null) {
				registry = new IxcRegistryImpl();
				mRegistries.put(context, registry);
			}
			return registry;
		}
	}

	public Remote lookup(String name) throws StubException, NotBoundException {
		Binding binding = (Binding) mBindings.get(name);
		if (binding == null) {
			throw new NotBoundException(name);
		}
		return stub(binding.mObject);
	}

	/**
	 * The caller's view of an object another xlet bound: its remote interfaces as the caller's
	 * class loader defines them, each call handed on to the object under its own xlet's loader.
	 */
	private static Remote stub(final Remote object) throws StubException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		final ClassLoader objectLoader = object.getClass().getClassLoader();
		if (!(loader instanceof XletClassLoader) || loader == objectLoader) {
			return object;
		}
		Vector interfaces = new Vector();
		try {
			for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
				Class[] types = c.getInterfaces();
				for (int i = 0; i < types.length; i++) {
					Class type = Remote.class.isAssignableFrom(types[i])
						? Class.forName(types[i].getName(), false, loader) : null;
					if (type != null && !interfaces.contains(type)) {
						interfaces.addElement(type);
					}
				}
			}
		}
		catch (ClassNotFoundException e) {
			throw new StubException(e.getMessage());
		}
		Class[] types = new Class[interfaces.size()];
		interfaces.copyInto(types);
		return (Remote) Proxy.newProxyInstance(loader, types, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// the method as the object's own xlet defines it, remote arguments as that xlet sees them
				Class[] types = method.getParameterTypes();
				for (int i = 0; i < types.length; i++) {
					types[i] = types[i].isPrimitive() ? types[i] : Class.forName(types[i].getName(), false, objectLoader);
				}
				Method target = Class.forName(method.getDeclaringClass().getName(), false, objectLoader)
					.getMethod(method.getName(), types);
				ClassLoader saved = XletClassLoader.setLoader(object);
				Object result;
				try {
					for (int i = 0; i < types.length; i++) {
						if (args[i] instanceof Remote) {
							args[i] = stub((Remote) args[i]);
						}
					}
					result = target.invoke(object, args);
				}
				catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
				finally {
					XletClassLoader.restoreLoader(saved);
				}
				// a remote result reaches the caller as its own interface types
				return (result instanceof Remote) ? stub((Remote) result) : result;
			}
		});
	}

	public void bind(String name, Remote obj) throws StubException, AlreadyBoundException {
		synchronized (mBindings) {
			if (mBindings.containsKey(name)) {
				throw new AlreadyBoundException(name);
			}
			mBindings.put(name, new Binding(obj, this));
			mBoundNames.addElement(name);
		}
	}

	public void unbind(String name) throws NotBoundException, AccessException {
		synchronized (mBindings) {
			Binding binding = (Binding) mBindings.get(name);
			if (binding == null) {
				throw new NotBoundException(name);
			}
			if (binding.mOwner != this) {
				throw new AccessException(name + " was bound by another xlet");
			}
			mBindings.remove(name);
			mBoundNames.removeElement(name);
		}
	}

	public void rebind(String name, Remote obj) throws StubException, AccessException {
		synchronized (mBindings) {
			Binding binding = (Binding) mBindings.get(name);
			if (binding != null && binding.mOwner != this) {
				throw new AccessException(name + " was bound by another xlet");
			}
			mBindings.put(name, new Binding(obj, this));
			if (!mBoundNames.contains(name)) {
				mBoundNames.addElement(name);
			}
		}
	}

	public String[] list() {
		synchronized (mBindings) {
			String[] names = new String[mBindings.size()];
			mBindings.keySet().toArray(names);
			return names;
		}
	}

	public void unbindAll() {
		synchronized (mBindings) {
			for (int i = 0; i < mBoundNames.size(); i++) {
				Object key = mBoundNames.elementAt(i);
				Binding binding = (Binding) mBindings.get(key);
				if (binding != null && binding.mOwner == this) {
					mBindings.remove(key);
				}
			}
			mBoundNames.removeAllElements();
		}
	}
}
