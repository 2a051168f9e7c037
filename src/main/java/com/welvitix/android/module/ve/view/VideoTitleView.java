/*
 * Hosts a dialog page for editing a video title. launch opens it with the current title as an
 * argument; onShow prefills and focuses the field, requests the keyboard and attaches the
 * character counter and keyboard scroll handling. Tapping the shadow area or the complete icon
 * posts the text in a NameHolder through EventBus and closes the page, while back closes it
 * without posting.
 */
package com.welvitix.android.module.ve.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.ve.model.NameHolder;
import com.welvitix.android.module.ve.widget.TextLimiter;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

import org.greenrobot.eventbus.EventBus;

@DialogLayout(R.layout.fragment_input_title)
public class VideoTitleView extends SimpleBaseView {


    @BindViewId(R.id.ll_input_root)
    LinearLayout inputRoot;
    @BindViewId(R.id.point_view)
    View pointView;
    @BindViewId(R.id.title_edittext)
    EditText titleEdit;
    @BindViewId(R.id.tv_count)
    FontTextView countView;
    /**
     * Set when the keyboard is first seen and cleared when it hides, so the scroll runs once per
     * keyboard appearance rather than on every layout pass.
     */
    private boolean keyboardVisible = false;


    public static void launch(EasyFragmentActivity efa, String title) {
        // The title argument set here is the one onShow reads, falling back to empty text when it
        // is absent.
        Navigator.launchFragment(efa, VideoTitleView.class).putArg("title", title).start();
    }

    @Override
    public String getPageAlias() {
        return "video_release_title";
    }


    @Override
    public void onShow() {
        super.onShow();
        focusInput();
        String title = getArgumentsSafe().getString("title", "");
        titleEdit.setText(title);
        titleEdit.setSelection(title.length());
        // Seeds the counter before TextLimiter takes over, e.g. a 7-character title shows 7/100.
        countView.setText(title.length() + "/100");
        // focusInput only moves focus; the keyboard request is made here and runs 200 ms later.
        showKeyboard();
        setupKeyboardScroll();
        $.onClick(R.id.eidt_title_shadow, v -> this.submit());
        $.onClick(R.id.ic_complete, v -> this.submit());
    }


    private void setupKeyboardScroll() {
        TextLimiter.attachCounter(titleEdit, countView, 100);
        inputRoot.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            inputRoot.getWindowVisibleDisplayFrame(r);
            int screenHeight = inputRoot.getRootView().getHeight();
            // The part of the root below the visible window frame counts as keyboard height; above
            // 200 px the keyboard is taken as shown.
            int heightDifference = screenHeight - r.bottom;

            if (heightDifference > 200) {  // Keyboard is visible
                if (!keyboardVisible) {
                    keyboardVisible = true;

                    int[] location = new int[2];
                    pointView.getLocationInWindow(location);
                    int targetViewBottom = location[1] + pointView.getHeight();
                    // Moves the content up by how far pointView's bottom lies below the visible
                    // frame, e.g. a bottom of 1300 against a frame bottom of 1200 scrolls by 100.
                    inputRoot.scrollTo(0, targetViewBottom - r.bottom);
                }
            } else {  // Keyboard is hidden
                keyboardVisible = false;
                inputRoot.scrollTo(0, 0); // Reset scroll position
            }
        });

    }

    private void submit() {
        String title = titleEdit.getText().toString();
        // The text is read before the keyboard is hidden, then posted so NameHolder subscribers
        // receive the new title.
        hideKeyboard();
        EventBus.getDefault().post(new NameHolder(title));
        hide(false);
    }

    private void focusInput() {
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        titleEdit.requestFocusFromTouch();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getEasyFragmentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getApplicationWindowToken(), 0);
    }


    private void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getEasyFragmentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and showSoftInput run 200 ms later on the field, not inside onShow.
        titleEdit.postDelayed(() -> {
            titleEdit.requestFocus();
            imm.showSoftInput(titleEdit, 0);
        }, 200);
    }


    @Override
    public boolean onBackPressed() {
        hide(false);
        return true;
    }

}
