/*
 * Stand-in for the pattern lock view library: not served at this API; a small View written from
 * this project's callers. Draws a 3x3 grid of solid dots; touch down/move/up builds the pattern
 * and calls the listeners.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternLockView extends View {

    public static final class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;

        private PatternViewMode() {
        }
    }

    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * 3 + column;
        }
    }

    private static final int COLOR_IDLE = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[9];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inputEnabled = true;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * The attrs are passed to View but never read, so this stub always draws a 3x3 grid in fixed
     * colours; the library's view takes its dot count, sizes and colours from layout attributes.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        reset();
        for (PatternLockViewListener l : listeners) {
            l.onCleared();
        }
    }

    private void reset() {
        pattern.clear();
        Arrays.fill(selected, false);
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * Draws the dots and the lines between chosen dots at once, with no animation, unlike the
     * library, which animates dots as they are chosen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        int color = viewMode == PatternViewMode.WRONG ? COLOR_WRONG : COLOR_CORRECT;
        paint.setColor(color);
        paint.setStrokeWidth(size * 0.08f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        for (int id = 0; id < 9; id++) {
            paint.setColor(selected[id] ? color : COLOR_IDLE);
            canvas.drawCircle(centerX(id % 3), centerY(id / 3), size * (selected[id] ? 0.16f : 0.1f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener l : listeners) {
                    l.onStarted();
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    hit(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener l : listeners) {
                        l.onComplete(new ArrayList<>(pattern));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // Appends the dot under (x, y), if any and not yet in the pattern, and reports the progress.
    private void hit(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int id = 0; id < 9; id++) {
            float dx = x - centerX(id % 3);
            float dy = y - centerY(id / 3);
            if (!selected[id] && dx * dx + dy * dy <= radius * radius) {
                selected[id] = true;
                pattern.add(new Dot(id / 3, id % 3));
                invalidate();
                for (PatternLockViewListener l : listeners) {
                    l.onProgress(new ArrayList<>(pattern));
                }
                return;
            }
        }
    }
}
