/*
 * Shows a horizontally scrollable bar of category radio buttons above a ViewPager, and one
 * CategoryPagerAdapter drives both. onCreateView creates and observes the adapter first, then
 * wires the scroller, buttons, indicator and pager in that order, because the button loop reads
 * the adapter's count and titles. Checking a button animates the indicator under it, switches the
 * pager and scrolls the bar. Selecting a page clicks the matching button, so both paths meet in
 * the check-change listener. Each button's id equals its child index, which keeps checkedId, the
 * page position and getChildAt in step.
 */
package com.mimedex.lefan.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mimedex.lefan.R;
import com.mimedex.lefan.adapter.CategoryPagerAdapter;
import com.mimedex.lefan.animation.IndicatorAnimation;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.view.LefanHorizontalScrollView;

/**
 * Represents the main fragment which display some "lefan" categories.
 *
 * The lefan category bar is like a TabWidget, but HorizontalScrollView encloses the RadioGroup beneath.
 */
public class LefanFragment extends Fragment {
    private static final String LOG_TAG = LefanFragment.class.getSimpleName();

    private RadioGroup navButtons;
    private LefanHorizontalScrollView scrollView;
    private ImageView navIndicator;
    private ViewPager contentPager;
    private CategoryPagerAdapter pagerAdapter;

    /**
     * Left edge, in pixels, of the button the indicator last moved to. Each animation starts here,
     * so it continues from where the previous fill-after animation stopped.
     */
    private int indicatorLeft = 0;
    /**
     * Rebuilds the buttons whenever the adapter reports a data change, so the bar keeps one button
     * per category.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildNavButtons();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lefan, null);

        // Created before initViews because initNavButtons and initContentPager both read it. The
        // child fragment manager ties the page fragments to this fragment.
        pagerAdapter = new CategoryPagerAdapter(getActivity(), getChildFragmentManager());
        pagerAdapter.registerDataSetObserver(adapterObserver);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        pagerAdapter.unregisterDataSetObserver(adapterObserver);
        pagerAdapter = null;

        super.onDestroy();
    }

    /**
     * Clears the group and re-adds one button per adapter page, set up as in initNavButtons, with
     * only the first checked. The listener set in initNavButtons stays on the group.
     */
    private void rebuildNavButtons() {
        navButtons.removeAllViews();

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            RadioButton rb = (RadioButton) obtainInflater().inflate(R.layout.radio_btn_lefan_nav, null);
            // The id is the child index, so a checkedId of 3 is also child 3 and page 3.
            rb.setId(i);
            rb.setText(pagerAdapter.getTitleAt(i));
            // Inflating with a null parent drops the layout's own layout_ attributes, so the size
            // is set here: wrap the title and fill the bar's height.
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (i == 0) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            navButtons.addView(rb);
        }
    }

    private void initViews(View rootView) {
        initNavScroller(rootView);
        initNavButtons(rootView);
        initIndicator(rootView);
        initContentPager(rootView);
    }

    private void initIndicator(View rootView) {
        navIndicator = (ImageView) rootView.findViewById(R.id.lefan_category_nav_indicator);
    }

    private void initNavScroller(View rootView) {
        scrollView = (LefanHorizontalScrollView) rootView.findViewById(R.id.lefan_category_nav_scroller);

        ImageView navLeftArrow = (ImageView) rootView.findViewById(R.id.lefan_category_nav_left_arrow);
        ImageView navRightArrow = (ImageView) rootView.findViewById(R.id.lefan_category_nav_right_arrow);

        RelativeLayout navBar = (RelativeLayout) rootView.findViewById(R.id.lefan_category_nav);

        scrollView.bindNavBar(navBar, navLeftArrow, navRightArrow, getActivity());
    }

    private void initNavButtons(View rootView) {
        navButtons = (RadioGroup) rootView.findViewById(R.id.lefan_category_nav_buttons);

        navButtons.removeAllViews();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            RadioButton rb = (RadioButton) obtainInflater().inflate(R.layout.radio_btn_lefan_nav, null);
            rb.setId(i);
            rb.setText(pagerAdapter.getTitleAt(i));
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (i == 0) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            navButtons.addView(rb);
        }

        // Runs on every check change, whether it comes from a tap or from the performClick in
        // onPageSelected.
        navButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btn = (RadioButton) group.getChildAt(checkedId);

                if (null != btn) {
                    LogUtil.debug(LOG_TAG, "Button " + checkedId + " has checked! Button size : "
                            + btn.getMeasuredWidth() + "x" + btn.getMeasuredHeight());

                    // Move the indicator
                    AnimationSet set = new AnimationSet(true);

                    // Receives the checked button's measured width, which is zero if the button
                    // has not been measured yet.
                    IndicatorAnimation indicatorAnimation = new IndicatorAnimation(navIndicator, btn.getMeasuredWidth());
                    set.addAnimation(indicatorAnimation);

                    // Translates from the previous left edge to this button's left edge, for
                    // example from 0 to 240 when the button starts 240 px in.
                    TranslateAnimation translateAnimation = new TranslateAnimation(indicatorLeft, btn.getLeft(), 0, 0);
                    set.addAnimation(translateAnimation);

                    set.setDuration(200);
                    set.setFillAfter(true);

                    navIndicator.startAnimation(set);

                    // Change the content
                    contentPager.setCurrentItem(checkedId);

                    // Updated only after the animation was built from the old value; the scroll
                    // below uses the new one.
                    indicatorLeft = btn.getLeft();

                    // Move the nav buttons
                    if (scrollView == null || group.getChildAt(2) == null) {
                        return;
                    }

                    // Places the checked button where the third button starts: with button 5 at
                    // 600 px and button 2 at 200 px, the target is 400. Buttons 0 and 1 use 0
                    // minus button 2's left, a negative target toward the start of the bar. The
                    // return above skips the scroll when there are fewer than three buttons.
                    scrollView.smoothScrollTo((checkedId > 1 ? indicatorLeft : 0) - group.getChildAt(2).getLeft(), 0);
                }
            }
        });
    }

    private void initContentPager(View rootView) {
        contentPager = (ViewPager) rootView.findViewById(R.id.lefan_content);

        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Ignores pages that have no matching button.
                if (navButtons == null || position >= navButtons.getChildCount()) {
                    return;
                }

                // Clicking the button checks it and so runs the check listener. If the button is
                // already checked, the click leaves it checked and no change event fires.
                navButtons.getChildAt(position).performClick();
                LogUtil.debug(LOG_TAG, "Page " + position + " has showed!");
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Uses the activity's inflater, so it works only while the fragment is attached.
     */
    private LayoutInflater obtainInflater() {
        return getActivity().getLayoutInflater();
    }
}
