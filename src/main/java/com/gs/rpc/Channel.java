/*
 * Sends one Argument over an RPC channel and returns its Result.
 */
package com.gs.rpc;

//
//	RPC通道
//
public interface Channel
{
	Result invoke(Argument arg)throws ChannelException,HandlerException;
};
