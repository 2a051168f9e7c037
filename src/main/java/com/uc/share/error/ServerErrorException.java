/*
 * Exception built from a code string and a message; its getErrorCode always reports 10001.
 */
package com.uc.share.error;

import com.uc.share.net.AbstractException;

public final class ServerErrorException extends AbstractException {

  public ServerErrorException(String code, String msg) {
    super(code, msg);
  }

  @Override
  public final int getErrorCode() {
    return 10001;
  }

}
