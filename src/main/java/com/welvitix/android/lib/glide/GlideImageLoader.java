package com.welvitix.android.lib.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.Md5Util;
import com.welvitix.android.lib.util.StorageUtil;
import com.welvitix.android.module.community.pojo.LocalMediaInfo;

import io.reactivex.Observable;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;

/**
 * @Description: 图片加载封装类
 */
public class GlideImageLoader {

    /**
     * Created lazily by getInstance(). The null check inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    private static GlideImageLoader instance = null;
    private RequestOptions requestOptions;

    private GlideImageLoader() {
        // HIGH priority puts these loads ahead of normal-priority ones. DATA keeps the fetched
        // source data in the disk cache, not the decoded or resized result.
        requestOptions = new RequestOptions().priority(com.bumptech.glide.Priority.HIGH).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
    }

    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * 带占位图加载
     *
     * @param url                 图片路径
     * @param placeholderResource 占位图资源
     */
    @SuppressLint("CheckResult")
    public void loadWithPlaceholder(ImageView imageView, String url, int placeholderResource) {
        if (imageView != null) {
            // A null view skips the load. The same resource is shown while loading and, through
            // error(), when the load fails; it is applied together with the shared priority and
            // disk strategy.
            requestOptions.placeholder(placeholderResource);
            requestOptions.error(placeholderResource);  //设置加载出错的图片
            Glide.with(imageView.getContext()).load(url).apply(requestOptions).into(imageView);
        }
    }

    /**
     * 带options加载
     *
     * @param url      图片路径
     * @param options  配置
     */
    public void loadWithOptions(ImageView imageView, String url, RequestOptions options) {
        if (imageView != null) {
            Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
        }
    }

    /**
     * 转换成目标对象
     *
     * @param context
     * @param url
     * @param target
     */
    public void loadIntoTarget(Context context, @NonNull String url , com.bumptech.glide.request.target.Target target) {
        // An empty or null url starts no load, so the target gets no callback at all.
        if (!TextUtils.isEmpty(url)){
            Glide.with(context).load(url).into(target);
        }
    }

    /**
     * 直接传入对象
     */
    public com.bumptech.glide.RequestBuilder requestObject(ImageView target, Object object) {
        // Returns the builder without starting it. Glide.with(view) ties the request to the
        // lifecycle of whatever hosts the view.
        return Glide.with(target).load(object);
    }

    /**
     * 直接传入URL
     */
    public com.bumptech.glide.RequestBuilder requestUrl(ImageView target, String url) {
        return Glide.with(target).load(url);
    }
    /**
     * 直接传入APK信息
     */
    public com.bumptech.glide.RequestBuilder requestInstalledApk(ImageView target, InstallAPKInfo installAPKInfo) {
        // The package name is wrapped in an InstalledApkModel, which Glide resolves through
        // InstalledApkModelLoader when that loader is registered for it.
        return Glide.with(target.getContext()).load(new InstalledApkModelLoader.InstalledApkModel(installAPKInfo.packageName));
    }
    /**
     * 直接传入媒体文件
     */
    public com.bumptech.glide.RequestBuilder requestLocalMedia(ImageView target, @NonNull LocalMediaInfo localMediaInfo) {
        // Only the path is wrapped, so the image comes from LocalMediaThumbnailFetcher through
        // LocalMediaModelLoader.
        return Glide.with(target.getContext()).load(new LocalMediaModelLoader.LocalMediaModel(localMediaInfo.path));
    }
    /**
     * 直接传入文件
     */
    public com.bumptech.glide.RequestBuilder requestFile(ImageView target, @NonNull File file) {
        return Glide.with(target.getContext()).load(file);
    }
    public Observable<File> fetchFile(String url) {
        EasyFragmentLogger.log("url = %s", url);
        return Observable.create((io.reactivex.ObservableOnSubscribe<File>) emitter -> {
            File file = null;
           // submit() starts the download and returns a future. get() blocks until the download
           // finishes, so this Observable must be subscribed on a background thread.
           com.bumptech.glide.request.FutureTarget<File> future = Glide.with(AppContextProvider.getContext()).download(url).submit();
            try {
                file = future.get();
            } catch (Exception e) {
                // A failed or interrupted download ends the stream with that exception and emits
                // no item.
                emitter.onError(e);
                return;
            }
            // Only a file that exists is emitted, followed by completion; any other result ends in
            // an error.
            if (file!=null && file.exists()) {
                EasyFragmentLogger.log("file path = %s", file.getPath());
                emitter.onNext(file);
                emitter.onComplete();
            }else {
                emitter.onError(new Exception("file is invalid"));
            }
        });
    }

    public Observable<String> downloadToPath(String url){
        return fetchFile(url)
        .map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object file) throws Exception {
                return renameToPng((File) file);
            }
            public String renameToPng(File file) throws Exception {
                // The downloaded file gets .png appended, so a file at dir/abc becomes
                // dir/abc.png. Renaming moves the file, so the old path no longer exists
                // afterwards.
                String dstPath = file.getPath()+".png";
                EasyFragmentLogger.log("dstPath =%s", dstPath);
                if (file.renameTo(new File(dstPath))) {
                    return dstPath;
                }else {
                    // renameTo returns false instead of throwing, so a failed rename is turned
                    // into an error on the stream here.
                    throw new Exception("copy failed");
                }
            }
        })
        ;
    }

    /**
     * Where the file of a url is kept: the "image" folder of the cache directory, named by the
     * url's md5.
     */
    public String getCachePath(String url) {
        File dir = new File(StorageUtil.getCacheDir(AppContextProvider.getContext()), "image");
        // The folder is created before the path is returned, so callers can write to that path
        // straight away.
        dir.mkdirs();
        // String.valueOf makes a null url hash as the text "null" instead of throwing.
        return new File(dir, Md5Util.md5(String.valueOf(url).getBytes())).getPath();
    }

    public File getCacheFile(String url) {
        return new File(getCachePath(url));
    }

    public boolean isCached(String url) {
        // An empty url counts as not cached, and the disk is never checked.
        return !TextUtils.isEmpty(url) && getCacheFile(url).exists();
    }

    /**
     * The kept file of a url, or null when it has none.
     */
    public File getFile(String url) {
        return isCached(url) ? getCacheFile(url) : null;
    }

    /**
     * Fields stay null until they are set. Only the context is required, and each setter returns
     * this so calls can be chained.
     */
    public static class ImageLoadBuilder {

        private Context context;
        private Object model;
        private RequestOptions requestOptions;
        private RequestListener requestListener;

        public ImageLoadBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public ImageLoadBuilder setModel(Object model) {
            this.model = model;
            return this;
        }

        public ImageLoadBuilder setRequestOptions(RequestOptions requestOptions) {
            this.requestOptions = requestOptions;
            return this;
        }

        public ImageLoadBuilder setRequestListener(RequestListener requestListener) {
            this.requestListener = requestListener;
            return this;
        }

        public void into(ImageView imageView) {
            // Nothing is loaded until this call builds and starts the request.
            com.bumptech.glide.RequestBuilder requestBuilder = buildRequest();
            requestBuilder.into(imageView);
        }

        private com.bumptech.glide.RequestBuilder buildRequest() {
            if (context == null) {
                throw new IllegalStateException("Context cannot be null.");
            }

            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(model);
            if (requestOptions != null) {
                // Options are applied before the listener is attached. Either step is skipped when
                // its value was never set.
                requestBuilder.apply(requestOptions);
            }
            if (requestListener != null) {
                requestBuilder.listener(requestListener);
            }
            return requestBuilder;
        }
    }
}
