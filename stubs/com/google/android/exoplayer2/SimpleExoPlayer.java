/*
 * Stand-in for the old media player library API: not served at this API (only a later, different
 * API on AndroidX); written from this project's callers.
 * Hands playback on to android.media.MediaPlayer; every error reaches the listeners'
 * onPlayerError on the main thread.
 */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private float volume = 1f;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;

    SimpleExoPlayer() {
    }

    /**
     * Listeners here only ever get onPlayerError; ExoPlayer also reports changes such as
     * onPlayerStateChanged when playback becomes ready or ends, which this stub never calls.
     */
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Only REPEAT_MODE_ONE loops here, and no onRepeatModeChanged reaches the listeners, unlike
     * ExoPlayer.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update();
    }

    /** Called by PlayerView when its surface comes or goes. */
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            update();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            mediaSource.createDataSource().open(mediaSource.getUri(), mp);
            mp.setVolume(volume, volume);
            mp.setLooping(repeatMode == REPEAT_MODE_ONE);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    public void release() {
        released = true;
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void update() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void fail(Exception cause) {
        ExoPlaybackException error = new ExoPlaybackException(cause);
        mainHandler.post(() -> {
            if (!released) {
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerError(error);
                }
            }
        });
    }
}
