/*
 * Binds a TabLayout to a list of tab titles. Reading collects each tab's text in tab order, and
 * writing removes every tab and then adds one tab per title, in list order.
 */
package com.welvitix.android.common.binding;

import android.support.design.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutBinder extends ViewBinder<TabLayout, List<CharSequence>> {
    public TabLayoutBinder(TabLayout view) {
        super(view);

        setGetter(() -> {
            List<CharSequence> titles = new ArrayList<>();
            for (int i = 0; i < view.getTabCount(); i++) {
                titles.add(view.getTabAt(i).getText());
            }
            return titles;
        });

        setSetter(titles -> {
            view.removeAllTabs();
            for (CharSequence title : titles) {
                view.addTab(view.newTab().setText(title));
            }
        });
    }
}
