/*
 * Exposes a fixed, public array of three integer IDs for other code to read.
 */
package com.welvitix.android.module.ve.widget;

public class StateColorIds {

    public static int[] colorIds = { 2131689472,
            2131689473, 2131689474 };

}
