/*
 * Checked exception that HandlerChannelCache.resume throws for a cookie that was not rejected;
 * LocalChannel.retry then re-advises from scratch.
 */
package com.gs.rmi;

public class HandlerResumeException extends Exception {

    private static final long serialVersionUID = 5441609713021438699L;

    public HandlerResumeException() {
    }

    public HandlerResumeException(String message) {
        super(message);
    }

    public HandlerResumeException(Throwable cause) {
        super(cause);
    }

}
