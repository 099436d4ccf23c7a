/*
 * Server-side module that receives RPC arguments and runs them as commands. Its URL and server
 * factory come from the module settings and BizUtility. handle looks up the class configured for
 * the argument's command name, creates it by reflection, binds the argument and channel, and
 * returns the command's result.
 */
package com.gs.biz;

import com.gs.framework.CommandException;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.Creator;
import com.gs.framework.CreatorException;
import com.gs.framework.ServerModule;
import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.Handler;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;
import com.gs.rpc.ServerFactory;

public abstract class BizServerModule extends
		ServerModule<BizResult, BizArgument> implements Handler, BizModule {

	@Override
	protected String getServerUrl() {
		try {
			return BizUtility.getProperty(BizUtility.MODULE, this.name, BizUtility.SERVER_URL);
		} catch (ConfiguratorException e) {
			return null;
		}
	}

	@Override
	protected ServerFactory getServerFactory() {
		return BizUtility.getServerFactory();
	}

	@Override
	public Result handle(Argument argument, Channel channel) throws HandlerException {
		try {
			// Assumes every incoming argument is a BizArgument; anything else throws
			// ClassCastException out of handle.
			BizArgument arg = (BizArgument) argument;
			String key = arg.getCommand();
			String className = BizUtility.getProperty(BizUtility.COMMAND, key, BizUtility.COMMAND);
			assert(className != null);
			
			BizCommand command = (BizCommand) Creator.create(className);
			command.construct(arg, channel);
			return command.run();
		} catch (CommandException e) {
			return BizResult.create(e);
		} catch (CreatorException e) {
			return BizResult.create(e);
		} catch (ConfiguratorException e) {
			return BizResult.create(e);
		}
	}

}
