/*
 * Stands for the Apollo video player SDK's MediaPlayer (com.UCMobile.Apollo), a native player that
 * is not available. This stand-in hands everything on to the platform's android.media.MediaPlayer.
 */
package com.UCMobile.Apollo;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer extends android.media.MediaPlayer {

    public MediaPlayer(Context context) throws IOException {
        super(context);
    }
}
