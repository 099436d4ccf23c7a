package com.gs.framework;

/**
 * Module interface
 *
 * @param <R> Module's result
 * @param <A> Module's function argument
 */
public interface Module<R, A> {
  /**
   * Virtual construct method
   *
   * @param name Module's instance name
   * @throws ModuleConstructException
   */
  void construct(String name) throws ModuleConstructException;
  
  /**
   * Virtual deconstruct method
   */
  void deconstruct();
  
  /**
   * Virtual getter of the module name
   *
   * @return Module name
   */
  String name();
  
  /**
   * Submit function for module logic
   *
   * @param argument of call
   * @return result of call
   * @throws ModuleException
   */
  R submit(A argument) throws ModuleException;
}
