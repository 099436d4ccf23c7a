/*
 * Base for modules that supply timer tasks to a TimerTaskTriggerEx. Construction reads integer
 * preload and interval settings and passes this object to the trigger as its task factory.
 */
package com.gs.biz;

import com.gs.framework.ModuleConstructException;
import com.gs.framework.ModuleException;

/**
 * Trigger module that attached to timer task trigger.
 */
public abstract class AbstractTriggerExModule extends
		BizAbstractModule implements TimerTaskFactory {

	protected TimerTaskTriggerEx		trigger;
	
	public void construct(String name) throws ModuleConstructException {
		// Must come first, because both property lookups depend on the stored name.
		super.construct(name);
		
		int preload = getProperty("preload");
		int interval = getProperty("interval");
		
		trigger = new TimerTaskTriggerEx(this, preload, interval);
	}
	
	public BizResult submit(BizArgument argument) throws ModuleException {
		assert(false); return null;	/* Don't call me */	
	}

}
