package com.gs.framework;

/**
 * Factory interface
 *
 * @param <T> Product
 */
public interface Factory<T> {
  /**
   * Produces a product; whether each call returns a new one is left to implementers.
   */
  T create();
}
