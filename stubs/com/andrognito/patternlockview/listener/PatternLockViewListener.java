/*
 * Stand-in for the pattern lock view library's listener: not served at this API; written from this
 * project's callers (onCleared has a default body, as one caller does not override it).
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    default void onCleared() {
    }
}
