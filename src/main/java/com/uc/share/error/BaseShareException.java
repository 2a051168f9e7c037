package com.uc.share.error;

import com.uc.share.net.AbstractException;

/**
 *
 * This class describes the error of share SDK.
 *
 */
public class BaseShareException extends AbstractException {

  /**
   * Exception name
   *
   * @param name
   */
  public BaseShareException(String name) {
    super(name);
  }

  /**
   * Passes name, data and code through; getErrorCode still returns 10000 unless a subclass
   * overrides it.
   */
  public BaseShareException(String name, String data, int code) {
    super(name, data, code);
  }

  @Override
  public int getErrorCode() {
    // Default code for share SDK errors; subclasses override it with their own codes.
    return 10000;
  }

}
