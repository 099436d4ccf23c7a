/*
 * RPC server contract: run it, and stop it with close.
 */
package com.gs.rpc;

//
//	RPC服务器,执行,阻止/关闭功能
//
public interface Server
{
	void run()throws ServerException;

	void close()throws ServerException;
};
