/*
 * Checked exception that HandlerChannelCache.get throws when a cookie has not been issued yet or
 * its slot was removed.
 */
package com.gs.rmi;

public class HandlerInvalidException extends Exception {

    private static final long serialVersionUID = 2071405945916069795L;

    public HandlerInvalidException() {
    }

    public HandlerInvalidException(String msg) {
        super(msg);
    }

    public HandlerInvalidException(Throwable ex) {
        super(ex);
    }

}
