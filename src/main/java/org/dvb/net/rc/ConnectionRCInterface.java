package org.dvb.net.rc;

import java.io.IOException;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * The RCInterface instances represent
 * connection-oriented network interfaces.
 * 
 * <P>RCInterface instances report changes in connection status through
 * listeners that implement the ConnectionListener interface. 
 * 
 * @see RCInterfaceManager
 * @see ConnectionParameters
 * @see ConnectionListener
 */
public class ConnectionRCInterface extends RCInterface implements ResourceProxy
{
	/**
	 * Creates a new ConnectionRCInterface object.
	 */
	protected ConnectionRCInterface()
	{
	}
	
	/**
	 * Indicates whether this connection interface is connected.
	 */
	public boolean isConnected()
	{
		return false;
	}
	
	/**
	 * Gets the estimated setup time (in seconds) for this connection interface.
	 */
	public float getSetupTimeEstimate()
	{
		return 0f;
	}

	/**
	 * Reserves ownership of a resource.
	 * 
	 * @param client the client that wishes to use the Resource.
	 * @param data private data given to the Resource
	 * Manager for the purposes of the reservation invocation
	 */
	public void reserve(ResourceClient client, Object data)
			throws PermissionDeniedException, SecurityException
	{
	}
	
	/**
	 * Release the resource.
	 */
	public void release()
	{
	}
	
	/**
	 * Establishes a connection to the parameters that are currently set.
	 */
	public void connect()
			throws PermissionDeniedException, IOException
	{
	}
	
	/**
	 * Disconnects the connection.
	 */
	public void disconnect()
			throws PermissionDeniedException
	{
	}
	
	/**
	 * Gets the current target of this interface
	 */
	public ConnectionParameters getCurrentTarget()
			throws IncompleteTargetException
	{
		return null;
	}
	
	/**
	 * Sets the current target of this interface.
	 * 
	 * @param target the new target
	 */
	public void setTarget(ConnectionParameters target)
			throws IncompleteTargetException, PermissionDeniedException
	{
	}
	
	/**
	 * Restores the current target of this interface to its
	 * default values.
	 */
	public void setTargetToDefault()
			throws PermissionDeniedException, SecurityException
	{
	}
	
	/**
	 * Gets the ResourceClient currently using this connection interface.
	 */
	public org.davic.resources.ResourceClient getClient()
	{
		return null;
	}

	/**
	 * Adds a listener to this interface.
	 */
	public void addConnectionListener(ConnectionListener cl)
	{
	}

	/**
	 * Removes a listener from this interface.  
	 */
	public void removeConnectionListener(ConnectionListener cl)
	{
	}

}
