/*
 * Remote RMI callback that takes an Argument and returns a Result.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

public interface RpcHandler extends java.rmi.Remote
{
	Result handler(Argument arg)throws java.rmi.RemoteException,HandlerException;
}
