package com.gs.framework;

/**
 * Encoder pattern interface
 *
 * @param <R> Execution result
 * @param <A> Execution argument
 */
public interface Encoder<R, A> {
  /**
   * Converts data into R; failures surface as EncoderException.
   */
  R encode(A data) throws EncoderException;
}
