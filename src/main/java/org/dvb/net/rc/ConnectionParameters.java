package org.dvb.net.rc;

import java.net.InetAddress;
import java.util.Vector;

/**
 * The ConnectionParameters class encapsulates the parameters 
 * required to establish a connection over an
 * RCInterface
 * 
 */
public class ConnectionParameters
{
	private String number;
	private String username;
	private String password;
	private Vector mDNSs;
	
	/**
	 * Constructs a ConnectionParameters object for the specified number, 
	 * username and password.
	 * 
	 * @param number
	 * @param username
	 * @param password
	 */
	public ConnectionParameters(String number, String username, String password)
	{
		this.mDNSs = new Vector();
		this.number = number;
		this.username = username;
		this.password = password;
	}
	
	public ConnectionParameters(String number, String username, String password, InetAddress[] dns)
	{
		this.number = number;
		this.username = username;
		this.password = password;
		
		if (this.mDNSs == null)
		{
			this.mDNSs = new Vector();
		}
		
		for (int i=0; i< dns.length; i++)
		{
			this.mDNSs.addElement(dns[i]);
		}
	}
	
	/**
	 * Gets the target of this ConnectionParameters
	 * object 
	 */
	public String getTarget()
	{
		return this.number;
	}
	
	/**
	 * Gets the username of this ConnectionParameters
	 * object.
	 */
	public String getUsername()
	{
		return this.username;
	}
	
	/**
	 * Gets the password of this ConnectionParameters
	 * object
	 */
	public String getPassword()
	{
		return this.password;
	}
	
	/**
	 * Gets the IP addresses of the DNS servers associated with
	 * this ConnectionParameters
	 * object.
	 * 
	 * @return the DNS server addresses, or null if there are none
	 */
	public InetAddress[] getDNSServer() 
	{
		if (this.mDNSs.size() == 0)
		{
			return null;
		}
		
		InetAddress[] ret = new InetAddress[this.mDNSs.size()];
		
		for (int i=0; i < this.mDNSs.size(); i++)
		{
			ret[i] = (InetAddress)this.mDNSs.get(i);
		}
		
		return ret;
	}
	
}
