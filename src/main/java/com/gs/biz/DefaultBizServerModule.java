/*
 * Concrete server module that also turns any exception from command handling into a BizResult that
 * holds it.
 */
package com.gs.biz;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.Result;

public class DefaultBizServerModule extends BizServerModule {

	@Override
	public Result handle(Argument argument, Channel channel) {
		try {
			return super.handle(argument, channel);
		} catch (Exception e) {
			return BizResult.create(e);
		}
	}

}
