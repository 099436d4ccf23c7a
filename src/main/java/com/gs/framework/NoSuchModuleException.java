/*
 * Checked exception from Application.get when a type has no module list or its list is empty; the
 * message is the type.
 */
package com.gs.framework;

public class NoSuchModuleException extends Exception {
  private static final long serialVersionUID = -3500055738108517018L;
  
  public NoSuchModuleException() {
  }
  
  public NoSuchModuleException(String message) {
    super(message);
  }
  
  public NoSuchModuleException(Throwable cause) {
    super(cause);
  }
  
  public NoSuchModuleException(String message, Throwable cause) {
    super(message, cause);
  }
}
