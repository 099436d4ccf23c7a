/*
 * Base for modules that supply timer tasks to a TimerTaskTrigger2. Construction reads the start
 * text and the integer interval from the module's settings, then passes this object to the trigger
 * as its task factory.
 */
package com.gs.biz;

import com.gs.framework.ModuleConstructException;
import com.gs.framework.ModuleException;

/**
 * Trigger module that attached to timer task trigger.
 */
public abstract class AbstractTrigger2Module extends
		BizAbstractModule implements TimerTaskFactory {

	protected TimerTaskTrigger2		trigger;
	
	public void construct(String name) throws ModuleConstructException {
		// Must come first, because the lookups below use the name it stores.
		super.construct(name);
		
		String start = getStringProperty("start");
		int interval = getProperty("interval");
		
		trigger = new TimerTaskTrigger2(this, start, interval);
	}
	
	public BizResult submit(BizArgument argument) throws ModuleException {
		// Not meant to be called; with assertions enabled it throws AssertionError, otherwise it
		// returns null.
		assert(false); return null;	/* Don't call me */	
	}
	
}
