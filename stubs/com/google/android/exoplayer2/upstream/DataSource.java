/*
 * Stand-in for the old media player library API: not served at this API (only a later, different
 * API on AndroidX); written from this project's callers.
 * Opens a Uri into an android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    void open(Uri uri, MediaPlayer mediaPlayer) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
