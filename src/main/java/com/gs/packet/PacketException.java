/*
 * Checked exception built either from a message or by wrapping another throwable as its cause.
 */
package com.gs.packet;

/**
 * 消息处理失败
 *
 */
public class PacketException extends Exception {

    private static final long serialVersionUID = -8469173520385514092L;

    public PacketException(String message) {
        super(message);
    }

    public PacketException(Throwable cause) {
        super(cause);
    }
}
