/*
 * Stand-in for the old media player library API: not served at this API (only a later, different
 * API on AndroidX); written from this project's callers.
 * A playback error.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
