package org.dvb.net.rc;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;

import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusListener;

/**
 * Applications have to contact the RCInterfaceManager in order to get
 * references to RCInterface instances that can be used to create 
 * sockets and URL connections.
 * 
 * The interface is also seen as a ResourceServer.
 * 
 */
public class RCInterfaceManager implements ResourceServer
{
	private static RCInterfaceManager theRCInterfaceManager = null;
	
	protected RCInterfaceManager()
	{
		
	}
	/**
	 * Gets a reference to the singleton instance of
	 * RCInterfaceManager.
	 */
	public static RCInterfaceManager getInstance()
	{
		if (theRCInterfaceManager == null)
		{
			theRCInterfaceManager = new RCInterfaceManager();
		}
		
		return theRCInterfaceManager;
	}
	
	/**
	 * Gets a list of RCInterfaces that are available on the receiver.
	 */
	public RCInterface[] getInterfaces()
	{
		return null;
	}
	
	/**
	 * Gets a RCInterface instance that can be used to create
	 * Sockets connected to the host with the specified addr.
	 * 
	 * @param addr the remote address
	 */
	public RCInterface getInterface(InetAddress addr)
	{
		return null;
	}
	
	/**
	 * Gets a RCInterface instance that has been used to
	 * create the Socket instance.
	 * 
	 * @param socket the socket
	 */
	public RCInterface getInterface(Socket socket)
	{
		return null;
	}

	/**
	 * Gets a RCInterface instance that has been used to 
	 * create the URLConnection instance.
	 * 
	 * @param connection the URL connection
	 */	
	public RCInterface getInterface(URLConnection connection)
	{
		return null;
	}
	
	/**
	 * Adds a ResourceStatusEventListener to the RCInterfaceManager.
	 * 
	 * @param lsnr the listener to add
	 */
	public void addResourceStatusEventListener(ResourceStatusListener lsnr)
	{
	}

	/**
	 * Removes a ResourceStatusEventListener from the 
	 * RCInterfaceManager.
	 * 
	 * @param lsnr the listener to remove
	 */
	public void removeResourceStatusEventListener(ResourceStatusListener lsnr)
	{
	}

}
