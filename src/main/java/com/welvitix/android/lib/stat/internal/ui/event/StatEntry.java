/*
 * Holds one stat event's name, parameters, and start and end times.
 */
package com.welvitix.android.lib.stat.internal.ui.event;

import java.util.HashMap;

public class StatEntry {
    public String eventName;
    public HashMap<String, Object> params;
    public long startTime = 0;
    public long endTime = 0;
}
