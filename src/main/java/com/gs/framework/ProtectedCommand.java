package com.gs.framework;

/**
 * A command that carries its own timeout through getTimeout.
 */
public interface ProtectedCommand<T> extends Command<T> {
  /**
   * Internal task timeout
   * 
   * @return Internal task timeout
   */
  long getTimeout();
}
