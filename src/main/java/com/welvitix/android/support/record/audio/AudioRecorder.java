/*
 * Marks audio recorders as a Recorder subtype, adding no members of its own.
 */
package com.welvitix.android.support.record.audio;

import com.welvitix.android.support.record.Recorder;

public interface AudioRecorder extends Recorder {
}
