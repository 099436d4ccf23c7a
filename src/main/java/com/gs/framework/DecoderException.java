package com.gs.framework;

/**
 * Thrown by a Decoder that cannot turn its data into a command.
 */
public class DecoderException extends Exception {
  private static final long serialVersionUID = 1737460915520388619L;
  
  public DecoderException(String message) {
    super(message);
  }
  
  public DecoderException(Throwable cause) {
    super(cause);
  }
}
