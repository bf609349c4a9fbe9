/*
 * Shows the user's favorite items in a paged grid and opens an item's page on tap. In onCreate the
 * fragment registers with UserManager both as a user observer and as an item observer, and it
 * removes both in onDestroy. A user change or an item change reloads the FavoriteGridAdapter, and
 * logout clears it. The adapter is created once and reports load progress through the
 * AdapterListener callbacks, which show a loading indicator only while the grid is empty and hide
 * it on success or error. Scrolling near the end loads the next page.
 */
package com.mimedex.lefan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mimedex.lefan.MainActivity;
import com.mimedex.lefan.R;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.account.UserManager.ItemChangeListener;
import com.mimedex.lefan.account.UserManager.UserObserver;
import com.mimedex.lefan.adapter.AdapterListener;
import com.mimedex.lefan.adapter.FavoriteGridAdapter;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;

public class FavoriteFragment extends Fragment implements AdapterListener, UserObserver, ItemChangeListener {
    private static final String TAG = FavoriteFragment.class.getSimpleName();

    /**
     * Shown only for a load into an empty grid; both onLoadSuccess and onLoadError hide it.
     */
    private View loadingIndicator;
    private GridView favoriteGrid;
    /**
     * Kept across view recreation. It is null before the first onCreateView, hence the null checks
     * in the observer callbacks.
     */
    private FavoriteGridAdapter favoriteAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_favorite, null);

        initGrid(view);
        
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	UserManager.getInstance().addObserver(this);
    	// Item changes come through a separate observer list, so both registrations are needed,
    	// and onDestroy undoes both.
    	UserManager.getInstance().addItemObserver(this);
    }
    
    @Override
    public void onDestroy() {
    	UserManager.getInstance().removeObserver(this);
    	UserManager.getInstance().removeItemObserver(this);
        
    	super.onDestroy();
    }
    
    private void initGrid(View view) {
    	LogUtil.debug(TAG, "Build Favorite Grid");
    	
    	favoriteGrid = (GridView)view.findViewById(R.id.my_favorite_grid);
        loadingIndicator = view.findViewById(R.id.loading_indicator);
    	
		//
		// Initializes the empty view for the favorite grid.
		//
        ViewStub emptyView = (ViewStub)view.findViewById(android.R.id.empty);
        // Inflated once so its text can be set and its button hidden before the grid takes it as
        // the empty view.
        View emptyViewInflated = emptyView.inflate();
        ((TextView)emptyViewInflated.findViewById(R.id.empty_text)).setText("您没有收藏宝贝");
        ((Button)emptyViewInflated.findViewById(R.id.empty_button)).setVisibility(View.GONE);
        
        favoriteGrid.setEmptyView(emptyView);
        
        if (favoriteAdapter == null) {
        	favoriteAdapter = new FavoriteGridAdapter(view.getContext());
            // The listener is set before the first refresh so that load's onLoadStart reaches this
            // fragment.
            favoriteAdapter.setListener(this);

        	favoriteAdapter.refresh(false);
        }
		
        favoriteGrid.setAdapter(favoriteAdapter);
        favoriteGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LefanItem item = (LefanItem)favoriteAdapter.getItem(position);
				((MainActivity)getActivity()).gotoLefanItem(item);
			}	
		});

        favoriteGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            //
            // Index of the last visible item or footer view. 
            //
            private int lastVisibleIndex;
                
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if ((scrollState == SCROLL_STATE_IDLE) &&
                    (lastVisibleIndex >= (favoriteAdapter.getCount() - 6))) {
                	favoriteAdapter.loadNextPage();
                }
            }
                
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
	}
    
	@Override
	public void onLoadStart() {
		// When items are already shown, further loads keep the grid visible; only an empty grid
		// gets the indicator.
		if (favoriteAdapter.getCount() == 0) {
			loadingIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onLoadSuccess() {
		// Hidden even when the load found nothing, which leaves the empty view in place.
		loadingIndicator.setVisibility(View.GONE);
	}

	@Override
	public void onLoadError(String message) {
		loadingIndicator.setVisibility(View.GONE);
	}

	@Override
	public void onUserChanged(User user) {
		if (favoriteAdapter != null) {
			favoriteAdapter.refresh(true);
		}
	}

	@Override
	public void onError(String errorMessage) {
		
	}

	@Override
	public void onLogout() {
		if (favoriteAdapter != null) {
			favoriteAdapter.clear();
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
	public void onItemChanged() {
		// Favorites were added or removed through UserManager, so the grid reloads to match.
		if (favoriteAdapter != null) {
			favoriteAdapter.refresh(true);
		}
	}
}
