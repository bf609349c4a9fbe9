/*
 * Shows the bounty task list with a footer and a banner ad below it. A tap first asks UserManager
 * whether someone is signed in, and opens UserSigninActivity if nobody is. Otherwise the item id
 * picks one of four offer walls. The adapter is created only while the field is still null, so it
 * survives recreation of the view.
 */
package com.mimedex.lefan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.dm.android.DMOfferWall;

import com.adsmogo.offers.MogoOffer;
import com.baidu.mobads.AdView;
import com.veltero.Onbrwi;
import com.mimedex.lefan.R;
import com.mimedex.lefan.UserSigninActivity;
import com.mimedex.lefan.adapter.BountyTaskAdapter;
import com.mimedex.lefan.account.UserManager;

import x.i.p.os.Uwbk;

/**
 * Represents the bounty fragment which displays the bounty task list.
 * Tasks on the bounty list open different offer walls; without a signed-in user the sign-in activity is shown.
 */
public class TaskFragment extends Fragment {
    private static final String LOG_TAG = TaskFragment.class.getSimpleName();

    private ListView taskList;
    private BountyTaskAdapter taskAdapter;
    private RelativeLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task, null);

        initTaskList(inflater, rootView);
        initAdArea(rootView);

        return rootView;
    }

    private void initTaskList(LayoutInflater inflater, View rootView) {
        taskList = (ListView) rootView.findViewById(R.id.bounty_task_list);

        // Footer below the task list
        View footer = inflater.inflate(R.layout.list_footer_bounty, null);
        // Added before setAdapter, because older ListView versions reject a footer added after the
        // adapter is set.
        taskList.addFooterView(footer);

        if (taskAdapter == null) {
            taskAdapter = new BountyTaskAdapter(rootView.getContext());
        }

        taskList.setAdapter(taskAdapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Check if user has sign-in
                if (!UserManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), UserSigninActivity.class);
                    getActivity().startActivity(intent);

                    return;
                }

                // This is the ListView's wrapper around the footer. It reports id -1 for the
                // footer position, so footer taps fall to the default case.
                Adapter adapter = parent.getAdapter();
                // Ids come from BountyTaskAdapter: 0 to 3 each open one offer wall, and any other
                // id does nothing.
                int itemId = (int)adapter.getItemId(position);

                switch (itemId) {
                    case 0:
                        Uwbk.getInstance(getActivity()).pfv();
                        break;
                    case 1:
                        Onbrwi.showOffers(getActivity());
                        break;
                    case 2:
                        DMOfferWall.getInstance(getActivity()).showOfferWall(getActivity());
                        break;
                    case 3:
                        MogoOffer.showOffer(getActivity());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initAdArea(View view) {
        adContainer = (RelativeLayout) view.findViewById(R.id.ad_view_area);

        // A banner ad view built on the activity and added to the ad area with default layout
        // parameters.
        AdView adView = new AdView(getActivity());
        adContainer.addView(adView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
