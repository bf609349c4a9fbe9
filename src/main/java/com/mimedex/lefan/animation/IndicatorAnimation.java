package com.mimedex.lefan.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes the nav indicator from its current width to the width of the newly checked button while
 * the animation runs. It changes the layout width itself, so the new width stays after the end.
 */
public class IndicatorAnimation extends Animation {

    private View view;

    private int fromWidth;

    private int toWidth;

    public IndicatorAnimation(View view, int width) {
        this.view = view;
        // The start width is read now, so build the animation just before starting it. A view that
        // has not been laid out yet reports 0.
        this.fromWidth = view.getWidth();
        this.toWidth = width;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, from 100 to 300 at time 0.25 the width is 100 + round(200 × 0.25) = 150.
        int width = fromWidth + Math.round((toWidth - fromWidth) * interpolatedTime);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fill-after animation keeps applying its last frame; relayout only when the width
        // changes.
        if (params.width != width) {
            params.width = width;
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // The layout width changes on every frame.
        return true;
    }
}
