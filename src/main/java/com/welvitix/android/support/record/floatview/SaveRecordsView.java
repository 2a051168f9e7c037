/*
 * Shows the save-and-edit popup for a finished recording. setVideoPath stores the file and loads
 * its thumbnail. The save button just closes the popup through FloatWindowManager; the edit
 * button, when video editing is enabled, closes it and opens the editor with the stored path and
 * the saved game name. The save button's rounded outline comes from createRoundDrawable.
 */
package com.welvitix.android.support.record.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.RequiresApi;
import android.support.annotation.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.manager.VideoEditGate;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 录制视频功能结束后展示的 save and edit 弹窗
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SaveRecordsView extends RelativeLayout implements View.OnClickListener {

    private ImageView thumbnailView;

    private TextView saveText;
    private TextView editText;

    private String videoPath;

    public SaveRecordsView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_save_record_layout, this);

        int radius = ScreenUtil.dpToPx(getContext(), 5.0F);
        setBackground(DrawableUtil.createRoundRectWithPadding(-1, new float[]{}, new int[]{}));

        thumbnailView = (ImageView) findViewById(R.id.iv_thumbnail);
        saveText = (TextView) findViewById(R.id.tv_save);
        editText = (TextView) findViewById(R.id.tv_edit);
        // radius now holds 20 dp in pixels, and it sets all four corners of the save button
        // outline.
        radius = ScreenUtil.dpToPx(getContext(), 20.0F);
        Drawable drawableEdit = DrawableUtil.createRoundRectWithPadding(getResources().getColor(R.color.default_main_color01),
                new float[]{},
                new int[]{});
        editText.setBackground(drawableEdit);

        Drawable drawableSave = createRoundDrawable(getResources().getColor(R.color.default_main_color01),
                new float[]{radius, radius, radius, radius},
                new int[]{0, 0, 0, 0});
        saveText.setBackground(drawableSave);

        saveText.setOnClickListener(this);
        editText.setOnClickListener(this);

        // The tracking page alias is set when the view is built, not when it is shown.
        ViewTracker.setPageAlias("save_media");
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;

        // ThumbnailUtils returns null when no frame can be extracted, and in that case the image
        // view keeps what the layout gave it.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        EasyFragmentLogger.debug(bitmap == null ? "thumbnail is null" : "thumbnail is not null");
        if (bitmap != null) {
            thumbnailView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                FloatWindowManager.getInstance().hideSaveRecords();
                ViewTracker.getPageRecord("click").setPage("save_media").setAction("save").commit();
                break;
            case R.id.tv_edit:

                // With editing disabled, the popup stays open and only a toast appears. Otherwise
                // the click is tracked, the popup is hidden, and the editor opens with videoPath,
                // which is null if setVideoPath was never called.
                if (!VideoEditGate.isEnabled()) {
                    ToastUtils.showLongToast(getResources().getString(R.string.video_edit_disabled_text));
                } else {
                    ViewTracker.getPageRecord("click").setPage("save_media").setAction("edit").commit();
                    FloatWindowManager.getInstance().hideSaveRecords();
                    String gameName = SharedPrefsUtil.getString("key_record_game");
                    VideoEditRouter.openHome(videoPath, gameName);
                }
                break;
        }
    }

    /**
     * The four corner radii become the eight values RoundRectShape takes, an x and a y for each
     * corner, so {60,60,60,60} becomes eight 60s. Both arrays need at least four entries. The
     * paint uses STROKE at 1 dp, so only the outline is drawn in the color, with no fill.
     */
    public Drawable createRoundDrawable(@ColorInt int color, @Size(value = 4) float[] radius,
                                        @Size(value = 4) int[] padding) {
        ShapeDrawable drawable = new ShapeDrawable();
        float[] r = new float[]{radius[0], radius[0], radius[1], radius[1], radius[2], radius[2],
                radius[3],
                radius[3]};
        drawable.setShape(new RoundRectShape(r, null, null));
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        drawable.setPadding(padding[0], padding[1], padding[2], padding[3]);
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        drawable.getPaint().setStrokeWidth(ScreenUtil.dpToPx(getContext(), 1.0F));

        return drawable;
    }
}
