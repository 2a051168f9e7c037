/*
 * Keeps a process-wide weak reference to the most recently created or set Apollo MediaPlayer so
 * other code can fetch or release it. Because the reference is weak, getPlayer may return null
 * once nothing else holds the player strongly.
 */
package com.welvitix.android.module.videoplayer;

import android.content.Context;

import com.UCMobile.Apollo.MediaPlayer;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlayerHolder {
    private static WeakReference<MediaPlayer> playerRef;

    public static MediaPlayer create(Context  context)   throws IOException {
        // Each call replaces the held reference without releasing the previous player.
        setPlayer(new MediaPlayer(context));
        return playerRef.get();
    }

    public static void setPlayer(MediaPlayer player) {
        playerRef = new WeakReference<>(player);
    }

    public static MediaPlayer getPlayer() {
        return playerRef != null ? playerRef.get() : null;
    }

    public static void release() {
        EasyFragmentLogger.log("ApolloMediaPlayer release start");
        // Releases and forgets the player only if one is still reachable; otherwise only the start
        // message is logged.
        if(null != playerRef && playerRef.get() != null) {
            EasyFragmentLogger.log("ApolloMediaPlayer release end");
            playerRef.get().release();
            playerRef = null;
        }
    }


}
