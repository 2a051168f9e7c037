/*
 * ShareRequest base for requests whose body is a byte array; its header and param overrides
 * delegate to ShareRequest.
 */
package com.uc.share.request;

import android.support.annotation.NonNull;

import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import java.util.Map;

public class ByteBodyRequest<T> extends ShareRequest<T> {

  public ByteBodyRequest(String host, ResponseListener<T> responseListener) {
    super(2, host, responseListener);
  }

  @Override
  public void addHeaders(Map<String, String> headers) {
    super.addHeaders(headers);
  }

  @Override
  public void addParams(Map<String, String> params) {
    super.addParams(params);
  }

  @Override
  public byte[] getBody() {
    byte[] encodedBody = new byte[0];

    return encodedBody;
  }

  @Override
  protected T parseResponse(ShareResponse response, @NonNull String content) throws Exception {
    return null;
  }

}
