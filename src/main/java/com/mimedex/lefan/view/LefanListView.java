package com.mimedex.lefan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView, as on the home page: it is as tall as all its rows, so
 * the ScrollView scrolls them along with the rest of the page.
 */
public class LefanListView extends ListView {

    public LefanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ScrollView measures its child without a height limit, under which a ListView shows a
        // single row. AT_MOST with the largest size a MeasureSpec can hold (its top two bits carry
        // the mode) makes the list measure every row instead.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced; the parent's width passes through. Every row is then
        // laid out at once, so a long list holds all its rows as views.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
