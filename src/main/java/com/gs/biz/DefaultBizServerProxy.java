/*
 * Concrete channel module that forwards submissions to the inherited ChannelModule behaviour and
 * handles incoming replies by waking the matching cookie condition.
 */
package com.gs.biz;

import com.gs.framework.ModuleException;
import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

public class DefaultBizServerProxy extends BizChannelModule {
	
	public DefaultBizServerProxy() {
	}

	@Override
	public BizResult submit(BizArgument arg) throws ModuleException {
		return super.submit(arg);
	}

	@Override
	public Result handle(Argument arg, Channel channel) throws HandlerException {
		return super.handle(arg, channel);
	}

}
