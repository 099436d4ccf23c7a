/*
 * Callback given an output stream to write outgoing data to.
 */
package com.gs.socket;

import java.io.OutputStream;

public interface Sender
{
	void handle(OutputStream out)throws Exception;
}// Sender interface
