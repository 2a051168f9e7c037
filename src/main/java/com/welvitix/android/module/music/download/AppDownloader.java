/*
 * Has two jobs. The instance methods send a link to its store page through StoreNavigator, and the
 * static download(Music) gets a music file onto local storage. The music path first checks
 * GlideImageLoader's cache for the url. If the cached file passes AssetReader's check, it marks
 * the Music done at once; otherwise it fetches the url through FileApiManager on the io scheduler,
 * and writeToDisk streams the body to a file. Both successful paths set downloadState to 2, fill
 * in localPath and post a MusicHolder on the default EventBus.
 */
package com.welvitix.android.module.music.download;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import com.welvitix.android.common.manager.StoreNavigator;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.module.ve.model.MusicHolder;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.support.api.FileApiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

public class AppDownloader {

    public boolean isValidUrl(String url){
        return StoreNavigator.isValidUrl(url);
    }

    /**
     * Opens the store page of an app's link; false when the link is not one the store opens.
     */
    public boolean download(String url){
        if(!isValidUrl(url)){
            return false;
        }
        StoreNavigator.openStorePage(url);
        return true;
    }

    public void openUrl(String url){
        // Same as download(String), with the result discarded.
        download(url);
    }

    public static void download(final Music music){
        //开始下载
        if(music == null || TextUtils.isEmpty(music.url)){
        }else{
            // A null Music or an empty url falls into the empty branch above, so nothing happens
            // and no event is posted.
            if(GlideImageLoader.getInstance().isCached(music.url)){
                File imgFile = GlideImageLoader.getInstance().getCacheFile(music.url);
                if(AssetReader.isValidFile(imgFile)){
                    music.downloadState = 2;
                    music.localPath = imgFile.getAbsolutePath();
                    // On this path the event is posted on the calling thread.
                    EventBus.getDefault().post(new MusicHolder(music));
                    return;
                }
            }

            // With subscribeOn(io) and no observeOn, the body handler and writeToDisk run on an io
            // thread, so the success event is posted from there.
            FileApiManager.getFileService().downloadFile(music.url).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(responseBody -> {
                        if(responseBody == null){
                            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.error("responseBody is null");
                        }else{
                            boolean writtenToDisk = writeToDisk(responseBody, music);
                            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("responseBody writtenToDisk = " + writtenToDisk);
                        }
                    }, throwable -> {

                        // Errors and a null body are only logged; the Music is left unchanged and
                        // no event goes out.
                        if(throwable != null){
                            throwable.printStackTrace();
                        }

                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(throwable);

                    });
        }

    }

    private static boolean writeToDisk(ResponseBody body, Music music) {
        try {
            MediaType mediaType = body.contentType();
            if(mediaType != null){
                mediaType.type();
                mediaType.subtype();
            }


            // The target is the path GlideImageLoader.getCachePath gives for the url, and any file
            // already there is overwritten.
            String TAG = GlideImageLoader.getInstance().getCachePath(music.url);
            File resultFile = new File(TAG);
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the response does not state a size, and the progress
                // log then shows -1 as the total.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(resultFile);

                while (true) {
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // The Music is marked done only after the full copy and the flush succeed.
                music.downloadState = 2;
                music.localPath = resultFile.getAbsolutePath();
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.info("--> 下载音乐完成:"+music.toString());
                EventBus.getDefault().post(new MusicHolder(music));

                return true;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
