package com.gs.biz;

import com.gs.framework.AsyncCommand;
import com.gs.framework.Condition;
import com.gs.rpc.Channel;

/**
 * BizAsyncCommand is the base class for asynchronized command backed by
 * BizApplication. Extends this class so as to add or extend extra services on
 * top of BizApplication.
 */
public abstract class BizAsyncCommand extends
		BizCommand implements AsyncCommand<BizResult> {
	
	public BizAsyncCommand(BizArgument argument, Channel channel) {
		super(argument, channel);
	}

	/**
	 * Registers this command with the application scheduler to wait on the condition, passing the
	 * timeout through unchanged.
	 */
	public void wait(Condition con, long timeout) {
		BizUtility.wait(this, con, timeout);
	}
}
