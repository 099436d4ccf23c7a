package com.gs.framework;

/**
 * Command pattern interface
 *
 * @param <T> Execution result
 */
public interface Command<T> {
  /**
   * Runs synchronously; failures are reported as CommandException.
   */
  T run() throws CommandException;
}
