package com.gs.framework;

/**
 * Asynchronous module interface
 *
 * @param <R> Module's result
 * @param <C> Caller
 * @param <A> Module's function argument
 * @param <K> Module's async operation's key
 */
public interface AsyncModule<R, A, C extends Asyncher<R>, K> extends Module<R, A> {
  /**
   * Submit function for module logic
   * 
   * @param argument
   * @param caller
   * @param timeout
   * @return Submitted task identifier
   */
  K submit(A argument, C caller, long timeout) throws ModuleException;
  
  /**
   * Cancel task submission
   * 
   * @param key Submission identifier
   * @return Is task canceled
   */
  boolean cancel(K key);
}
