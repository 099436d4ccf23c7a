package com.gs.framework;

/**
 * Failure of a module's submit; channel and lookup failures are wrapped in it.
 */
public class ModuleException extends Exception {
  private static final long serialVersionUID = 4102338671580623077L;
  
  public ModuleException(String message) {
    super(message);
  }
  
  public ModuleException(Throwable cause) {
    super(cause);
  }
}
