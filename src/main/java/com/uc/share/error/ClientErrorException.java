/*
 * Exception built from a code string and a message; its getErrorCode always reports 10002.
 */
package com.uc.share.error;

import com.uc.share.net.AbstractException;

public final class ClientErrorException extends AbstractException {

  public ClientErrorException(String code, String msg) {
    super(code, msg);
  }

  @Override
  public final int getErrorCode() {
    return 10002;
  }

}
