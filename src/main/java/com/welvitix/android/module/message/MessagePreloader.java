/*
 * Warms the image cache for a message's preload URLs. preload takes a MessageEntity, and each URL
 * not already cached is fetched on an IO thread, then its file is copied to the path the image
 * loader gives for that URL. The downloads are fire-and-forget: results and failures are only
 * logged, and preload returns before any of them finish.
 */
package com.welvitix.android.module.message;

import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.support.db.entity.MessageEntity;

import io.reactivex.Observable;

import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 预下载消息
 */
public class MessagePreloader {
  private static MessagePreloader instance;

  /**
   * Lazily creates the one shared instance with double-checked locking; the second null check
   * inside the lock stops two threads that both saw null from each creating one.
   */
  public static MessagePreloader getInstance() {
    if (instance == null) {
      synchronized (MessagePreloader.class) {
        if (instance == null) {
          instance = new MessagePreloader();
        }
      }
    }
    return instance;
  }

  //预载消息
  public void preload(MessageEntity entity) {
    EasyFragmentLogger.debug("preloadMessage start");
    preloadUrls(entity);
  }

  //预载图片
  private void preloadUrls(final MessageEntity entity) {
    //获取url
    List<String> urls = entity.extraData.getPreloadUrls();
    // getPreloadUrls must return a list, not null; only an empty list skips the downloads.
    if (urls.size() == 0) {
      //无需预载
      return;
    }

    for (String url : urls) {
      boolean hasCached = GlideImageLoader.getInstance().isCached(url);
      if (!hasCached) {
        //缓存中不存在，则下载
        downloadToCache(url).subscribe((String path) -> {
              EasyFragmentLogger.debug("Message %s download %s complete", entity.title, url);
            },
            (Throwable t) -> {
              EasyFragmentLogger.warn("Message %s download %s failed", entity.title, url);
              t.printStackTrace();
            });
      } else {
        EasyFragmentLogger.debug("Message %s had cached %s", entity.title, url);
      }
    }
  }

  //下载图片，复制图片文件到ImageLoader指定位置
  private Observable<String> downloadToCache(String url) {
    // Nothing runs until preloadUrls subscribes. The fetch and the copy in map then run on an
    // IO-scheduler thread, and the value emitted is the destination path, not the fetched file's
    // path.
    return GlideImageLoader.getInstance()
        .fetchFile(url)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .map(
            file -> {
              String srcPath = file.getAbsolutePath();
              String dstPath = GlideImageLoader.getInstance().getCachePath(url);
              EasyFragmentLogger.debug("srcPath = %s", srcPath);
              EasyFragmentLogger.debug("dstPath = %s", dstPath);
              AssetReader.copyFile(srcPath, dstPath);
              return dstPath;
            });
  }
}
