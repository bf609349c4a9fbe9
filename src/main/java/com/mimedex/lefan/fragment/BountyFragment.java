/*
 * Shows the user's completed bounty orders in a paged list backed by a BountyOrderAdapter, kept in
 * step with the account held by UserManager. The fragment registers as a user observer in onCreate
 * and unregisters in onDestroy, so it hears account changes even while its view is gone. The
 * adapter lives in a field and survives view recreation. onCreateView wires it to a fresh list and
 * onResume asks it to refresh. Scrolling near the end loads the next page, a user change reloads
 * the list and logout clears it.
 */
package com.mimedex.lefan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.account.UserManager.UserObserver;
import com.mimedex.lefan.adapter.BountyOrderAdapter;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;

public class BountyFragment extends Fragment implements UserObserver {
	@SuppressWarnings("unused")
	private static final String TAG = BountyFragment.class.getSimpleName();
	
	private ListView bountyList;
	/**
	 * Created once in initList and kept when the view is rebuilt, so loaded pages are not lost. It
	 * is null until the first onCreateView, which is why the observer callbacks check it.
	 */
	private BountyOrderAdapter bountyAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_bounty, null);

		initList(inflater, view);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UserManager.getInstance().addObserver(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (bountyAdapter != null) {
			// Passes the long 3 * 60 * 1000 = 180000, a different refresh overload from the
			// boolean one used when the adapter is first built.
			bountyAdapter.refresh(3 * 60 * 1000L);
		}
	}
	
	@Override
	public void onDestroy() {
		UserManager.getInstance().removeObserver(this);
	    
		super.onDestroy();
	}
	
	private void initList(LayoutInflater inflater, View view) {
		bountyList = (ListView)view.findViewById(R.id.my_bounty_list);
		
		//
		// Initializes the empty view for the bounty list.
		//
        ViewStub emptyView = (ViewStub)view.findViewById(android.R.id.empty);
        // The stub is inflated once here so its text can be set and its button hidden before the
        // list uses it as the empty view.
        View emptyViewInflated = emptyView.inflate();
        ((TextView)emptyViewInflated.findViewById(R.id.empty_text)).setText("您没有完成过赏金任务");
        ((Button)emptyViewInflated.findViewById(R.id.empty_button)).setVisibility(View.GONE);
        bountyList.setEmptyView(emptyView);
		
		if (bountyAdapter == null) {
			bountyAdapter = new BountyOrderAdapter(view.getContext());			
			// Only the first build loads data; later view recreations reuse what the adapter
			// already holds.
			bountyAdapter.refresh(true);
		}
		
		bountyList.setAdapter(bountyAdapter);
		bountyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			//
			// Index of the last visible item or footer view. 
			//
			private int lastVisibleIndex;
				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops within five rows of the end. With 20
				// rows, stopping with index 15 or higher visible triggers it, and 14 does not.
				if ((scrollState == SCROLL_STATE_IDLE) && 
					(lastVisibleIndex >= bountyAdapter.getCount() - 5)) {
					bountyAdapter.loadNextPage();
				}
			}
				
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Updated on every scroll so onScrollStateChanged can test it when scrolling
				// stops.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	@Override
	public void onUserChanged(User user) {
		if (bountyAdapter != null) {
			// A different account makes the loaded bounties stale, so the list reloads.
			bountyAdapter.refresh(true);
		}
	}

	@Override
	public void onError(String errorMessage) {
			
	}

	@Override
	public void onLogout() {
		if (bountyAdapter != null) {
			bountyAdapter.clear();
		}
	}
	
	@Override
	public void onProfileLoaded(UserProfile profile) {
			
	}
	
	@Override
	public void onBalanceChanged(Long pointBalance, Long withdrawTotal) {
			
	}

	@Override
	public void onAvatarUpdated() {
			
	}
	
	@Override
	public void onDutyChanged(UserDutyInfo duty) {
			
	}
}
