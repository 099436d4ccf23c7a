/*
 * Per-connection socket service: init receives the socket, service its input and output streams,
 * plus tick and destroy hooks.
 */
package com.gs.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public interface Service
{
	void init(Socket socket)throws IOException;
	void service(InputStream in,OutputStream out)throws IOException;
	void tick()throws IOException;
	void destroy();
}// Services interface
