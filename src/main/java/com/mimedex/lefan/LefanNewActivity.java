package com.mimedex.lefan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.adapter.NewestGridAdapter;
import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;

public class LefanNewActivity extends Activity {
	private final static String TAG = LefanNewActivity.class.getSimpleName();
	private GridView itemGrid;
	private NewestGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "--> onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lefan_new);

		itemGrid = (GridView) findViewById(R.id.lefan_new_item_grid);
		// Always true on a fresh onCreate, so the newest list is refreshed on every creation,
		// including after rotation.
		if (adapter == null) {
			adapter = new NewestGridAdapter(this);
			adapter.refresh(true);
		}
		itemGrid.setAdapter(adapter);
		itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LefanItem item = (LefanItem)adapter.getItem(position);
				openItem(item);
			}
		});
		itemGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Prefetches when idle within 6 items of the end. For example, with 60 items,
					// an index of 54 or more loads more.
					if (lastVisibleItem >= adapter.getCount() - 6) {
						adapter.loadNextPage();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The value is an index, so it is one less than the number of items seen so far.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Same mall routing as the hot list. TB items also notify LefanApi.gotoItem with a null
	 * callback, and unknown malls get no URL.
	 */
	public void openItem(LefanItem lefanItem) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title","返利模式购买");

		// Calling equals on the mall throws if getMall returns null.
		if(lefanItem.getMall().equals("TB")){
			intent.putExtra("url", lefanItem.getUrlAndroid());
			LefanApi.gotoItem(lefanItem.getIid(),null);
		}else if(lefanItem.getMall().equals("PP")){
			intent.putExtra("url", lefanItem.getUrl());
		}
		ToastUtils.show(this, "返利积分根据实际成交金额计算", Toast.LENGTH_LONG);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with StatService.onPause so the session time for this screen is recorded.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
