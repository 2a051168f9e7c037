/*
 * ShareRequest that collects form fields into a ShareForm through addField.
 */
package com.uc.share.request;

import android.support.annotation.NonNull;

import com.uc.share.net.ShareForm;
import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import java.util.Map;

public class FormRequest<T> extends ShareRequest<T> {

  public FormRequest(String host, ResponseListener<T> responseListener) {
    super(2, host, responseListener);
    // The form is created here so that addField can be called right after construction; each call
    // adds one field to it.
    mShareForm = new ShareForm();
  }

  public void addField(String field, String value) {
    mShareForm.add(field, value);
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
