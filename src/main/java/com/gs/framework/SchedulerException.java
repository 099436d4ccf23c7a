package com.gs.framework;

/**
 * Thrown by Scheduler.run when the command fails, times out or is interrupted.
 */
public class SchedulerException extends Exception {
  private static final long serialVersionUID = 6932404722315541127L;
  
  public SchedulerException(Throwable cause) {
    super(cause);
  }
}
