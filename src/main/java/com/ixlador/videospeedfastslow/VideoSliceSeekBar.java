/*
 * Custom view holding a left and a right value in milliseconds between 0 and maxValue, drawn at x
 * positions inset by the thumb radius. A drag moves whichever thumb was nearer the touch-down
 * point. Every thumb change notifies the listener and redraws. setMaxValue and setProgressMinDiff
 * do not clamp the current values again, so the max must be set before the thumbs can reach it.
 * Blocking the slice, or a max of 0 or less, makes the bar ignore touches; a playback position of
 * -1 hides the marker.
 */
package com.ixlador.videospeedfastslow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a slice of the clip, in milliseconds from 0 to the max value.
 * The thumbs stay at least the min difference apart; a marker shows the playback position.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void onRangeChanged(int leftProgress, int rightProgress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels in screen pixels, also used as the inset at each end so
     * thumbs at 0 or maxValue stay inside the view.
     */
    private final float thumbRadius;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    private int progressMinDiff;
    /**
     * -1 means no marker.
     */
    private int playbackPosition = -1;
    private boolean sliceBlocked;
    /**
     * Null while no drag is active; true for the left thumb, false for the right.
     */
    private Boolean draggingLeft;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /** Keeps the left thumb within 0 and the right thumb less the min difference. */
    public void setLeftProgress(int progress) {
        // Example with right 6000 and min diff 1000: 7000 becomes 5000 and -50 becomes 0; if right
        // is below the min diff, left ends at 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        rangeChanged();
    }

    /** Keeps the right thumb within the left thumb plus the min difference and the max value. */
    public void setRightProgress(int progress) {
        // Example with left 2000, min diff 1000, max 10000: 2500 becomes 3000 and 12000 becomes
        // 10000; the max is applied last, so it wins.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        rangeChanged();
    }

    /** While blocked, touches leave the thumbs where they are. */
    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void setPlaybackPosition(int position) {
        playbackPosition = position;
        invalidate();
    }

    public void clearPlaybackPosition() {
        setPlaybackPosition(-1);
    }

    private void rangeChanged() {
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    private float toX(int value) {
        // Example: width 220 px, radius 10, max 1000, value 500 gives 10 + 200 * 500 / 1000 = 110;
        // Math.max(1, ...) keeps a max of 0 from dividing by zero.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(1, maxValue);
    }

    private int toValue(float x) {
        // Inverse of toX: with the same sizes, x 110 gives round(100 * 1000 / 200) = 500; touches
        // past either end give values the setters clamp.
        return Math.round((x - thumbRadius) * maxValue / Math.max(1, getWidth() - 2 * thumbRadius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so the view gets none of its later events.
        if (sliceBlocked || maxValue <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left thumb.
                draggingLeft = Math.abs(x - toX(leftProgress)) <= Math.abs(x - toX(rightProgress));
                // Falls through: the nearer thumb jumps to the touch.
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down, as after an up, is declined.
                if (draggingLeft == null) {
                    return false;
                }
                if (draggingLeft) {
                    setLeftProgress(toValue(x));
                } else {
                    setRightProgress(toValue(x));
                }
                return true;
            default:
                // Up, cancel and any other action end the drag.
                draggingLeft = null;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn back to front: grey full track, then the coloured slice and both thumbs, then the
        // marker across the full height on top.
        float y = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawLine(left, y, right, y, paint);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (playbackPosition >= 0) {
            float marker = toX(playbackPosition);
            paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
            canvas.drawLine(marker, 0, marker, getHeight(), paint);
        }
    }
}
