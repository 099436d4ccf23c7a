package com.gs.rpc;

//
//	RPC服务器工厂,用于创建服务器
//
public interface ServerFactory
{
	//创建并返回一个rpc服务器
	Server create(String URL,Handler handler)throws URLException,ServerException;

	//释放该地址上的服务器所占用的资源
	void close(String URL);
};
