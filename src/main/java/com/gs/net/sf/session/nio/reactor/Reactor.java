/*
 * Declares bit flags for operations and methods that register, deregister and set operation
 * interest for handlers.
 */
package com.gs.net.sf.session.nio.reactor;

public interface Reactor {

	int OP_READ     = 1 << 0;
	int OP_NON_WRITE= 1 << 1;
    int OP_WRITE    = 1 << 2;
	int OP_CONNECT  = 1 << 3;
	int OP_ACCEPT   = 1 << 4;	
	
	void register(ReactorHandler handler);
	
	void deregister(ReactorHandler handler);
	
	void interest(ReactorHandler handler, int opts);
	
}
