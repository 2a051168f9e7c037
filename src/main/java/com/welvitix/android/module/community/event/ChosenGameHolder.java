/*
 * Wraps one ScreenRecorderChooseGame in a final field so it can travel as one object.
 */
package com.welvitix.android.module.community.event;

import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;

public class ChosenGameHolder {
    public final ScreenRecorderChooseGame game;

    public ChosenGameHolder(final ScreenRecorderChooseGame game) {
        this.game = game;
    }
}
