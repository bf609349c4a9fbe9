/*
 * Inflates the withdraw layout, looks up four button views into fields and adds a banner ad to the
 * ad area. Resume and pause are reported to Baidu's mobstat statistics in matching pairs: resume
 * after super, pause before it.
 */
package com.mimedex.lefan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobstat.StatService;
import com.mimedex.lefan.R;
import com.mimedex.lefan.util.LogUtil;

/**
 * Holds the withdraw buttons and an ad area.
 *
 */
public class WithdrawFragment extends Fragment {
    private static final String LOG_TAG = WithdrawFragment.class.getSimpleName();

    private RelativeLayout adContainer;

    private View qqbButton;
    private View phfButton;
    private View jfbButton;
    private View btcButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_withdraw, null);

        bindButtons(rootView);
        initAdArea(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(LOG_TAG, "--> onDestroy");

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // For the statistics of Baidu
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        StatService.onPause(this);

        super.onPause();
    }

    private void bindButtons(View rootView) {
        qqbButton = rootView.findViewById(R.id.qqb_button);
        phfButton = rootView.findViewById(R.id.phf_button);
        jfbButton = rootView.findViewById(R.id.jfb_button);
        btcButton = rootView.findViewById(R.id.btc_button);
    }

    private void initAdArea(View rootView) {
        adContainer = (RelativeLayout) rootView.findViewById(R.id.ad_view_area);

        // Built on the activity and added with default layout parameters.
        AdView adView = new AdView(getActivity());
        adContainer.addView(adView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
