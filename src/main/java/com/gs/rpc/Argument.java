package com.gs.rpc;

//
//	RPC调用参数的基础接口,所有的调用参数都要实现该接口
//
public interface Argument extends java.io.Serializable
{
};
