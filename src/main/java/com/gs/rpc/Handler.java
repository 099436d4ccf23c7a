/*
 * Callback handling one Argument arriving on a Channel, returning a Result.
 */
package com.gs.rpc;

//
//	RPC回调
//
public interface Handler
{
	Result handle(Argument arg,Channel channel)throws HandlerException;
};
