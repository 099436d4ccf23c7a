package com.gs.framework;

/**
 * Asynchronous caller interface
 *
 * @param <T> Execution result
 */
public interface Asyncher<T> extends Timeout {
  /**
   * Implements result handler on complete async operation
   * 
   * @param result Function execution result
   */
  void complete(T result);
  
  /**
   * Implements exception handler on async operation
   * 
   * @param e Async operation exception
   */
  void exception(Throwable e);
}
