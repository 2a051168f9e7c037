package com.uc.base.stat;

public interface UploadObserver {
    void onUploadFailure(String str);

    void onUploadSuccess(int i);
}
