/*
 * Pairs a group title with its list of game labels.
 */
package com.welvitix.android.module.ve.model;

import com.welvitix.android.module.ve.pojo.GameLabel;

import java.util.ArrayList;

public class LabelGroup {
    //标题
    public String title;
    //标签
    public ArrayList<GameLabel> labels;

    /**
     * Keeps the given list reference as it is.
     */
    public LabelGroup(final String title, final ArrayList<GameLabel> labels) {
        this.title = title;
        this.labels = labels;
    }
}
