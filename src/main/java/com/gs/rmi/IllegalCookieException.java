/*
 * Checked exception signalling an illegal cookie value, built from a message, a cause or neither.
 */
package com.gs.rmi;

public class IllegalCookieException extends Exception {

    private static final long serialVersionUID = -6360421231984068020L;

    public IllegalCookieException() {
    }

    public IllegalCookieException(String msg) {
        super(msg);
    }

    public IllegalCookieException(Throwable ex) {
        super(ex);
    }

}
