/*
 * Shows a grid of mall icons loaded from MallApi, holding at most one fetched list at a time.
 * refresh passes a one-hour window to refreshIfExpired, which reloads only when forced or when the
 * last request is older than that window. Each successful response clears the list and refills it,
 * then notifies the grid and the optional AdapterListener; errors go only to the listener. Icons
 * are loaded into recycled views through Picasso.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimedex.lefan.R;
import com.mimedex.lefan.datastore.MallApi;
import com.mimedex.lefan.datastore.model.Mall;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class MallAdapter extends BaseAdapter {
	private static final String TAG = MallAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;

	private List<Mall> malls;

	/**
	 * Time in milliseconds when the last load was requested; starting at 0 makes the first refresh
	 * always load.
	 */
	long lastLoadTime = 0;

	private AdapterListener listener;
	
	public AdapterListener getListener() {
		return listener;
	}

	public MallAdapter(Context context) {
		this.malls = new LinkedList<Mall>();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	protected void refreshIfExpired(boolean force, long expiredTime) {
		// For example, with the one-hour window a load requested 3,000,000 ms ago is kept, while
		// one requested 3,700,000 ms ago is reloaded.
		if (force || System.currentTimeMillis() - lastLoadTime > expiredTime) {
			loadMalls();
			// The time is stored when the request is sent, not when it succeeds, so a failed load
			// also counts as the last load.
			lastLoadTime  = System.currentTimeMillis();
		}
	}
	
	private void loadMalls() {
		final AdapterListener adapterListener = getListener();
		if (adapterListener != null) {
			adapterListener.onLoadStart();
		}
		MallApi.listMalls(null, 24, new MallApi.MallListener() {
			
			@Override
			public void onMalls(List<Mall> malls) {
				// The whole list is replaced by the response rather than merged with earlier
				// results.
				MallAdapter.this.malls.clear();
				MallAdapter.this.malls.addAll(malls);
				MallAdapter.this.notifyDataSetChanged();
				if (adapterListener != null) {
					adapterListener.onLoadSuccess();
				}
			}
			
			@Override
			public void onError(String message) {
				if (adapterListener != null) {
					adapterListener.onLoadError(message);
				}
			}
		});
	}
	
	public void refresh(boolean force) {
		// 60 × 60 × 1000 = 3,600,000 ms.
		final long oneHour = 60 * 60 * 1000;
		refreshIfExpired(force, oneHour);
	}

	@Override
	public int getCount() {
		return malls.size();
	}

	@Override
	public Object getItem(int position) {
		return malls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the mall's own id, not its position.
		return malls.get(position).getId();
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		MallViewHolder holder;
		if (view == null) {
			holder = new MallViewHolder();
			view = inflater.inflate(R.layout.grid_item_mall, null);
			holder.icon = (ImageView) view.findViewById(R.id.mall_icon);
			view.setTag(holder);
		} else {
			holder = (MallViewHolder) view.getTag();
		}
		
		Mall mall = this.malls.get(location);
		// The icon is loaded fresh for every bind, so a recycled view gets the current mall's
		// image.
		Picasso.with(context).load(mall.getImg()).into(holder.icon);
		
		return view;
	}
	
	protected class MallViewHolder {
		public ImageView icon;
	}

}
