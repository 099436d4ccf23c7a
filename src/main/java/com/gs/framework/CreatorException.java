/*
 * Checked exception from Creator.create for failures to load or instantiate a class;
 * Application.run rewraps it as ModuleConstructException.
 */
package com.gs.framework;

public class CreatorException extends Exception {
  private static final long serialVersionUID = 4968740196051815951L;

  public CreatorException() {
  }
  
  public CreatorException(String message) {
    super(message);
  }
  
  public CreatorException(Throwable cause) {
    super(cause);
  }
  
  public CreatorException(String message, Throwable cause) {
    super(message, cause);
  }
}
