/*
 * Callback that takes one received Packet and may fail with PacketException.
 */
package com.gs.packet;

public interface PacketHandler {
    /**
     * 收到一条消息后进行处理
     */
    public void handle(Packet msg) throws PacketException;
}
