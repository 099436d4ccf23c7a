/*
 * Serializable envelope that pairs a client cookie with the Argument for LocalServer.invoke.
 * toString shows only the argument.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;

import java.io.Serializable;

public class RpcArgument implements Serializable
{
	private static final long serialVersionUID = 1018755672618543965L;
	
	private final int cookie;
	private Argument arg;
	
	/**
	 * Cookie -1 means there is no registered client channel. setArgument returns this, so one
	 * instance can be refilled and passed along.
	 */
	public RpcArgument()
	{
		this.cookie = -1;
	}
	
	public RpcArgument(int cookie, Argument arg)
	{
		this.cookie = cookie;
		this.arg = arg;
	}
	
	public int getCookie()
	{
		return cookie;
	}
	
	public Argument getArgument()
	{
		return arg;
	}
	
	public RpcArgument setArgument(Argument arg)
	{
		this.arg = arg;
		return this;
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(arg);
	}
}
