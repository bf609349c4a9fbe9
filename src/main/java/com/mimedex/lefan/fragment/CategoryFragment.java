/*
 * Shows the items of one category in a paged grid with a sort bar, and opens an item's page on
 * tap. The category id comes from the arguments bundle in setArguments and is handed to a
 * CategoryItemAdapter, which is created once and kept across view recreation. Picking a sort maps
 * the button and its state to a field and direction, sets needsRefresh and calls setSort. The
 * adapter's load callbacks then show a blocking spinner, hide it and scroll back to the top,
 * clearing the flag on success or error. Scrolling near the end loads further pages, and onResume
 * refreshes the adapter and reports to StatService.
 */
package com.mimedex.lefan.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.MainActivity;
import com.mimedex.lefan.R;
import com.mimedex.lefan.adapter.AdapterListener;
import com.mimedex.lefan.adapter.CategoryItemAdapter;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;
import com.mimedex.lefan.view.SortButtonGroup;

public class CategoryFragment extends Fragment implements AdapterListener {
	private static final String TAG = CategoryFragment.class.getSimpleName();
	
	/**
	 * Read in setArguments, so arguments must be set before onCreateView builds the adapter with
	 * this id.
	 */
	private Long categoryId;
	
	private SortButtonGroup sortBar;
	private GridView itemGrid;
	private CategoryItemAdapter itemAdapter;
	
    private ProgressDialog progressDialog;
	
	//
	// Used to indicates if we have changed the sort of the listview. When we change the 
	// sort, the refresh page load should be the first page,
	// 
	private boolean needsRefresh = false;
	
	//
	// Used to save the state of the sort button group.
	//
	private int sortCheckedId = R.id.date_button;
	/**
	 * Together with sortCheckedId, restored into the bar in initSortBar, so a rebuilt view shows
	 * the last chosen sort instead of the default.
	 */
	private int sortState = 1; 
	
	private boolean hasLoaded = false;
	
	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		
		// getLong gives 0 for a missing key. The bundle itself must not be null, since it is read
		// directly.
		categoryId = bundle.getLong("categoryId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lefan_category, null);
		
		initSortBar(view);
		initItemGrid(view);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (itemAdapter != null) {
			LogUtil.debug(TAG, "Refresh Category Items");
			itemAdapter.refresh(false);
		}
		
        StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
        StatService.onPause(this);
	    super.onPause();
	}
	
	private void initSortBar(View view) {
		sortBar = (SortButtonGroup)view.findViewById(R.id.sort_bar);
		
		// Restores the last choice; on the first build that is the date button with state 1.
		sortBar.setChecked(sortCheckedId, sortState);
		sortBar.setOnCheckedChangeListener(new SortButtonGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SortButtonGroup sortBar, int checkedId, int checkState) {
				String sortField = null;
				String sortDirection = null;
				
				sortCheckedId = checkedId;
				sortState = checkState;
				
				// A state of 0 leaves field and direction null, and that pair is what setSort
				// receives.
				if (checkState != 0) {
					switch (checkedId) {
					case R.id.date_button:
						sortField = "addTime";
						sortDirection = "desc";
						break;
							
					case R.id.volume_button:
						sortField = "volume";
						sortDirection = "desc";
						break;
						
					case R.id.price_button:
						sortField = "promotionPrice";
						// Price is the only field whose direction depends on the state: 1 sorts
						// ascending and any other nonzero state descending. The other buttons
						// always sort descending.
						if (checkState == 1) {
							sortDirection = "asc";
						} else {
							sortDirection = "desc";
						}
						break;
							
					case R.id.commission_button:
						sortField = "commission";
						sortDirection = "desc";
						break;
						
					default:
						break;
					}
				} 
				
				// Set before setSort so the load callbacks for the newly sorted data see it, then
				// show the spinner and scroll to the top.
				needsRefresh = true;
				itemAdapter.setSort(sortField, sortDirection);
			}
		});
	}

	private void initItemGrid(View view) {
		itemGrid = (GridView)view.findViewById(R.id.category_lefan_item_grid);
		if (itemAdapter == null) {
			itemAdapter = new CategoryItemAdapter(view.getContext(), categoryId);
			itemAdapter.setListener(this);
		}

		itemGrid.setAdapter(itemAdapter);
		itemGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LefanItem item = (LefanItem)itemAdapter.getItem(position);
				((MainActivity)getActivity()).gotoLefanItem(item);
			}	
		});
		
		itemGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			//
			// Index of the last visible item or footer view. 
			//
			private int lastVisibleIndex;
				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if ((scrollState == SCROLL_STATE_IDLE) &&
					(lastVisibleIndex >= (itemAdapter.getCount() - 6))) {
					itemAdapter.loadNextPage();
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
		// Only a sort change shows the blocking dialog; ordinary page loads and resume refreshes
		// run without it.
		if (needsRefresh) {
			showProgress();
		}
	}

	@Override
	public void onLoadSuccess() {
		if (needsRefresh) {
			//
			// Forcely scroll the grid to the first item when sort is changed.
			//
			needsRefresh = false;
			hideProgress();
			// Posted so the selection is applied after the grid has laid out the new data.
			itemGrid.post(new Runnable() {
				@Override
				public void run() {
					itemGrid.setSelection(0);
				}
			});
		}
	}
	
	@Override
	public void onLoadError(String message) {
		// Cleared on failure too, so the next ordinary load does not show the dialog.
		needsRefresh = false;
		hideProgress();
		ToastUtils.show(getActivity(), message);
	}
	
	private void showProgress() {
        // One dialog is made lazily and reused for every sort change.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载商品，请稍候...");  
        progressDialog.setCancelable(false);
        progressDialog.show();
	}
	
	private void hideProgress() {
		if (progressDialog != null) {
			// Does nothing when no dialog was ever created.
			progressDialog.cancel();
		}
	}
}
