package com.welvitix.android.module.community.pojo.base;

/**
 * Plain data holder with no parcel support; both fields may be null.
 */
public class ExtraData {

    /** Jump url */
    public String jumpUrl;
    /** Background url */
    public String bgUrl;
}
