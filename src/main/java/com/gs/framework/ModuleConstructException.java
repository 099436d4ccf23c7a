/*
 * Checked exception for failures while building or constructing modules; Application.run and
 * ChannelModule wrap lower-level errors in it.
 */
package com.gs.framework;

public class ModuleConstructException extends Exception {
  private static final long serialVersionUID = -6492814513094230641L;
  
  public ModuleConstructException() {
  }
  
  public ModuleConstructException(String message) {
    super(message);
  }
  
  public ModuleConstructException(Throwable cause) {
    super(cause);
  }
  
  public ModuleConstructException(String message, Throwable cause) {
    super(message, cause);
  }
}
