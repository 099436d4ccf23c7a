/*
 * Checked exception that Configurator.read may throw; each constructor passes its message and
 * cause straight to Exception.
 */
package com.gs.framework;

public class ConfiguratorException extends Exception {
  private static final long serialVersionUID = 6527661387740061326L;

  public ConfiguratorException() {
  }
  
  public ConfiguratorException(String message) {
    super(message);
  }
  
  public ConfiguratorException(Throwable cause) {
    super(cause);
  }
  
  public ConfiguratorException(String message, Throwable cause) {
    super(message, cause);
  }
}
