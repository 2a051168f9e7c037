/*
 * Outcome of sharing to one platform, built through the three factory methods, which set result to
 * success, fail or cancel.
 */
package com.welvitix.android.module.community.pojo;

public class LocalShareResult {
  public static final int RESULT_SUCCESS = 1;  //成功
  public static final int RESULT_FAIL = 2;  //失败
  public static final int RESULT_CANCEL = 3; //用户取消

  public String platformName;
  public int errorCode;
  public String errorMsg;
  public int result;

  /**
   * errorCode stays 0 and errorMsg null here, as in the cancel result; only the failure factory
   * fills them.
   */
  public static LocalShareResult createSuccessShareResult(String platformName) {
    LocalShareResult localShareResult = new LocalShareResult();
    localShareResult.platformName = platformName;
    localShareResult.result = RESULT_SUCCESS;
    return localShareResult;
  }

  /**
   * Check result rather than errorCode to tell outcomes apart, since a failure may itself carry an
   * errorCode of 0.
   */
  public static LocalShareResult createFailureShareResult(String platformName, int errorCode,
      String errorMsg) {
    LocalShareResult localShareResult = new LocalShareResult();
    localShareResult.platformName = platformName;
    localShareResult.result = RESULT_FAIL;
    localShareResult.errorCode = errorCode;
    localShareResult.errorMsg = errorMsg;
    return localShareResult;
  }

  public static LocalShareResult createCancelShareResult(String platformName) {
    LocalShareResult localShareResult = new LocalShareResult();
    localShareResult.platformName = platformName;
    localShareResult.result = RESULT_CANCEL;
    return localShareResult;
  }
}
