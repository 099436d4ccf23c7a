/*
 * Contract for messages that parse from bytes with read and encode back with buffer.
 */
package com.gs.packet;

import java.io.Serializable;

/**
 * 通信消息
 *
 */
public interface Packet extends Serializable{
    public void read(byte[] buf);
    public byte[] buffer();
}
