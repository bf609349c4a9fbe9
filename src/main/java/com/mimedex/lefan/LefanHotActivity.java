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
import com.mimedex.lefan.adapter.VolumeGridAdapter;
import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;

public class LefanHotActivity extends Activity {
	private final static String TAG = LefanHotActivity.class.getSimpleName();
	private GridView itemGrid;
	private VolumeGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "--> onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lefan_hot);

		itemGrid = (GridView) findViewById(R.id.lefan_hot_item_grid);
		// The adapter is a new instance field on every onCreate, so this is always null here and a
		// refresh always happens.
		if (adapter == null) {
			adapter = new VolumeGridAdapter(this);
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
				// Loads the next page only when scrolling stops within the last 6 items. For
				// example, 40 items loaded and a last visible index of 34 or more triggers it.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (lastVisibleItem >= adapter.getCount() - 6) {
						adapter.loadNextPage();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Records the index of the last visible cell for use when scrolling stops.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * TB items open getUrlAndroid and also report the item through gotoItem. PP items open getUrl.
	 * Any other mall starts WebActivity with no "url" extra.
	 */
	public void openItem(LefanItem lefanItem) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title","返利模式购买");

		// A null mall value throws here.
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
		// StatService is told on resume and on pause so visit time is recorded; the two calls must
		// stay paired.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
