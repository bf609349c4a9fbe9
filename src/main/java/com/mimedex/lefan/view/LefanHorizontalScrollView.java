package com.mimedex.lefan.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scroller of the category nav bar. Once bound, it shows the left arrow while buttons lie hidden
 * to the left and the right arrow while buttons lie hidden to the right; an arrow with nothing
 * beyond it is INVISIBLE, so it keeps its place in the layout.
 */
public class LefanHorizontalScrollView extends HorizontalScrollView {

    private View leftArrow;

    private View rightArrow;

    public LefanHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The arrows are set at once and again after every scroll and layout, so they follow when
     * buttons are added. What can scroll is measured on this view's own child, wherever navBar
     * sits in the layout, so neither navBar nor activity is kept.
     */
    public void bindNavBar(View navBar, View leftArrow, View rightArrow, Activity activity) {
        // updateArrows checks only leftArrow for null, so rightArrow must be given whenever
        // leftArrow is.
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;

        updateArrows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Adding buttons or resizing changes maxScrollX without any scroll, so layout has to
        // refresh the arrows too.
        updateArrows();
    }

    private void updateArrows() {
        // Scrolls and layouts before bindNavBar have no arrows to update, nor has an empty scroller
        // anything to scroll.
        if (leftArrow == null || getChildCount() == 0) {
            return;
        }

        // How far the content reaches past the visible width; 0 or less when every button fits.
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // A 480-pixel child in a 320-pixel view without padding gives 160, so the right arrow
        // shows until scrollX reaches 160.
        int maxScrollX = getChildAt(0).getWidth() - visibleWidth;
        int scrollX = getScrollX();

        leftArrow.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
        rightArrow.setVisibility(scrollX < maxScrollX ? View.VISIBLE : View.INVISIBLE);
    }
}
