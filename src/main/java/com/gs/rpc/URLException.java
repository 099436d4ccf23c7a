/*
 * Checked exception that only wraps the underlying cause it reports.
 */
package com.gs.rpc;

//
//	RPC地址异常
//
public class URLException extends Exception
{
	private static final long serialVersionUID = 7390255386254815342L;

	public URLException(Throwable cause)
	{
		super(cause);
	}
};
