/*
 * Async command that waits for a cookie's reply. A cookie must be set first; start then registers
 * the command with the scheduler under a timeout. run takes the stored result, or returns null if
 * none arrived.
 */
package com.gs.biz;

import com.gs.framework.AsyncCommand;
import com.gs.framework.CommandException;

public abstract class CookieMonitor implements AsyncCommand<BizResult> {

	private CookieCondition con;
	
	public CookieMonitor() {
	}
	
	public CookieMonitor(Cookie cookie) {
		con = new CookieCondition(cookie);
	}
	
	public void setCookie(Cookie cookie) {
		con = new CookieCondition(cookie);
	}
	
	public BizResult run() throws CommandException {
		return con.getResult();
	}

	public void start(long timeout) {
		BizUtility.wait(this, con, timeout);
	}

}
