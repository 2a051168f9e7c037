/*
 * ShareRequest that builds a multipart body made of file parts.
 */
package com.uc.share.request;

import android.support.annotation.NonNull;

import com.uc.share.net.MultiBody;
import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import java.io.File;
import java.util.Map;

public class MultipartRequest<T> extends ShareRequest<T> {

  public MultipartRequest(String host, ResponseListener<T> responseListener) {
    super(2, host, responseListener);
    // The body is created and typed as multipart/form-data before any part is added, so
    // addFilePart always has a body to append to.
    mMultiBody = new MultiBody();
    mMultiBody.type = "multipart/form-data";
  }

  /**
   * Wraps the file with its field name, file name and content type as one form-data part and
   * appends it; repeated calls add further parts.
   */
  protected void addFilePart(String name, String filename, File file, String contentType) {
    MultiBody.UploadPart part =
        MultiBody.UploadPart.createFormData(name, filename, contentType, file);
    mMultiBody.addPart(part);
  }

  @Override
  public void addHeaders(Map<String, String> headers) {
    super.addHeaders(headers);
  }

  @Override
  protected T parseResponse(ShareResponse response, @NonNull String content) throws Exception {
    return null;
  }
}
