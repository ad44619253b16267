/*
 * Turns one press-and-release into one of four swipe callbacks. The down position is stored on
 * ACTION_DOWN and compared on ACTION_UP. A horizontal move over 100 px is checked first and wins
 * over a vertical one. Any other action, such as a move, is not consumed.
 */
package com.zalladex.grammarlib.activity.common;

import android.view.MotionEvent;
import android.view.View;

public class RelativeLayoutTouchListener implements View.OnTouchListener {

    static final String logTag = "ActivitySwipeDetector";
    static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;

    private OnSwipeListener swipeListener;

    public RelativeLayoutTouchListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setOnSwipeListener(OnSwipeListener listener){
        swipeListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Consuming the down event is what lets this listener receive the matching up
                // event.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are down minus up. Down at x=300 and up at x=150 gives deltaX=150, above
                // 100, so onRightToLeft fires. A diagonal of 150 both ways counts only as
                // horizontal.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {  // left to right
                        this.swipeListener.onLeftToRight();
                        return true;
                    }
                    if (deltaX > 0) { // right to left
                        this.swipeListener.onRightToLeft();
                        return true;
                    }
                }

                // vertical swipe detection
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) { // top to bottom
                        // Reached only when the horizontal distance was 100 or less; a distance of
                        // exactly 100 does not count as a swipe in either direction.
                        this.swipeListener.onTopToBottom();
                        return true;
                    }
                    if (deltaY > 0) { // bottom to top
                        this.swipeListener.onBottomToTop();
                        return true;
                    }
                }

                // A movement of 100 px or less in both directions is not consumed.
                return false;
            }
        }
        return false;
    }

    public interface OnSwipeListener {
        void onLeftToRight();

        void onRightToLeft();

        void onTopToBottom();

        void onBottomToTop();
    }
}
