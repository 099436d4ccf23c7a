/*
 * Serializable wrapper around a single result value, with shared TRUE, FALSE and NULL instances
 * and equality based on the value. When the value is a Throwable, toString renders it through
 * Thrower instead of printing the value directly.
 */
package com.gs.biz;

import com.gs.framework.Thrower;
import com.gs.rpc.Result;

import java.io.Serializable;

public final class BizResult implements Result {

	private final static long serialVersionUID = -5262812959804131474L;

	public final static BizResult TRUE = new BizResult(true);
	public final static BizResult FALSE = new BizResult(false);
	public final static BizResult NULL = new BizResult(null);
	
	private Serializable result;

	private BizResult(Serializable result) {
		this.result = result;
	}
	
	public static BizResult create(Serializable result) {
		return new BizResult(result);
	}
	
	public Serializable getResult() {
		return result;
	}
	
	public String toString() {
		// Exceptions returned as results, such as those from BizServerModule.handle, take this
		// branch.
		if (result != null && result instanceof Throwable) {
			return String.format(
					"BizResult:{%s}", Thrower.toString((Throwable)result));
		} else {
			return String.format("BizResult:{%s}", this.result);
		}
	}
	
	/**
	 * Two results are equal when both values are null or the values are equal, so create(null)
	 * equals NULL.
	 */
	public boolean equals(Object obj) {
		if (obj == this)  return true;
		if (obj instanceof BizResult) {
			BizResult o = (BizResult) obj;
			if (this.result == null) {
				if (o.result == null) {
					return true;
				} else {
					return false;
				}
			} else {
				return this.result.equals(o.result);
			}
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Null maps to 0, which keeps hashCode consistent with equals.
		return this.result == null ? 0 : this.result.hashCode();
	}
}
