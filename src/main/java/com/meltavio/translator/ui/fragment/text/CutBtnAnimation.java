/*
 * Spins a view half a turn (0 to 180 degrees) about its own centre over 200 ms, speeding up as it
 * goes, and leaves it in the turned position when the animation ends.
 */
package com.meltavio.translator.ui.fragment.text;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class CutBtnAnimation {
    public static void setAnimation(View view) {
        RotateAnimation animation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(animation);
    }
}
