/*
 * Server module that decodes each incoming RPC argument into a protected command and runs it on a
 * scheduler, with the command's own timeout. Subclasses supply the scheduler and the decoder.
 * construct builds and starts the server through the parent first, and only then fetches both
 * collaborators. Decode and scheduling failures reach the caller as HandlerException.
 */
package com.gs.framework;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

public abstract class ProtectedServerModule<R extends Result, A extends Argument>
		extends ServerModule<R, A> {
	private Scheduler<R> scheduler;
	private Decoder<R, A, ProtectedCommand<R>> decoder;

	// 使用前需要先构造decoder对象
	protected abstract Scheduler<R> getScheduler();

	protected abstract Decoder<R, A, ProtectedCommand<R>> getDecorder();

	@Override
	public void construct(String name) throws ModuleConstructException {
		super.construct(name);
		scheduler = getScheduler();
		decoder = getDecorder();
	}

	@Override
	public Result handle(Argument arg, Channel channel) throws HandlerException {
		try {
			ProtectedCommand<R> command = decoder.decode((A) arg);
			// Blocks the handling thread until the command finishes or its timeout in milliseconds
			// passes.
			return scheduler.run(command, command.getTimeout());
		} catch (DecoderException e) {
			throw new HandlerException(e);
		} catch (SchedulerException e) {
			throw new HandlerException(e);
		}
	}
}
