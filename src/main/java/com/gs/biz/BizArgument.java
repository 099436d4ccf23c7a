/*
 * RPC argument that exposes a command name, named string properties, a serializable extra and
 * parameters.
 */
package com.gs.biz;

import com.gs.rpc.Argument;

import java.io.Serializable;

public interface BizArgument extends Argument {

	public BizArgument rename(String command);

	public String getCommand();
	
	public String getProperty(String property);
	
	public Serializable getExtra();
	
	public Object getParams();
	
}
