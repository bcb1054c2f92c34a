/*
 * Drives a VideoSliceSeekBar under Robolectric with a 1000 ms clip and a 100 ms minimum gap, and
 * checks both the direct setters and touch events against the ranges the listener reports.
 */
package com.ixlador.videospeedfastslow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The slice bar's rules: bounds, the min difference, touches, and blocking. */
@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

    /**
     * Every range the listener reports, as "left-right". It includes the ones fired by the setup
     * calls, because the listener is attached before them.
     */
    private final List<String> told = new ArrayList<String>();
    private VideoSliceSeekBar bar;

    @Before
    public void clipOfOneSecond() {
        bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        // Thumbs of 10 px radius leave 400 px of track for 1000 ms: 0.4 px a millisecond.
        bar.layout(0, 0, 420, 40);
        bar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void onRangeChanged(int leftProgress, int rightProgress) {
                told.add(leftProgress + "-" + rightProgress);
            }
        });
        bar.setMaxValue(1000);
        bar.setLeftProgress(0);
        bar.setRightProgress(1000);
        bar.setProgressMinDiff(100);
    }

    @Test
    public void thumbsStayWithinTheClipAndTheMinDifferenceApart() {
        bar.setLeftProgress(-50);
        bar.setRightProgress(5000);
        bar.setLeftProgress(950);
        bar.setRightProgress(850);
        // Expects -50 and 5000 to be clamped to 0 and 1000, and a left of 950 to land at 900,
        // which keeps the 100 ms gap to the right thumb.
        assertEquals("[0-0, 0-1000, 0-1000, 0-1000, 900-1000, 900-1000]", told.toString());
    }

    @Test
    public void touchMovesTheNearerThumbUnlessBlocked() {
        // At 0.4 px per ms, x 330 is 800 ms, nearer the right thumb at 1000 than the left one at
        // 0. The drag to x 50 is 100 ms, exactly the minimum gap above the left thumb.
        touch(MotionEvent.ACTION_DOWN, 330);
        touch(MotionEvent.ACTION_MOVE, 50);
        touch(MotionEvent.ACTION_UP, 50);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(100, bar.getRightProgress());
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(0, bar.getLeftProgress());

        bar.setRightProgress(1000);
        bar.setSliceBlocked(true);
        // Once blocked, the bar refuses the touch and the right thumb stays where it was.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 330));
        assertEquals(1000, bar.getRightProgress());
    }

    private boolean touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return bar.onTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
    }
}
