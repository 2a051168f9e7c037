/*
 * Holds the inputs for one share (an integer share type, text, a remote image address, a local
 * image path and a link) and lets them travel between Android components as a Parcel. The shorter
 * constructors delegate to the five-argument one and leave the omitted fields null. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must always
 * change together.
 */
package com.uc.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享参数
 */
public class ShareParams implements Parcelable {
    /**
     * 分享类型
     */

    private int shareType;
    /**
     * 要分享的文字
     */
    private String text;
    /**
     * 图片地址
     */
    private String imgUrl;
    /**
     * 图片本地保存地址
     */
    private String imagePath;
    /**
     * 要附带的链接地址
     */
    private String linkUrl;

    /**
     * Text-only share: imgUrl, imagePath and linkUrl all stay null.
     */
    public ShareParams(int shareType, String text) {
        this(shareType, text, null, null, null);
    }

    /**
     * Image share without a link: linkUrl stays null.
     */
    public ShareParams(int shareType, String text, String imgUrl, String imagePath) {
        this(shareType, text, imgUrl, imagePath, null);
    }

    public ShareParams(int shareType, String text, String imgUrl, String imagePath, String linkUrl) {
        this.shareType = shareType;
        this.text = text;
        this.imgUrl = imgUrl;
        this.imagePath = imagePath;
        this.linkUrl = linkUrl;
    }

    /**
     * Reads shareType as an int first, then four strings in the same order writeToParcel writes
     * them; adding or reordering a field on one side only would shift every later value. Null
     * strings round-trip as null, since Parcel.writeString accepts null.
     */
    protected ShareParams(Parcel in) {
        shareType = in.readInt();
        text = in.readString();
        imgUrl = in.readString();
        imagePath = in.readString();
        linkUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the fields are file descriptors, so 0 is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(shareType);
        parcel.writeString(text);
        parcel.writeString(imgUrl);
        parcel.writeString(imagePath);
        parcel.writeString(linkUrl);
    }

    /**
     * The Parcelable contract requires a static field named CREATOR; the framework uses it to
     * rebuild instances from a Parcel.
     */
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            return new ShareParams(in);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public String getText() {
        return text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Debug text listing every field, with nulls printed as "null".
        return "ShareParams{" +
                "shareType=" + shareType +
                ", text='" + text + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                '}';
    }
}
