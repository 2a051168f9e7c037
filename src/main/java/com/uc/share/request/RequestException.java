/*
 * Checked exception that exposes an integer code through getCode.
 */
package com.uc.share.request;

public final class RequestException extends Exception {

  private int code;

  public final int getCode() {
    return code;
  }
}
