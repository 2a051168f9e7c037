/*
 * ByteBodyRequest whose parsed result is the raw response text. Its other overrides only delegate
 * to the parent and are final.
 */
package com.uc.share.request;

import android.support.annotation.NonNull;

import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import java.util.Map;

public final class BodyStringRequest extends ByteBodyRequest<String> {

  public BodyStringRequest(String host,
      ShareRequest.ResponseListener<String> responseListener) {
    super(host, responseListener);
  }

  @Override
  public final void addHeaders(Map<String, String> headers) {
    super.addHeaders(headers);
  }

  @Override
  public final void addParams(Map<String, String> params) {
    super.addParams(params);
  }

  @Override
  public final byte[] getBody() {
    return super.getBody();
  }

  /**
   * Returns the response text unchanged, with no parsing, so a parse failure cannot occur here.
   */
  @Override
  protected final String parseResponse(ShareResponse response, @NonNull String content)
      throws Exception {
    return content;
  }

}
