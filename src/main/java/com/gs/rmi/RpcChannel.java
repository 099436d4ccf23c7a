/*
 * Remote RMI channel: callers register an RpcHandler under a cookie with advise, drop it with
 * unadvise, send tick, and call invoke.
 */
package com.gs.rmi;

import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

public interface RpcChannel extends java.rmi.Remote
{
	int advise(RpcHandler handler,int cookie)throws java.rmi.RemoteException,HandlerResumeException;
	void unadvise(int cookie)throws java.rmi.RemoteException;
	void tick()throws java.rmi.RemoteException;
	Result invoke(RpcArgument arg)throws java.rmi.RemoteException,HandlerException,HandlerInvalidException,HandlerRejectedException;
}
