/*
 * Single-method callback for timeout events; the scheduler's asynchronous tasks implement it.
 */
package com.gs.framework;

public interface Timeout {
	void timeout();
}
