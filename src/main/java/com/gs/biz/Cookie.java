/*
 * Serializable token that pairs a name with a number taken from an atomic counter shared across
 * the JVM. As a result, each newInstance call gets a distinct number. Equality and hashing use
 * both the number and the name.
 */
package com.gs.biz;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class Cookie implements Serializable {

	private final static long serialVersionUID = -8235752930923725910L;

	private final static AtomicLong sequencer = new AtomicLong(0);

	private final long cookie;
	private final String name;
	
	public static Cookie newInstance(String name) {
		return new Cookie(sequencer.getAndIncrement(), name);
	}
	
	private Cookie(long cookie, String name) {
		this.cookie = cookie;
		this.name = name;
	}
	
	public int hashCode() {
		// Folds the 64-bit number into an int by XORing its high and low halves, then adds the
		// name's hash.
		return (int)(this.cookie ^ (this.cookie >>> 32)) + this.name.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == null) return false;
		
		if (obj instanceof Cookie) {
			Cookie o = (Cookie)obj;
			if (this.cookie == o.cookie && this.name.equals(o.name)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public String toString() {
		return String.format("Cookie:{%s::%d}", this.name, this.cookie);
	}
}
