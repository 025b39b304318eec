/*
 * Stand-in for the old media player library API: not served at this API (only a later, different
 * API on AndroidX); written from this project's callers.
 * Named by listener callbacks only.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
