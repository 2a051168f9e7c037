/*
 * Shows the share card that follows a screenshot. On construction it slides in from above and
 * schedules hideRunnable to close it after four seconds, and onDetachedFromWindow cancels that
 * callback. Every button closes the card through FloatWindowManager. Three of them hand
 * screenshotPath to ShareIntents with a fixed app package, one opens picture publishing, and one
 * only closes. setScreenshotPath must be called before any click for a path to be passed on.
 */
package com.welvitix.android.support.record.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvitix.R;
import com.welvitix.android.common.manager.ShareIntents;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.vm.ShareViewModel;
import com.welvitix.android.module.release.route.PublishPictureNavigator;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenshotShareView extends RelativeLayout implements View.OnClickListener {

    private ImageView whatsappButton;
    private ImageView lineButton;
    private ImageView facebookButton;
    private ImageView closeButton;

    private ImageView publishButton;

    private ShareViewModel shareViewModel;

    private String screenshotPath;

    /**
     * Every constructor leads to the three-argument one, so initViews runs exactly once whichever
     * is used.
     */
    public ScreenshotShareView(Context context) {
        this(context, null);
    }

    public ScreenshotShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenshotShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_screenshot_share_view, this);

        int radius = ScreenUtil.dpToPx(5.0F);
        Drawable background = DrawableUtil.createRoundRect(getResources().getColor(R.color.default_white), radius);
        DrawableUtil.setBackgroundCompat(this, background);

        slideIn();

        whatsappButton = (ImageView) findViewById(R.id.iv_whatsapp);
        lineButton = (ImageView) findViewById(R.id.iv_line);
        facebookButton = (ImageView) findViewById(R.id.iv_facebook);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        publishButton = (ImageView) findViewById(R.id.iv_publish_picture);

        whatsappButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        shareViewModel = new ShareViewModel();

        // The delay is 4 × 1000 ms, which is four seconds. hideRunnable is already non-null here,
        // because field initializers run right after the superclass constructor and before
        // initViews.
        postDelayed(hideRunnable, 4 * 1000l);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_whatsapp:
                // The share uses the application context rather than the view's context and passes
                // the package of the intended app. The card is then closed and the share is
                // tracked.
                ShareIntents.shareImage(AppContextProvider.getContext(), screenshotPath, "com.whatsapp");
                FloatWindowManager.getInstance().hideScreenshotShare();
                ViewTracker.trackShare("screenshot_share", "whatsapp");
                break;
            case R.id.iv_line:
                ShareIntents.shareImage(AppContextProvider.getContext(), screenshotPath, "jp.naver.line.android");
                FloatWindowManager.getInstance().hideScreenshotShare();
                ViewTracker.trackShare("screenshot_share", "line");
                break;
            case R.id.iv_facebook:
                ShareIntents.shareImage(AppContextProvider.getContext(), screenshotPath, "com.facebook.katana");
                FloatWindowManager.getInstance().hideScreenshotShare();
                ViewTracker.trackShare("screenshot_share", "facebook");
                break;
            case R.id.iv_close:
                FloatWindowManager.getInstance().hideScreenshotShare();
                ViewTracker.trackScreenshotShare("click", "close");
                break;
            // The card is hidden before the publish screen opens with the same path.
            case R.id.iv_publish_picture:
                FloatWindowManager.getInstance().hideScreenshotShare();
                PublishPictureNavigator.openPublishPicture(screenshotPath);
                ViewTracker.trackScreenshotShare("click", "publish_pic");
                break;
        }
    }

    /**
     * The card starts one view height plus 12 dp above its place and moves down by the same amount
     * over 500 ms, ending at zero offset. For example, a 300 px height plus 36 px at density 3
     * starts it at -336.
     */
    private void slideIn() {
        float dist = getResources().getDimension(R.dimen.screenshot_view_height) + ScreenUtil.dpToPx(12.0F);
        setTranslationY(-dist);
        animate().translationYBy(dist).setDuration(500l).start();
    }

    private Runnable hideRunnable = () -> {
        EasyFragmentLogger.debug("hideScreenshotShareView");
        FloatWindowManager.getInstance().hideScreenshotShare();
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This cancels a pending auto-hide, so hideScreenshotShare is not called after the card
        // has left the window, for example when a button closed it first.
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
    }
}
