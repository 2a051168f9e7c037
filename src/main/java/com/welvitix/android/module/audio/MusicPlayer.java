/*
 * Wraps one MediaPlayer and records its last known condition as an integer code in a static field
 * that every instance shares. playResource or playUri creates the player once and registers this
 * object for the buffering, preparation, error and completion callbacks. setSource swaps the data
 * source and prepares it asynchronously, and onPrepared then starts playback. pause, resume,
 * restart and stop drive the player directly; stop releases it, so a new play call is needed
 * before the other controls do anything.
 */
package com.welvitix.android.module.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.PowerManager;

import com.welvitix.android.lib.util.AppContextProvider;

import java.io.IOException;

public class MusicPlayer implements OnBufferingUpdateListener, OnCompletionListener,
        OnErrorListener, OnPreparedListener {
    /**
     * The code is set by calls and callbacks: 2 after pause, 3 after start, resume or setSource, 4
     * after stop, 5 on completion, 6 after restart, and 7 on an error or a failed data source.
     */
    public static int state=1;
    private MediaPlayer player=null;

    public void playResource(int res){
        // The player is created only when there is none, so a later call with another resource or
        // uri reuses the existing player and ignores the new source.
        if(player==null){
            player=MediaPlayer.create(AppContextProvider.getContext(), res);
        }
        configurePlayer();
    }

    public void playUrl(String url){
        playUri(Uri.parse(url));
    }

    public void playUri(Uri uri){
        if(player==null){
            player=MediaPlayer.create(AppContextProvider.getContext(), uri);
        }
        configurePlayer();
    }

    private void configurePlayer() {
        // MediaPlayer.create returns null when creation fails, and in that case nothing is
        // configured.
        if(player!=null){
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            player.setLooping(false);
            player.setWakeMode(AppContextProvider.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }
    }

    public  void setSource(String pathOrUrl){
        if(player!=null){
            // reset is needed before setDataSource, because a player that already holds a source
            // cannot take another.
            player.reset();
            try {
                player.setDataSource(pathOrUrl);
            } catch (IOException e) {
                e.printStackTrace();
                state=7;
                return;
            }
            // Playback starts from onPrepared, and state becomes 3 before that happens. If
            // setDataSource failed, state is set to 7 and preparation is skipped.
            player.prepareAsync();
            state=3;
        }
    }

    public void start(){
        if(player!=null){
            player.start();
            state=3;
        }
    }

    public void pause(){
        if(player!=null){
            player.pause();
            state=2;
        }
    }

    public void resume(){
        if(player!=null){
            player.start();
            state=3;
        }
    }

    public void stop(){
        if(player!=null){
            player.stop();
            // After release the field is cleared, so the control methods do nothing until
            // playResource or playUri builds a new player.
            player.release();
            player=null;
            state=4;
        }
    }

    public void restart(){
        if(player!=null){
            player.seekTo(0);
            player.start();
            state=6;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // 这里是缓冲变化，percent参数范围是0-100
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onBufferingUpdate percent = %d", percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onCompletion");
        // 在这里处理播放完成后的事件
            state=5;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // 在这里处理播放过程中的错误
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onBufferingUpdate what = %d  extra = %d", what, extra);
        state=7;
        // Returning false tells MediaPlayer the error was not handled, so onCompletion follows and
        // changes state to 5.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onPrepared");
        // 在这里你就可以start了
        player.start();
    }

    public int getState() {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("curPlayingState= %d", state);
        return state;
    }


}
