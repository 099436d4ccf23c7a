package com.gs.rpc;

//
//	RPC调用结果
//
public interface Result extends java.io.Serializable
{
};
