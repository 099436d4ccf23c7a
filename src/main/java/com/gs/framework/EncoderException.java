package com.gs.framework;

/**
 * Thrown by an Encoder that cannot convert its data.
 */
public class EncoderException extends Exception {
  private static final long serialVersionUID = -5523077470914602151L;
  
  public EncoderException(String message) {
    super(message);
  }
  
  public EncoderException(Throwable cause) {
    super(cause);
  }
}
