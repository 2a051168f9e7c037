/*
 * Takes one screenshot through a MediaProjection and saves it as an image file. capture builds an
 * ImageReader the size of the screen with a mirroring virtual display drawing into it, waits a
 * second on the calling thread and copies the newest frame into a Bitmap. It writes the bitmap
 * under the public Movies directory in the app name's screenshot folder, then passes the file path
 * to the float window share view, the view tracker and a notification. The display and reader are
 * released after every capture, so each call creates fresh ones.
 */
package com.welvitix.android.support.record.screenshot;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;

import com.welvitix.R;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.NotificationUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenshotTaker {
    /**
     * Only held by this class, which uses it to create a new virtual display on each capture.
     */
    private MediaProjection mediaProjection;
    /**
     * The reader and the display exist only during capture; its finally block nulls both.
     */
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private String fileName;
    private String saveDirectory;

    public ScreenshotTaker(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
        // The save directory is resolved and created once, when the taker is built.
        this.saveDirectory = getSaveDirectory();
    }

    public void capture() {
        createVirtualDisplay();
        // The finally block releases the display and closes the reader whether saving returns
        // normally, stops early or throws.
        try {
            saveScreenshot();
        } finally {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        }
    }

    private void createVirtualDisplay() {
        if (mediaProjection != null) {
            int width = ScreenUtil.getScreenWidth(AppContextProvider.getContext());
            int height = ScreenUtil.getScreenHeight(AppContextProvider.getContext());
            // maxImages of 1 is enough because only the latest frame is ever acquired, and
            // RGBA_8888 gives four bytes per pixel, the same size as the ARGB_8888 bitmap the
            // bytes are copied into.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
            DisplayMetrics metrics = AppContextProvider.getContext().getResources().getDisplayMetrics();
            int densityDPI = metrics.densityDpi;
            EasyFragmentLogger.debug("(width,height) = (%d,%d)", metrics.widthPixels, metrics.heightPixels);
            // AUTO_MIRROR makes the virtual display show the device screen's contents, rendered
            // into the reader's surface.
            virtualDisplay = mediaProjection.createVirtualDisplay("record_screen",
                    width, height, densityDPI,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        }
    }

    private void saveScreenshot() {
        // give the virtual display time to deliver a frame
        SystemClock.sleep(1000);
        Bitmap bitmap;
        fileName = System.currentTimeMillis() + ".png";
        EasyFragmentLogger.debug("image name is : %s", fileName);
        // acquireLatestImage returns null if no frame has arrived, and then nothing is saved and
        // no share view or notification appears.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            EasyFragmentLogger.warn("image is null.");
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        EasyFragmentLogger.debug("(width,height) = (%d,%d)", width, height);
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows can be longer than width pixels: with width 1080, pixelStride 4 and rowStride 4352,
        // rowPadding is 32 bytes, so the bitmap is made 1080 + 32/4 = 1088 pixels wide to take
        // whole rows and is then cropped back to 1080 by the next createBitmap.
        int rowPadding = rowStride - pixelStride * width;
        EasyFragmentLogger.debug("pixelStride = %d,rowStride = %d,rowPadding = %d", pixelStride, rowStride, rowPadding);
        bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        EasyFragmentLogger.debug("(width,height) = (%d,%d)", bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        // The image is closed only after its bytes are in the bitmap, because the plane buffer
        // belongs to the image.
        image.close();
        if (bitmap != null) {
            EasyFragmentLogger.debug("bitmap  create success ");
            try {
                File fileFolder = new File(saveDirectory);
                // The folder is checked again in case it was removed after construction.
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs();
                }
                File file = new File(saveDirectory, fileName);
                if (!file.exists()) {
                    EasyFragmentLogger.debug("file create success ");
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                // Written at quality 90; the share view, tracking and notification run only if
                // writing and closing the stream raise no IOException.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                EasyFragmentLogger.debug("file save success ");
                FloatWindowManager.getInstance().showScreenshotShare(file.getAbsolutePath());
                ViewTracker.trackScreenshotShare("pv", (String) null);
                NotificationUtil.getInstance().showScreenshotNotification(AppContextProvider.getContext(), file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the path public Movies/app name/screenshot, creating each missing level, and returns
     * it as a string.
     */
    private String getSaveDirectory() {
        File moveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!moveDir.exists()) {
            moveDir.mkdirs();
        }
        String appName = AppContextProvider.getContext().getString(R.string.common_app_name);
        String rootDir = moveDir + File.separator + appName + File.separator + "screenshot";
        File appDir = new File(rootDir);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return rootDir;
    }

}
