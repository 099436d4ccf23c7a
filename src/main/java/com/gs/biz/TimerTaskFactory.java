/*
 * Supplies a list of timer tasks for the given first and period values.
 */
package com.gs.biz;

import java.util.List;

public interface TimerTaskFactory {
	
	public List<TimerTask> getTasks(long first, long period);
	
}
