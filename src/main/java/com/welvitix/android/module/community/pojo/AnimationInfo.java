/*
 * Carries a view's rectangle, an optional output rectangle and a drawable across a Parcel. The
 * drawable is not parcelled but kept in a static map keyed by the rect's short string, so
 * getDrawable after unparcelling still finds it in the same process until recycle removes it.
 */
package com.welvitix.android.module.community.pojo;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class AnimationInfo implements Parcelable {

  /**
   * Shared by all instances: two instances with equal rects share one entry, and the later
   * constructor call replaces the drawable for both, while recycle on either removes it for both.
   */
  private static Map<String, Drawable> drawableHashMap = new HashMap<>();

  public static final Creator<AnimationInfo> CREATOR = new Creator<AnimationInfo>() {
    @Override public AnimationInfo createFromParcel(Parcel in) {
      return new AnimationInfo(in);
    }

    @Override public AnimationInfo[] newArray(int size) {
      return new AnimationInfo[size];
    }
  };

  private final Rect rect;

  private Rect outRect;

  public AnimationInfo(@NonNull Rect rect, Drawable drawable) {
    this.rect = rect;
    drawableHashMap.put(rect.toShortString(), drawable);
  }

  public Rect getOutRect() {
    return outRect;
  }

  public void setOutRect(Rect outRect) {
    this.outRect = outRect;
  }

  @NonNull public Rect getRect() {
    return rect;
  }

  public Drawable getDrawable() {
    return drawableHashMap.get(rect.toShortString());
  }

  public void recycle() {
    drawableHashMap.remove(rect.toShortString());
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes only the two rects, in the order the Parcel constructor reads them back.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.rect, flags);
    dest.writeParcelable(this.outRect, flags);
  }

  protected AnimationInfo(Parcel in) {
    this.rect = in.readParcelable(Rect.class.getClassLoader());
    this.outRect = in.readParcelable(Rect.class.getClassLoader());
  }
}
