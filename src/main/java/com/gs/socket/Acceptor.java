/*
 * Callback given a connection's input stream to read incoming data from.
 */
package com.gs.socket;

import java.io.InputStream;

public interface Acceptor
{
	void handle(InputStream in)throws Exception;
}// Acceptor interface
