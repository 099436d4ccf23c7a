package com.gs.framework;

/**
 * Failure of a command's run.
 */
public class CommandException extends Exception {
  private static final long serialVersionUID = -2285936619452367014L;
  
  public CommandException(Throwable cause) {
    super(cause);
  }
}
