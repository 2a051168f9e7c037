/*
 * Share exception whose code and message come from the caller. Both go to the parent constructor
 * and are also kept here, so the overrides return them instead of BaseShareException's 10000.
 */
package com.uc.share.error;

public final class CustomCodeException extends BaseShareException {

  private int errorCode;
  private String errorMessage;

  public CustomCodeException(String name, int errorCode, String message) {
    super(name, message, errorCode);
    this.errorCode = errorCode;
    errorMessage = message;
  }

  @Override
  public final int getErrorCode() {
    return errorCode;
  }

  @Override
  public final String getErrorMsg() {
    return errorMessage;
  }
}
