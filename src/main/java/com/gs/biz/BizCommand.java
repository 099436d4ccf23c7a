/*
 * Base for commands run against BizApplication; it holds the argument and the channel the argument
 * came on. Helpers let a command reply over that channel, submit to another module by name, build
 * a TextCondition, and wait on or waken conditions through the shared scheduler. Each helper turns
 * lower-level failures into CommandException.
 */
package com.gs.biz;

import com.gs.framework.Command;
import com.gs.framework.CommandException;
import com.gs.framework.Condition;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.ModuleException;
import com.gs.framework.NoSuchModuleException;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelException;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

public abstract class BizCommand implements Command<BizResult> {
	protected Channel channel;
	protected BizArgument argument;
	
	/**
	 * Commands built by reflection start empty; BizServerModule and Dispatcher call construct
	 * before run.
	 */
	public BizCommand() {
	}
	
	protected BizCommand(BizArgument argument, Channel channel) {
		construct(argument, channel);
	}
	
	public void construct(BizArgument argument, Channel channel) {
		this.channel = channel;
		this.argument = argument;
	}
	
	public Channel getChannel() {
		return this.channel;
	}
	
	public BizArgument getArgument() {
		return this.argument;
	}
	
	public Result reply(ReplyArgument arg) throws CommandException {
		try {
			// Relies on a channel being set; commands run through Dispatcher are given null.
			return this.channel.invoke(arg);
		} catch (ChannelException e) {
			throw new CommandException(e);
		} catch (HandlerException e) {
			throw new CommandException(e);
		}
	}
	
	public BizResult submit(String module, BizArgument arg) throws CommandException {
		try {
			return BizUtility.submit(module, arg);
		} catch (ModuleException e) {
			throw new CommandException(e);
		} catch (NoSuchModuleException e) {
			throw new CommandException(e);
		}
	}
	
	public Condition newCondition(String name, BizArgument arg) throws CommandException {
		try {
			// The name selects a condition section in the configuration, and the argument supplies
			// the property values it formats.
			return TextCondition.create(name, arg);
		} catch (ConfiguratorException e) {
			throw new CommandException(e);
		}
	}
	
	public void wait(BizAsyncCommand who, Condition con, long delay) {
		BizUtility.wait(who, con, delay);
	}
	
	public void waken(Condition con) {
		BizUtility.waken(con);
	}


}
