/*
 * Supplies a fixed list of seven video templates, one per filter set, built on the first
 * getTemplates call and returned again on later calls. filterIconIds lists one icon per template
 * in the same order, which matches the index passed to each template.
 */
package com.welvitix.android.module.ve.editor;

import cn.uc.librendr.lib.jni.FilterSetId;

import com.welvitix.R;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.ve.pojo.VideoTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板提供者
 */
public class TemplateProvider {

    /**
     * Entry i is the icon for the template built with i as its fourth argument, so keep both lists
     * in the same order and length when editing either.
     */
    public static int[] filterIconIds = {
            R.drawable.ic_original_filter,
            R.drawable.ic_amazing_filter,
            R.drawable.ic_shake_in_filter,
            R.drawable.ic_zoom_in_filter,
            R.drawable.ic_shake_filter,
            R.drawable.ic_fast_motion_filter,
            R.drawable.ic_slow_motion_filter,
    };

    private List<VideoTemplate> templates = new ArrayList<>();

    private void initTemplates() {
        // Only an empty list is filled, so repeated calls return the same seven entries. A caller
        // that empties the returned list gets it refilled on the next call.
        if (ListUtils.isListEmpty(templates)) {
            // Filter values are the enum ordinals; only this first template passes 1 as its last
            // argument, and all the others pass 0.
            templates.add(new VideoTemplate("original", "", FilterSetId.FILTER_SET_NONE.ordinal(), 0, 1));
            templates.add(new VideoTemplate("Amazing", "", FilterSetId.FILTER_SET_AMAZING.ordinal(), 1, 0));
            templates.add(new VideoTemplate("Shake In", "", FilterSetId.FILTER_SET_SHAKE_IN.ordinal(), 2, 0));
            templates.add(new VideoTemplate("Zoom In", "", FilterSetId.FILTER_SET_ZOOMIN.ordinal(), 3, 0));
            templates.add(new VideoTemplate("Shake", "", FilterSetId.FILTER_SET_SHAKE.ordinal(), 4, 0));
            templates.add(new VideoTemplate("Fast Motion", "", FilterSetId.FILTER_SET_FAST_MOTION.ordinal(), 5, 0));
            templates.add(new VideoTemplate("Slow Motion", "", FilterSetId.FILTER_SET_SLOW_MOTION.ordinal(), 6, 0));
        }
    }

    public List<VideoTemplate> getTemplates() {
        initTemplates();
        return templates;
    }
}
