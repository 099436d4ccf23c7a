/*
 * Asynchronous module that forwards every submitted argument to another module, named by its route
 * setting. It uses the shared BizApplication scheduler. The target is resolved once, during
 * construct, so it must already be registered when this router is built.
 */
package com.gs.biz;

import com.gs.framework.AbstractAsyncModule;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.ModuleConstructException;
import com.gs.framework.ModuleException;
import com.gs.framework.NoSuchModuleException;
import com.gs.framework.Scheduler;

public class BizAsyncRouter extends
		AbstractAsyncModule<BizResult, BizArgument, BizAsyncher> implements BizModule {

	private BizModule				module;
	
	public BizAsyncRouter() {
	}

	public BizAsyncRouter(String name) throws ModuleConstructException {
		construct(name);
	}
	
	@Override
	public void construct(String name) throws ModuleConstructException {
		super.construct(name);
		
		try {
			// A missing route or an unknown target module makes construction fail with
			// ModuleConstructException.
			String rname = BizUtility.getProperty(BizUtility.MODULE, this.name, BizUtility.ROUTE);
			this.module = BizUtility.getModule(rname);
		} catch (NoSuchModuleException e) {
			throw new ModuleConstructException(e);
		} catch (ConfiguratorException e) {
			throw new ModuleConstructException(e);
		}
	}
	
	@Override
	protected Scheduler<BizResult> getScheduler() {
		return BizUtility.getScheduler();
	}

	@Override
	public BizResult submit(BizArgument argument) throws ModuleException {
		return this.module.submit(argument);
	}

}
