package com.gs.framework;

/**
 * Decoder pattern interface
 *
 * @param <R> Execution result
 * @param <A> Execution argument
 * @param <X> Command's type
 */
public interface Decoder<R, A, X extends Command<R>> {
  /**
   * Turns raw data into a command whose run yields R.
   */
  X decode(A data) throws DecoderException;
}
