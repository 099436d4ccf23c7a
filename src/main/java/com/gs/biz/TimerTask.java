/*
 * Async command that also reports its schedule and its timeout as long values.
 */
package com.gs.biz;

import com.gs.framework.AsyncCommand;

public interface TimerTask extends AsyncCommand<BizResult> {

	public long getSchedule();
	
	public long getTimeout();
}
