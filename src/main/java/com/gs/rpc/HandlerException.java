/*
 * Wraps a cause only; the fixed serialVersionUID governs serialization compatibility.
 */
package com.gs.rpc;

//
//	RPC回调异常,可经RMI传回调用方
//
public class HandlerException extends Exception
{
	private static final long serialVersionUID = -1962540385527308815L;

	public HandlerException(Throwable cause)
	{
		super(cause);
	}
};
