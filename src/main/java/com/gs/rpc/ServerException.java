/*
 * Checked exception built only by wrapping another throwable as its cause.
 */
package com.gs.rpc;

//
//	RPC服务器异常
//
public class ServerException extends Exception
{
	private static final long serialVersionUID = -4458923136602377140L;

	public ServerException(Throwable cause)
	{
		super(cause);
	}
};
