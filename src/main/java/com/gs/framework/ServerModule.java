/*
 * Base for modules that serve requests as a Handler behind an RPC server. Construction fails
 * unless UserValiditor.Validity() passes, the URL is non-blank and a factory is supplied. It then
 * creates the server with this module as handler and starts it. Both constructor paths end in
 * construct_i. deconstruct closes the server, and submit always throws.
 */
package com.gs.framework;

import com.gs.rpc.Argument;
import com.gs.rpc.Handler;
import com.gs.rpc.Result;
import com.gs.rpc.Server;
import com.gs.rpc.ServerException;
import com.gs.rpc.ServerFactory;
import com.gs.rpc.URLException;
import com.gs.util.UserValiditor;

import org.apache.commons.lang3.StringUtils;

/**
 * RPC Server包装类
 */
public abstract class ServerModule<R extends Result, A extends Argument>
		implements Handler, Module<R, A> {
	protected String name;
	protected Server server;

	public ServerModule() {

	}

	public ServerModule(String name, String url) throws ModuleConstructException {
		// The name is set first so construction error messages can include it.
		this.name = name;

		construct_i(url);
	}

	protected abstract String getServerUrl();

	protected abstract ServerFactory getServerFactory();

	private void construct_i(String url) throws ModuleConstructException {
		if (!UserValiditor.Validity())
			throw new ModuleConstructException("overdue framwork version");

		assert !StringUtils.isBlank(url);
		if (StringUtils.isBlank(url))
			throw new ModuleConstructException(String.format(
					"Server(%s) url can't be null", name));

		try {
			ServerFactory factory = getServerFactory();
			assert factory != null;
			if (factory == null)
				throw new ModuleConstructException(String.format(
						"Server(%s) factory can't be null", name));

			server = factory.create(url, this);
			server.run();
		} catch (ServerException e) {
			throw new ModuleConstructException(e);
		} catch (URLException e) {
			throw new ModuleConstructException(e);
		}
	}

	@Override
	public void construct(String name) throws ModuleConstructException {
		this.name = name;

		construct_i(getServerUrl());
	}

	@Override
	public void deconstruct() {
		try {
			// server stays null if construction failed before create; close errors are swallowed
			// so deconstruct never throws.
			if (server != null)
				server.close();
		} catch (ServerException e) {

		}
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public R submit(A argument) throws ModuleException {
		throw new ModuleException("ServerModule unsupport submit method");
	}
}
