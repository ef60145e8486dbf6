package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a list row into a single tap or a left / right swipe. Rows override the
 * gesture methods they react to; each records the last gesture seen (lastGesture).
 */
public class SwipeTouchListener implements View.OnTouchListener {
    public static final int NONE = 0, TAP = 1, SWIPE_LEFT = 2, SWIPE_RIGHT = 3;

    /** Horizontal travel and speed from which a fling counts as a swipe. */
    static final int SWIPE_DISTANCE = 100;
    static final int SWIPE_VELOCITY = 100;

    protected int lastGesture = NONE;
    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null || end == null) return false;
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) onSwipeRight();
                    else onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void onSingleTap() {
        lastGesture = TAP;
    }

    public void onSwipeLeft() {
        lastGesture = SWIPE_LEFT;
    }

    public void onSwipeRight() {
        lastGesture = SWIPE_RIGHT;
    }
}
