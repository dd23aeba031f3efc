/*
 * Abstract SecureClassLoader that keeps its URLs in a Vector and uses them only to gate findClass.
 * Both constructors run the installed security manager's class-loader creation check before
 * copying each URL in array order; an empty array leaves the list empty.
 */
package org.dvb.lang;

import java.net.URL;
import java.security.SecureClassLoader;

public abstract class DVBClassLoader extends SecureClassLoader{

	private java.util.Vector mURLs;

	public DVBClassLoader(URL[] urls){

		SecurityManager securityManager;

		securityManager = System.getSecurityManager();
		if(securityManager != null){
			securityManager.checkCreateClassLoader();
		}
		if(mURLs == null){
			mURLs = new java.util.Vector();
		}	
		for(int i = 0; i < urls.length; i++)
			mURLs.addElement(urls[i]);
	}

	public DVBClassLoader(URL[] urls, ClassLoader parent){
		super(parent);
		SecurityManager securityManager;

		securityManager = System.getSecurityManager();
		if(securityManager != null){
			securityManager.checkCreateClassLoader();
		}
				if(mURLs == null){
					mURLs = new java.util.Vector();
				}
				for(int i = 0; i < urls.length; i++)
					mURLs.addElement(urls[i]);

	}

	/**
	 * Compares the class name against each stored URL as a string and delegates to the superclass
	 * at the first URL that contains the name as a substring. With no match, or no URLs at all, it
	 * throws ClassNotFoundException.
	 */
	protected Class findClass(String name) throws ClassNotFoundException {

		if(name == null){
			throw new NullPointerException("the name of the class is null\n");
		}
		else{

			for(int i = 0; i < mURLs.size(); i++){
				String url = mURLs.elementAt(i).toString();
				if (url.indexOf(name) != -1)
					return super.findClass (name);
			}
		}
		throw new ClassNotFoundException(name);
	}

	public static DVBClassLoader newInstance(URL[] urls){
		SecurityManager securityManager;

		securityManager = System.getSecurityManager();
		return null;
	}

	public static DVBClassLoader newInstance(URL[] urls, ClassLoader parent){
		SecurityManager securityManager;

		securityManager = System.getSecurityManager();
		if(securityManager != null){
			return null;
		}
		return null;
	}


}
