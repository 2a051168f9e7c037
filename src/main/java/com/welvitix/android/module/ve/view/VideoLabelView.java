/*
 * Hosts a dialog page where the user edits a video description and picks game labels before
 * release. onShow focuses the field, reads the prior text and selected labels from the arguments,
 * asks VideoEditViewModel for labels of the given game, then wires the tag layout and the state
 * observer. The selectedLabels list is shared: it starts from the arguments, the tag listener
 * rewrites it on every change, the label observer reads it to preselect tags, and submit posts it
 * in a LabelGroup over EventBus before closing the page.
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
import com.welvitix.android.lib.widget.flowview.FlowTagLayout;
import com.welvitix.android.module.ve.adapter.TagListAdapter;
import com.welvitix.android.module.ve.model.LabelGroup;
import com.welvitix.android.module.ve.pojo.GameLabel;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;
import com.welvitix.android.module.ve.widget.TextLimiter;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

import org.greenrobot.eventbus.EventBus;

@DialogLayout(R.layout.fragment_video_label)
public class VideoLabelView extends SimpleBaseView<VideoEditViewModel> {

    @BindViewId(R.id.ll_input_root)
    LinearLayout inputRoot;
    @BindViewId(R.id.point_view)
    View pointView;
    @BindViewId(R.id.et_desc)
    EditText descEditText;
    @BindViewId(R.id.ft_label)
    FlowTagLayout labelLayout;
    @BindViewId(R.id.tv_count)
    FontTextView countView;
    private TagListAdapter labelAdapter;
    /**
     * Arrives from the selectList argument and is cleared and refilled in place by the tag
     * listener, so submit sends the currently checked set.
     */
    private ArrayList<GameLabel> selectedLabels;

    /**
     * Set when the keyboard is first seen and cleared when it hides, so the layout listener
     * scrolls once per keyboard appearance instead of on every layout pass.
     */
    private boolean keyboardVisible = false;

    @Override
    public String getPageAlias() {
        return "video_release_label";
    }


    @Override
    public void onShow() {
        super.onShow();
        // Focus and the keyboard request come first, but the keyboard task is delayed 200 ms, so
        // the remaining setup below runs before it.
        focusInput();
        initData2();
        setupKeyboardScroll();
        setupTagLayout();
        bindIoEvents();
        // Both the shadow area and the complete icon submit, so tapping outside the field also
        // saves and closes.
        $.onClick(R.id.eidt_title_shadow, v -> this.submit());
        $.onClick(R.id.ic_complete, v -> this.submit());
    }

    private void initData2() {
        String title = getArgumentsSafe().getString("title", "");
        String desc = getArgumentsSafe().getString("desc", "");
        String game = getArgumentsSafe().getString("game", "");
        selectedLabels = getArgumentsSafe().getParcelableArrayList("selectList");
        // The first page of labels for the game's package is requested here; the result comes back
        // through the io_success state handled in bindIoEvents.
        $.getViewModel().requestGameLabel(1, game);
        descEditText.setText(desc);
        descEditText.setSelection(desc.length());
        // Seeds the counter before TextLimiter takes over, e.g. a 12-character description shows
        // 12/100.
        countView.setText(String.format("%d/100", desc.length()));
    }

    private void setupTagLayout() {
        labelAdapter = new TagListAdapter<GameLabel>(getEasyFragmentActivity());
        labelLayout.setTagCheckedMode(2);
        labelLayout.setAdapter(labelAdapter);

        // The listener gets the adapter positions now checked and maps each back to its GameLabel,
        // so after every change the list holds exactly the checked labels, or nothing when none
        // are checked.
        labelLayout.setOnTagSelectListener((parent, selectedList) -> {
            selectedLabels.clear();
            if (selectedList != null && selectedList.size() > 0) {
                for (int index : selectedList) {
                    GameLabel lebel = (GameLabel) parent.getAdapter().getItem(index);
                    selectedLabels.add(lebel);
                }
            }
        });

    }

    private void bindIoEvents() {
        $.observeStates(new String[]{"io_success", "io_fail"})
                .subscribe((binding, data) -> {
                    List<GameLabel> labels = (List<GameLabel>) data;
                    //后台接口返回的标签对象和客户端保存的不是同一个2333
                    for (GameLabel old : selectedLabels) {
                        for (int i = 0; i < labels.size(); i++) {
                            if (old.id == labels.get(i).id) {
                                labels.get(i).isSelect = true;
                            }
                        }
                    }
                    // An empty result leaves the tag layout with whatever visibility it already
                    // has; a non-empty one shows it and appends the labels.
                    if (!labels.isEmpty()) {
                        labelLayout.setVisibility(View.VISIBLE);
                        labelAdapter.addItems(labels);
                    }
                });
        $.bindState("io_fail", o -> {
        });
    }

    private void setupKeyboardScroll() {
        // Uses the same 100-character limit shown in the initial count text.
        TextLimiter.attachCounter(descEditText, countView, 100);
        // Global layout fires whenever the window resizes, which is how the keyboard showing or
        // hiding is detected here.
        inputRoot.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            inputRoot.getWindowVisibleDisplayFrame(r);
            int screenHeight = inputRoot.getRootView().getHeight();
            // The part of the root view below the visible frame is taken as the keyboard height,
            // e.g. a 2000 px root with a frame bottom of 1200 gives 800.
            int heightDifference = screenHeight - r.bottom;

            if (heightDifference > 200) {  // Keyboard is visible
                if (!keyboardVisible) {
                    keyboardVisible = true;

                    int[] location = new int[2];
                    pointView.getLocationInWindow(location);
                    int targetViewBottom = location[1] + pointView.getHeight();
                    // Scrolls the input root up so pointView's bottom meets the frame bottom, e.g.
                    // pointView at y 1100 with height 200 has its bottom at 1300, and with a frame
                    // bottom of 1200 the scroll is 100.
                    inputRoot.scrollTo(0, targetViewBottom - r.bottom);
                }
            } else {  // Keyboard is hidden
                keyboardVisible = false;
                inputRoot.scrollTo(0, 0);
            }
        });
    }

    private void submit() {
        // The keyboard is dismissed before the page closes, then the text and the selected labels
        // go to LabelGroup subscribers.
        hideKeyboard();
        String title = descEditText.getText().toString();
        EventBus.getDefault().post(new LabelGroup(title, selectedLabels));
        hide(false);
    }

    private void focusInput() {
        descEditText.setFocusable(true);
        descEditText.setFocusableInTouchMode(true);
        descEditText.requestFocus();
        descEditText.requestFocusFromTouch();
        showKeyboard();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getEasyFragmentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descEditText.getApplicationWindowToken(), 0);
    }


    private void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getEasyFragmentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and showSoftInput run 200 ms later on the field, not inside onShow.
        descEditText.postDelayed(() -> {
            descEditText.requestFocus();
            imm.showSoftInput(descEditText, 0);
        }, 200);
    }

    @Override
    public boolean onBackPressed() {
        hide(false);
        return true;
    }
}
