/*
 * Callbacks that RecordController sends to each registered observer when recording starts, pauses,
 * resumes or stops, or when space changes.
 */
package com.welvitix.android.support.record;

/**
 * 录屏观察者
 */

public interface RecordObserver {
    void onRecordStart();

    void onSpaceChanged(long freeSpaceMb, long capacity);

    void onRecordStop(RecordConfig config);

    void onRecordPause();

    void onRecordResume();
}
