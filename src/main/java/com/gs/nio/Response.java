package com.gs.nio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The answer to a request, written back on the client's channel
 *
 */
public class Response {

	private SocketChannel channel;

	public Response(SocketChannel channel) {
		this.channel = channel;
	}

	/**
	 * Writes all the bytes, then closes the connection
	 * @param data - the answer
	 * @throws IOException - if writing failed
	 */
	public void send(byte[] data) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		try {
			// the channel is non-blocking: a write may take only part of the buffer
			while(buffer.hasRemaining()) {
				channel.write(buffer);
			}
		} finally {
			channel.close();
		}
	}
}
