/*
 * A Recorder that can also be given a RecordConfig through setConfig.
 */
package com.welvitix.android.support.record.video;

import com.welvitix.android.support.record.RecordConfig;
import com.welvitix.android.support.record.Recorder;

public interface EncoderListener extends Recorder{
    void setConfig(RecordConfig config);
}
