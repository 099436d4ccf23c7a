package com.gs.framework;

/**
 * Thrown by Dispatcher.run when the command fails, times out or is interrupted.
 */
public class DispatcherException extends Exception {
  private static final long serialVersionUID = -7801526090474415322L;
  
  public DispatcherException(Throwable cause) {
    super(cause);
  }
}
