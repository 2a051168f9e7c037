/*
 * A pill-shaped orange gradient button for a game. When clicked, it launches the game if its
 * package is installed and otherwise opens the store page, recording an "open" or "download"
 * click. setGame must be called first, or clicks do nothing. setStatMap adds extra fields to the
 * tracked event. The background is built on the first measure because its corner radius comes from
 * the measured height.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.manager.AppInstallChecker;
import com.welvitix.android.common.manager.StoreNavigator;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.community.pojo.base.Game;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DownloadButton extends AppCompatButton implements View.OnClickListener {

    private Drawable backgroundDrawable;
    private Game game;
    private Map<String, Object> statMap;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        // Falls back to the platform borderless button style when no style is given.
        this(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        setText(R.string.download_text_play);
        setTextColor(Color.WHITE);

        // The button handles its own clicks; setting another click listener from outside replaces
        // the open/download logic.
        setOnClickListener(this);
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setStatMap(Map<String, Object> statMap) {
        this.statMap = statMap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onMeasure [mWidth,mHeight] = [%d,%d]", getMeasuredWidth(), getMeasuredHeight());

        // Built only once, so later measures with a new size reuse the first radius and gradient
        // width.
        if (this.backgroundDrawable == null) {
            this.backgroundDrawable = createBackground();
        }
        setBackgroundDrawable(this.backgroundDrawable);
    }

    @Override
    public void onClick(View v) {
        String packageName = game == null ? null : game.packageName;
        // A null game or empty package name makes the click do nothing, and nothing is tracked.
        if (!TextUtils.isEmpty(packageName)) {
            if (AppInstallChecker.isInstalled(getContext(), packageName)) {
                AppInstallChecker.launchApp(getContext(), packageName);
                ViewTracker.trackSubClick("open", getExtraStat());
            } else {
                StoreNavigator.openStorePage(game.gpLink);
                ViewTracker.trackSubClick("download", getExtraStat());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private Drawable createBackground() {
        // Half the measured height, using integer division before the cast: a height of 45 gives a
        // radius of 22.
        final float x = (float) (this.getMeasuredHeight() / 2);
        final float[] cornerRadius = new float[4];
        Arrays.fill(cornerRadius, x);

        ShapeDrawable bgDrawable = new ShapeDrawable();
        // RoundRectShape takes 8 values, an x and a y radius for each corner, so each of the 4
        // radii is written twice.
        float[] corners = new float[8];
        for (int i = 0; i < 4; i++) {
            corners[i * 2] = cornerRadius[i];
            corners[i * 2 + 1] = cornerRadius[i];
        }
        bgDrawable.setShape(new RoundRectShape(corners, null, null));
        bgDrawable.getPaint().setAntiAlias(true);
        bgDrawable.setPadding(0, 0, 0, 0);
        bgDrawable.getPaint().setStyle(Paint.Style.FILL);

        int startColor = Color.parseColor("#FFB816");
        int endColor = Color.parseColor("#FE9200");
        // Horizontal gradient across the measured width at a fixed y, from the lighter to the
        // darker orange; CLAMP keeps the end colors beyond its ends.
        LinearGradient linearGradient = new LinearGradient(0,
                cornerRadius[0],
                getMeasuredWidth(),
                cornerRadius[0],
                new int[]{
                        startColor, endColor
                },
                null, Shader.TileMode.CLAMP);
        bgDrawable.getPaint().setShader(linearGradient);

        return bgDrawable;
    }

    /**
     * package_name is added first, so a statMap entry with the same key overrides it.
     */
    private HashMap<String, Object> getExtraStat() {
        final HashMap<String, Object> hashMap = new HashMap<>();

        if (game != null) {
            hashMap.put("package_name", game.packageName);
        }
        if (statMap != null) {
            hashMap.putAll(statMap);
        }
        return hashMap;
    }
}
