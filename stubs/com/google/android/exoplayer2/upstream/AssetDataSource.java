/*
 * Stand-in for the old media player library API: not served at this API (only a later, different
 * API on AndroidX); written from this project's callers.
 * Opens "assets:///name" from the app's assets.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public final class AssetDataSource implements DataSource {
    private final Context context;

    public AssetDataSource(Context context) {
        this.context = context;
    }

    @Override
    public void open(Uri uri, MediaPlayer mediaPlayer) throws IOException {
        String name = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
        try (AssetFileDescriptor afd = context.getAssets().openFd(name)) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }
}
