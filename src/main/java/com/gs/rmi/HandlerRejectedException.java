/*
 * Checked exception that HandlerChannelCache.get throws when the cookie is in the rejected set
 * because its handler failed.
 */
package com.gs.rmi;

public class HandlerRejectedException extends Exception {

    private static final long serialVersionUID = 1462920343196508491L;

    public HandlerRejectedException() {
    }

    public HandlerRejectedException(String message) {
        super(message);
    }

    public HandlerRejectedException(Throwable cause) {
        super(cause);
    }

}
