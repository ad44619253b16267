// Stand-in for com.easyandroidanimations.library.FlipHorizontalAnimation (AndroidEasyAnimations), which is
// not served here: one full turn of the view about its vertical centre line.
package com.easyandroidanimations.library;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FlipHorizontalAnimation {

    private static final float DEGREES = 360f;
    private static final long DURATION = 500;

    private final View view;

    public FlipHorizontalAnimation(View view) {
        this.view = view;
    }

    public void animate() {
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        view.animate().rotationYBy(DEGREES).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(DURATION);
    }
}
