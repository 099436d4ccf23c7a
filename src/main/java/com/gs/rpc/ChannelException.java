/*
 * Checked exception that carries either a plain message or an underlying cause, nothing more.
 */
package com.gs.rpc;

//
//	RPC通道异常
//
public class ChannelException extends Exception
{
	private static final long serialVersionUID = 3285017723601358921L;

	public ChannelException(String message)
	{
		super(message);
	}

	public ChannelException(Throwable cause)
	{
		super(cause);
	}
};
