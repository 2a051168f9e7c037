/*
 * MultipartRequest whose parsed result is the raw response text.
 */
package com.uc.share.request;

import android.support.annotation.NonNull;

import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import java.io.File;
import java.util.Map;

public final class MultipartStringRequest extends MultipartRequest<String> {

  public MultipartStringRequest(String host,
      ShareRequest.ResponseListener<String> responseListener) {
    super(host, responseListener);
  }

  @Override
  public final void addHeaders(Map<String, String> headers) {
    super.addHeaders(headers);
  }

  @Override
  public final void addFilePart(String name, String filename, File file, String contentType) {
    super.addFilePart(name, filename, file, contentType);
  }

  /**
   * Returns the content unchanged.
   */
  @Override
  protected final String parseResponse(ShareResponse response, @NonNull String content)
      throws Exception {
    return content;
  }
}
