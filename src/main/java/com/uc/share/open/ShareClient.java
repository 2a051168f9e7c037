/*
 * Builds share requests for WhatsApp, Line, Twitter, Facebook and BBM. Each method rejects a null
 * listener, fills a Bundle with action id 1, the platform name and a ShareParams parcel under
 * "shareParam", and passes both to the ResultNotifier singleton. The first ShareParams argument is
 * 0 for plain text, 1 when a local file path is given and 2 for the Facebook link. The @NonNull
 * markers are annotations only; none of the methods checks its text or path for null.
 */
package com.uc.share.open;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.uc.share.core.ResultNotifier;
import com.uc.share.bean.ShareParams;

public class ShareClient {

    /**
     * 分享Whatsapp文本到本地
     * @param text 分享的内容
     * @param listener 分享结果监听
     */
    public static void doWhatsappShareText(@NonNull String text, OnShareActionListener<ShareParams> listener) {
        // The listener check runs before the Bundle is built, so a null listener throws
        // NullPointerException and nothing reaches ResultNotifier.
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "WhatsApp");
        // Text-only shares here use the two-argument ShareParams constructor with type 0.
        arg.putParcelable("shareParam", new ShareParams(0, text));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享Whatsapp本地图片或者视频
     * @param text 分享的内容
     * @param filePath 图片或者视频地址
     * @param listener 分享结果监听
     */
    public static void doWhatsappShareLocalImg(String text, String filePath, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "WhatsApp");
        // Type 1 carries the caption as text and the file path as the fourth argument, with the
        // third left null; Line, Twitter and BBM file shares reuse this layout.
        arg.putParcelable("shareParam", new ShareParams(1, text, null, filePath));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享Line文本到本地
     * @param text 分享的内容
     * @param listener 分享结果监听
     */
    public static void doLineShareText(@NonNull String text, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "Line");
        arg.putParcelable("shareParam", new ShareParams(0, text));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享Line本地图片
     *
     * @param imgPath 图片地址
     * @param listener 分享结果监听
     */
    public static void doLineShareLocalImg(@NonNull String imgPath, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "Line");
        // A Line image share passes no text, only the image path.
        arg.putParcelable("shareParam", new ShareParams(1, null, null, imgPath));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享Twitter文本
     * @param description 分享内容
     * @param listener 分享结果监听
     */
    public static void doTwitterShareText(@NonNull String description, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "Twitter");
        // Twitter text goes through the five-argument ShareParams constructor with type 0 and
        // every other field null.
        arg.putParcelable("shareParam", new ShareParams(0, description,null,null,null));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享Twitter图片或视频
     * @param description 分享描述
     * @param filePath 文件地址
     * @param listener 分享结果监听
     */
    public static void doTwitterShareImg(@NonNull String description, String filePath, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "Twitter");
        arg.putParcelable("shareParam", new ShareParams(1, description, null, filePath));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享Facebook链接
     * @param title 分享链接的标题
     * @param description 分享描述
     * @param url 分享的URL
     * @param listener 分享结果监听
     */
    public static void doFacebookShareLink(String title, String description, @NonNull String url, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "Facebook");
        // The link share uses type 2 with title and description first, null in the fourth slot and
        // the URL last, so it is the only share with two text fields.
        arg.putParcelable("shareParam", new ShareParams(2, title, description, null, url));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享BBM文本
     * @param text 分享的内容
     * @param listener 分享的结果监听
     */
    public static void doBBMShareText(@NonNull String text, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "BBM");
        arg.putParcelable("shareParam", new ShareParams(0, text));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 分享BBM本地图片
     * @param localUri 图片地址
     * @param listener 分享结果监听
     */
    public static void doBBMShareLocalImg(@NonNull String localUri, OnShareActionListener<ShareParams> listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 1);
        arg.putString("platformName", "BBM");
        // As with Line, a BBM image share carries only the path.
        arg.putParcelable("shareParam", new ShareParams(1, null, null, localUri));
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * Guard run first by every share method; a null listener throws NullPointerException.
     */
    private static void checkListener(OnShareActionListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnShareActionListener can not be null");
        }
    }

}
