/*
 * Builds signed request bodies and URLs for the JSON API. Each body is a JSON object with two
 * parts: common, filled by commonParams with session, device and version fields, and data, holding
 * the endpoint's own fields. signCommon or signPayload signs the data fields plus caller and
 * stores the result as sign inside common. Most public helpers pair commonParams with a small
 * private data builder and pass both to buildRequestBody. The multipart builders send common and
 * data as separate form fields, and signUrl applies the same scheme to a GET URL.
 */
package com.welvitix.android.support.api;

import android.net.Uri;
import android.os.Build;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.lib.auth.AuthManager;
import com.welvitix.android.lib.stat.internal.util2.ParamUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.BidUtils;
import com.welvitix.android.lib.util.DeviceInfo;
import com.welvitix.android.lib.util.DeviceIds;
import com.welvitix.android.lib.util.JsonUtil;
import com.welvitix.android.lib.util.UrlUtils;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.support.network.NetworkMonitor;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class RequestFactory {

  public static String signUrl(String origin) {
    Uri uri = Uri.parse(origin);
    String query = uri.getQuery();
    String host  = uri.getEncodedAuthority();
    String scheme = uri.getScheme();
    String path = uri.getPath();
    Map<String, Object> pairs = UrlUtils.parseQuery(query);
    pairs.put("caller", "media_client");

    HashMap<String, String> sorted = ParamUtils.toStringMap(pairs);
    String sign = AuthManager.getInstance().sign(sorted);
    sorted.put("sign", sign);

    EasyFragmentLogger.debug("sign = %s", sign);
    // The common fields are merged in after signing, so the sign does not cover them.
    JsonObject params = RequestFactory.commonParams();
    Map<String, String> mappings = JsonUtil.toStringMap(params);
    mappings.putAll(sorted);

    String result = UrlUtils.buildUrl(scheme + "://" + host + path, mappings);
    // the full result carries the session token, so only the base address is logged
    EasyFragmentLogger.debug("result =  %s", scheme + "://" + host + path);
    return result;
  }

  private static String signCommon(JsonObject payload) {
    // 签名
    JsonObject data = JsonUtil.getJsonObject(payload, "data", (JsonObject) null);
    JsonObject common = JsonUtil.getJsonObject(payload, "common", new JsonObject());
    Map<String, String> mappings = JsonUtil.toStringMap(data);
    // caller is added only to the map being signed. The data object itself is left without it.
    mappings.put("caller", "media_client");

    String sign = AuthManager.getInstance().sign(mappings);
    common.addProperty("sign", sign);
    return sign;
  }

  public static String signPayload(JsonObject commonJson, JsonObject dataJson) {
    // 签名
    Map<String, String> mappings = JsonUtil.toStringMap(dataJson);
    mappings.put("caller", "media_client");

    String sign = AuthManager.getInstance().sign(mappings);
    EasyFragmentLogger.debug("sign = %s", sign);

    commonJson.addProperty("sign", sign);
    return sign;
  }

  public static JsonObject commonParams() {
    JsonObject common = new JsonObject();
    // A fresh object is built on every call. id takes the current time in milliseconds, and the
    // token, session and network type are read at that moment, so a reused common object carries
    // the earlier values.
    common.addProperty("id", System.currentTimeMillis());
    common.addProperty("caller", "media_client");
    common.addProperty("sessionId", UserSession.getSessionId());
    common.addProperty("vn", DeviceInfo.getVersionName(AppContextProvider.getContext()));
    common.addProperty("vc", DeviceInfo.getVersionCode(AppContextProvider.getContext()));
    common.addProperty("net", NetworkMonitor.getInstance().getNetworkType());
    common.addProperty("ch", BidUtils.getBidValue());
    common.addProperty("lc", Locale.getDefault().getLanguage());
    common.addProperty("token", AuthManager.getInstance().getToken(true));
    common.addProperty("utd", DeviceIds.getDeviceId());
    common.addProperty("os", "android");
    common.addProperty("osVer", Build.VERSION.RELEASE);
    common.addProperty("apiVer", "2.0.0");
    common.addProperty("pkg", DeviceInfo.getPackageName(AppContextProvider.getContext()));
    return common;
  }

  public static JsonObject pageParams(int page) {
    JsonObject data = new JsonObject();
    data.addProperty("page", page);
    return data;
  }

  /**
   * Same as buildRequestBody, but returns the signed tree instead of a request body. The passed
   * common object gains a sign property as a side effect.
   */
  public static JsonObject buildPayload(JsonObject common, JsonObject data) {
    JsonObject payload = new JsonObject();
    payload.add("common", common);
    payload.add("data", data);

    signCommon(payload);
    return payload;
  }

  public static RequestBody buildRequestBody(JsonObject common, JsonObject data) {
    JsonObject payload = new JsonObject();
    payload.add("common", common);
    payload.add("data", data);

    signCommon(payload);
    // The whole payload, including common with its sign, is serialized as the JSON request body.
    return RequestBody.create(MediaTypes.JSON, payload.toString());
  }

  public static RequestBody binaryBody(byte[] body) {
    // Sends the bytes as given with the JSON media type. No common part and no signature are
    // added.
    return RequestBody.create(MediaTypes.JSON, body);
  }

  public static RequestBody pageRequest(int page) {
    return buildRequestBody(commonParams(), pageParams(page));
  }

  /**
   * Only String and Number values are stored. Any other value, including null, leaves data empty,
   * and the request is then signed over no data fields.
   */
  private static JsonObject singleFieldParams(String key, Object value) {
    JsonObject data = new JsonObject();
    if (value instanceof String) {
      data.addProperty(key, (String) value);
    }
    else if (value instanceof Number) {
      data.addProperty(key, (Number) value);
    }
    return data;
  }

  public static RequestBody singleFieldRequest(String key, Object value) {
    return buildRequestBody(commonParams(), singleFieldParams(key, value));
  }

  public static MultipartBody buildUploadPartRequest(long partId, String md5, String name, byte[] body) {
    MultipartBody.Builder builder = new MultipartBody.Builder();
    RequestBody partBody = RequestBody.create(MediaTypes.MULTIPART, body);
    builder.addFormDataPart("file", name, partBody);

    JsonObject params = RequestFactory.commonParams();
    JsonObject data = partParams(partId, md5);
    // Signing must happen before params.toString() below. The sign is added to params in place,
    // and the form field is a snapshot of its text at that moment.
    RequestFactory.signPayload(params, data);
    builder.addFormDataPart("common", params.toString());
    builder.addFormDataPart("data", data.toString());

    builder.setType(MultipartBody.FORM);
    return builder.build();
  }

  public static MultipartBody buildReleaseRequest(File file) {
    MultipartBody.Builder builder = new MultipartBody.Builder();
    RequestBody body = RequestBody.create(MediaTypes.MULTIPART, file);
    builder.addFormDataPart("file", file.getName(), body);

    JsonObject params = RequestFactory.commonParams();
    // There is no data part here. signPayload receives null as data, and only common is sent
    // beside the file.
    RequestFactory.signPayload(params, null);
    builder.addFormDataPart("common", params.toString());

    builder.setType(MultipartBody.FORM);
    return builder.build();
  }

  private static JsonObject partParams(long partId, String md5) {
    JsonObject data = new JsonObject();
    data.addProperty("partId", partId);
    data.addProperty("fileMd5", md5);
    return data;
  }

  public static RequestBody pageByPackage(int page, String packageName) {
    JsonObject data = new JsonObject();
    data.addProperty("page", page);
    data.addProperty("packageName", packageName);
    return buildRequestBody(commonParams(), data);
  }

  private static JsonObject statusParams(long targetUid, int status) {
    JsonObject data = new JsonObject();
    data.addProperty("targetUid", targetUid);
    data.addProperty("status", status);
    return data;
  }

  public static RequestBody statusRequest(long targetUid, int status) {
    return buildRequestBody(commonParams(), statusParams(targetUid, status));
  }

  private static JsonObject pageUidParams(int page, long uid) {
    JsonObject data = new JsonObject();
    data.addProperty("page", page);
    // The uid is left out when it equals the logged-in user's id, so pageUidParams(1, ownId) sends
    // only the page.
    if (uid != UserSession.getUserId()) {
      data.addProperty("uid", uid);
    }
    return data;
  }

  public static RequestBody pageUidRequest(int page, long uid) {
    return buildRequestBody(commonParams(), pageUidParams(page, uid));
  }

  public static RequestBody typeTokenRequest(String type, String token) {
    JsonObject data = new JsonObject();
    data.addProperty("type", type);
    data.addProperty("token", token);
    return buildRequestBody(commonParams(), data);
  }

  public static RequestBody postStatusRequest(long postId, int status) {
    return buildRequestBody(commonParams(), postStatusParams(postId, status));
  }

  private static JsonObject postStatusParams(long postId, int status) {
    JsonObject data = new JsonObject();
    data.addProperty("postId", postId);
    data.addProperty("status", status);
    return data;
  }

  private static JsonObject uidParams(long uid) {
    JsonObject data = new JsonObject();
    // A uid of 0 is left out, which leaves data empty, so the request carries only the common
    // fields.
    if (0L != uid)  {
      data.addProperty("uid", uid);
    }
    return data;
  }

  public static RequestBody uidRequest(long uid) {
    return buildRequestBody(commonParams(), uidParams(uid));
  }

  public static RequestBody followStatusRequest(List<Game> games) {
    JsonObject followStatus = new JsonObject();
    // Keys are the gameId values as strings. If two games share an id, the later status replaces
    // the earlier one. An empty list sends an empty followStatus object.
    for (Game game : games) {
      followStatus.addProperty(String.valueOf(game.gameId), game.status);
    }

    JsonObject data = new JsonObject();
    data.add("followStatus", followStatus);
    return buildRequestBody(commonParams(), data);
  }

  private static JsonObject videoParams(long videoId, long resourceId, String packageName, String title, String desc,
                               List<Integer> targetIds, String mainColor) {
    JsonObject post = new JsonObject();
    post.addProperty("videoId", videoId);
    // resourceId is sent under the key resId and desc under summary. resourceParams uses the same
    // key names.
    post.addProperty("resId", resourceId);
    post.addProperty("packageName", packageName);
    post.addProperty("title", title);
    post.addProperty("summary", desc);
    post.add("labelIds", JsonUtil.toJsonArray2(targetIds));
    post.addProperty("mainColor", mainColor);
    return post;
  }

  public static RequestBody videoRequest(long videoId, long resourceId, String packageName, String title, String desc,
                                List<Integer> targetIds, String mainColor) {
    return buildRequestBody(commonParams(), videoParams(videoId, resourceId, packageName, title, desc, targetIds, mainColor));
  }

  private static JsonObject fileParams(long fileSize, String fileMd5) {
    JsonObject post = new JsonObject();
    post.addProperty("fileSize", fileSize);
    post.addProperty("fileMd5", fileMd5);
    return post;
  }

  public static RequestBody buildFilePartsRequest(long fileSize, String fileMd5) {
    return buildRequestBody(commonParams(), fileParams(fileSize, fileMd5));
  }

  private static JsonObject durationParams(String fileMd5, String fileName, long duration) {
    JsonObject data = new JsonObject();
    data.addProperty("fileMd5", fileMd5);
    data.addProperty("fileName", fileName);
    data.addProperty("duration", duration);
    return data;
  }

  public static RequestBody buildVideoRequest(String fileMd5, String fileName, long duration) {
    return buildRequestBody(commonParams(), durationParams(fileMd5, fileName, duration));
  }

  public static RequestBody keysRequest(List<String> keys) {
    return buildRequestBody(commonParams(), keysParams(keys));
  }

  private static JsonObject keysParams(List<String> keys) {
    JsonObject data = new JsonObject();
    data.add("keys", JsonUtil.toJsonArray(keys));
    return data;
  }

  private static JsonObject pushParams(String senderId, String registrationId) {
    JsonObject data = new JsonObject();
    data.addProperty("senderId", senderId);
    // registrationId is sent under the key regId.
    data.addProperty("regId", registrationId);
    return data;
  }

  public static RequestBody pushRequest(String senderId, String registrationId) {
    return buildRequestBody(commonParams(), pushParams(senderId, registrationId));
  }

  public static RequestBody resourceRequest(long resId, String packageName, String title, String desc,
                                   List<Integer> labelIds, String mainColor) {
    return buildRequestBody(commonParams(), resourceParams(resId, packageName, title, desc, labelIds, mainColor));
  }

  private static JsonObject resourceParams(long resId, String packageName, String title, String desc,
                                           List<Integer> labelIds, String mainColor) {
    JsonObject resourceParams = new JsonObject();
    resourceParams.addProperty("resId", resId);
    resourceParams.addProperty("packageName", packageName);
    resourceParams.addProperty("title", title);
    resourceParams.addProperty("summary", desc);
    resourceParams.add("labelIds", JsonUtil.toJsonArray2(labelIds));
    resourceParams.addProperty("mainColor", mainColor);
    return resourceParams;
  }
}
