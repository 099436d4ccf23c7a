package com.gs.biz;

import com.gs.rpc.Argument;

/**
 * Bean container API class for public usage. <p>Argument needs to be
 * 'seriailizable' for transfer, so is API; Add methods as it needs.
 */
public class ReplyArgument implements Argument {
	
	private final static long serialVersionUID = 8366124876906983669L;
	
	private Cookie	cookie;
	private BizResult	result;
	
	/**
	 * Carries a result back to the waiter registered under the same cookie. The receiving channel
	 * module matches replies by cookie equality.
	 */
	public ReplyArgument(Cookie cookie, BizResult result) {
		this.cookie = cookie;
		this.result = result;
	}
	
	public Cookie getCookie() {
		return this.cookie;
	}
	
	public BizResult getResult() {
		return this.result;
	}
	
	public String toString() {
		return String.format(
				"ReplyArgument:{%s::%s}", this.cookie, this.result);
	}
}
