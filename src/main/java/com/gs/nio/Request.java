package com.gs.nio;

import java.nio.channels.SocketChannel;

/**
 * A client connection and the bytes it sent
 *
 */
public class Request {

	private SocketChannel channel;
	private byte[] dataInput;

	public Request(SocketChannel channel) {
		this.channel = channel;
	}

	public void setDataInput(byte[] dataInput) {
		this.dataInput = dataInput;
	}

	/**
	 * @return the bytes the client sent, or null before the request is read
	 */
	public byte[] getDataInput() {
		return dataInput;
	}
}
