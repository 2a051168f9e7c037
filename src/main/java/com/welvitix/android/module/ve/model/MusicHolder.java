/*
 * Wraps a single Music, exposing it through both a public field and a getter.
 */
package com.welvitix.android.module.ve.model;

import com.welvitix.android.module.ve.pojo.Music;

public class MusicHolder {

    public Music music;

    public Music getMusic() {
        return music;
    }

    public MusicHolder(final Music music) {
        this.music = music;
    }
}
