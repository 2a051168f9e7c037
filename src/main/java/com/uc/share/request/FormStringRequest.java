/*
 * FormRequest whose parsed result is the raw response text. Its header, field and send overrides
 * only delegate to FormRequest and are final.
 */
package com.uc.share.request;

import android.support.annotation.NonNull;

import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import java.util.Map;

public final class FormStringRequest extends FormRequest<String> {

  public FormStringRequest(String host,
      ShareRequest.ResponseListener<String> responseListener) {
    super(host, responseListener);
  }

  @Override
  public final void addHeaders(Map<String, String> headers) {
    super.addHeaders(headers);
  }

  @Override
  public final void addField(String field, String value) {
    super.addField(field, value);
  }

  /**
   * Returns the content unchanged, so the result is exactly the body text the response carried.
   */
  @Override
  protected final String parseResponse(ShareResponse response, @NonNull String content)
      throws Exception {
    return content;
  }

  @Override
  public final void sendRequest() {
    super.sendRequest();
  }
}
