/*
 * Condition keyed by a cookie that also passes the reply result between threads. Building one from
 * a ReplyArgument stores the result in a static map under its cookie. getResult removes and
 * returns that result, so each stored result is handed out at most once and later calls get null.
 */
package com.gs.biz;

import com.gs.framework.Condition;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CookieCondition implements Condition {

	private static ConcurrentMap<Cookie, BizResult> results =
		new ConcurrentHashMap<Cookie, BizResult>();
	
	private final Cookie cookie;
	
	public CookieCondition(Cookie cookie) {
		assert(cookie != null);
		this.cookie = cookie;
	}

	public CookieCondition(ReplyArgument arg) {
		assert(arg != null);
		this.cookie = arg.getCookie();
		
		// A second reply with the same cookie overwrites the first if the first has not been read
		// yet.
		results.put(cookie, arg.getResult());
	}
	
	public BizResult getResult() {
		return results.remove(this.cookie);		
	}

	@Override
	public int hashCode() {
		return this.cookie.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == null)  return false;
		if (obj instanceof CookieCondition) {
			return this.cookie.equals(((CookieCondition)obj).cookie);
		} else {
			return false;
		}
	}
}
