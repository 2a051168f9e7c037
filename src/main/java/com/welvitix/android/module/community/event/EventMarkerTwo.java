/*
 * Carries no data; an instance is told apart only by its type.
 */
package com.welvitix.android.module.community.event;

public class EventMarkerTwo {
}
