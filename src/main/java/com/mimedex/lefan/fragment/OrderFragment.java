/*
 * Lists the user's shopping orders under a header for submitting a new one. The header's two
 * controls and the empty view's button all open SubmitOrderActivity through onSubmitClick. The
 * OrderAdapter is created once, loads on the first view build and fetches further pages when
 * scrolling nears the end. The fragment listens in two ways, both registered in onCreate and
 * removed in onDestroy. As a UserManager observer it reloads on a user change and clears on
 * logout. As an EventDispatcher subscriber to the order-submitted event it reloads the list.
 */
package com.mimedex.lefan.fragment;

import android.content.Intent;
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
import com.mimedex.lefan.SubmitOrderActivity;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.account.UserManager.UserObserver;
import com.mimedex.lefan.adapter.OrderAdapter;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.events.EventDispatcher;
import com.mimedex.lefan.events.EventListener;
import com.mimedex.lefan.util.ToastUtils;

public class OrderFragment extends Fragment implements UserObserver, EventListener {

    private ListView orderList;
    /**
     * Kept across view recreation; only the first build triggers its initial load.
     */
    private OrderAdapter orderAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_order, null);
        
        initList(inflater, view);
        
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	UserManager.getInstance().addObserver(this);
    	EventDispatcher.getInstance().subscribe(this, "NN_ORDER_ID_DID_SUBMIT");
    }
    
    @Override
    public void onDestroy() {
    	UserManager.getInstance().removeObserver(this);
    	EventDispatcher.getInstance().unsubscribe(this, "NN_ORDER_ID_DID_SUBMIT");
        
    	super.onDestroy();
    }
    
    private void initList(LayoutInflater inflater, View view) {
        orderList = (ListView)view.findViewById(R.id.my_order_list);
        
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        View headerView = inflater.inflate(R.layout.list_header_my_order, null);
        (headerView.findViewById(R.id.order_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick(v);
			}
		});
        (headerView.findViewById(R.id.order_id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick(v);
			}
		});
        // The header takes list position 0, so list positions, including those seen in onScroll,
        // run one ahead of adapter positions.
        orderList.addHeaderView(headerView);
        
		//
		// Initializes the empty view for the order list.
		//
        ViewStub emptyView = (ViewStub)view.findViewById(android.R.id.empty);
        // Inflated once so its text can be set and its button turned into another way to submit an
        // order.
        View emptyViewInflated = emptyView.inflate();
        ((TextView)emptyViewInflated.findViewById(R.id.empty_text)).setText("您没有购物订单");
        Button emptyButton = ((Button)emptyViewInflated.findViewById(R.id.empty_button));
        emptyButton.setText("报单");
        emptyButton.setBackgroundResource(R.drawable.btn_bg_corner_base);
        emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick(v);
			}
		});
        
        orderList.setEmptyView(emptyView);
        
		if (orderAdapter == null) {
			orderAdapter = new OrderAdapter(view.getContext());			
			orderAdapter.refresh(true);
		}
		
		orderList.setAdapter(orderAdapter);
		orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			//
			// Index of the last visible item or footer view. 
			//
			private int lastVisibleIndex;
				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if ((scrollState == SCROLL_STATE_IDLE) &&
					(lastVisibleIndex >= orderAdapter.getCount() - 5)) {
					orderAdapter.loadNextPage();
				}
			}
				
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
    }
    
	public void onSubmitClick(View v) {
		// Submitting needs a logged-in user; otherwise only a toast is shown and no activity
		// starts.
		if (!UserManager.getInstance().isLoggedIn()) {
			ToastUtils.show(getActivity(), "未登录");
		} else {
			Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void onUserChanged(User user) {
		if (orderAdapter != null) {
			orderAdapter.refresh(true);
		}
	}

	@Override
	public void onError(String errorMessage) {
			
	}

	@Override
	public void onLogout() {
		if (orderAdapter != null) {
			orderAdapter.clear();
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

	@Override
	public void onEvent(String name, Object data) {
		// Matches the name passed to subscribe and unsubscribe; any other event is ignored. The
		// reload lets a newly submitted order appear.
		if ("NN_ORDER_ID_DID_SUBMIT".equals(name)) {
			orderAdapter.refresh(true);
		}
	}
}
