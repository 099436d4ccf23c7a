package com.gs.framework;

/**
 * Condition tag interface
 * 
 * Must be use for restrict usage of object
 */
public interface Condition {
  /**
   * Redeclared only to state it in the contract; Object already supplies it.
   */
  @Override
  int hashCode();
}
