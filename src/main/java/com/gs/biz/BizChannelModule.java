/*
 * Client-side channel module whose URL comes from its module settings and whose channels come from
 * BizUtility's RMI factory. An incoming reply argument becomes a CookieCondition, which stores the
 * reply's result and wakes whatever is waiting on that cookie.
 */
package com.gs.biz;

import com.gs.framework.ChannelModule;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.ModuleConstructException;
import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelFactory;
import com.gs.rpc.Handler;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

public abstract class BizChannelModule extends
		ChannelModule<BizResult, BizArgument> implements Handler, BizModule {
	
	public BizChannelModule() {
	}
	
	public BizChannelModule(String name, String url) throws ModuleConstructException {
		super(name, url);
	}

	@Override
	public String getChannelUrl() {
		try {
			return BizUtility.getProperty(BizUtility.MODULE, this.name, BizUtility.CHANNEL_URL);
		} catch (ConfiguratorException e) {
			// A missing url yields null rather than an exception.
			return null;
		}
	}

	@Override
	protected ChannelFactory getChannelFactory() {
		return BizUtility.getChannelFactory();
	}

	@Override
	public Result handle(Argument arg, Channel channel) throws HandlerException {
		/* This routine handles reply argument */
		if (arg instanceof ReplyArgument) {
			BizUtility.waken(new CookieCondition((ReplyArgument)arg));
		}
		return null;
	}
}
