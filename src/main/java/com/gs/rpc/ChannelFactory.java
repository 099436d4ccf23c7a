package com.gs.rpc;

//
//	RPC通道管理器
//
public interface ChannelFactory
{
	//重新分配或者创建一个新的公开信道,可以进行操作和回调提供通知
	Channel alloc(String URL,Handler handler)throws URLException,ChannelException;

	//重新分配或者创建一个新的公开信道
	Channel alloc(String URL)throws URLException,ChannelException;

	//释放信道
	void free(Channel channel)throws ChannelException;
};
