/*
 * Builds the home screen: a banner slider, a merchant list and grids of newest and best-selling
 * items. Tapping an item or merchant opens its page in MainActivity. The three adapters are
 * created once and kept across view recreation, and every onResume refreshes all three and reports
 * to StatService. Banners come from AdApi and are cached in fields with their load time, so a view
 * rebuilt within ten minutes reuses them instead of fetching again. Each banner becomes a slider
 * page whose bundle carries its action, which onSliderClick hands to MainActivity.handleAction.
 */
package com.mimedex.lefan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.baidu.mobstat.StatService;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.mimedex.lefan.MainActivity;
import com.mimedex.lefan.R;
import com.mimedex.lefan.adapter.MerchantListAdapter;
import com.mimedex.lefan.adapter.NewestItemAdapter;
import com.mimedex.lefan.adapter.VolumeItemAdapter;
import com.mimedex.lefan.datastore.AdApi;
import com.mimedex.lefan.datastore.AdApi.BannerListener;
import com.mimedex.lefan.datastore.model.AppAd;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.datastore.model.LefanMerchant;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.view.LefanListView;

import java.util.List;

/**
 * The first page (Home page) fragment
 */
public class HomeFragment extends Fragment implements OnSliderClickListener {
	private static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Replaced on every onCreateView; onDestroyView stops the auto-cycle of the current one.
	 */
	private SliderLayout slider;
	
	private GridView newItemGrid;
	private GridView hotItemGrid;
	
	private NewestItemAdapter newItemAdapter;
	private VolumeItemAdapter hotItemAdapter;
	
	private LefanListView merchantList;
	private MerchantListAdapter merchantAdapter;
	
	/**
	 * Cached in the fragment, so it outlives the view; filled by the AdApi callback.
	 */
	private List<AppAd> banners;
	
	/**
	 * Set from System.currentTimeMillis when banners arrive and starts at 0. The cache check in
	 * initBanner compares against it.
	 */
	long lastBannerLoadTime = 0; 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lefan_home, null);

		initMerchantList(view);
		initBanner(view);
		initNewItems(view);
		initHotItems(view);
		
		return view;
	}
	
	private void initMerchantList(View view) {
		merchantList = (LefanListView)view.findViewById(R.id.lefan_merchant_list);
		// Unlike the two item adapters, no refresh is issued here; the merchant list's first load
		// comes from the refresh in onResume.
		if (merchantAdapter == null) {
			merchantAdapter = new MerchantListAdapter(view.getContext());
		}
		
		merchantList.setAdapter(merchantAdapter);
		merchantList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LefanMerchant merchant = (LefanMerchant)merchantAdapter.getItem(position);
				((MainActivity)getActivity()).gotoLefanMerchant(merchant);
			}	
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug(TAG, "--> onResume");
		
	    if (merchantAdapter != null) {
	    	LogUtil.debug(TAG, "Refresh Lefan Merchants");
	    	merchantAdapter.refresh(false);
	    }
	    
	    if (newItemAdapter != null) {
	    	LogUtil.debug(TAG, "Refresh New Items");
	    	newItemAdapter.refresh(false);
	    }
	    
	    if (hotItemAdapter != null) {
	    	LogUtil.debug(TAG, "Refresh Hot Items");
	    	hotItemAdapter.refresh(false);
	    }
	    
        StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
        StatService.onPause(this);        
	    super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The slider's auto-cycle timer would outlive the view; the next view starts its own.
		slider.stopAutoCycle();
		super.onDestroyView();
	}
	
	private void initBanner(View view) {
		slider = (SliderLayout)view.findViewById(R.id.home_banner_slider);
		
		// The cache is reused when it is non-empty and was loaded at most 10 * 60 * 1000 = 600000
		// ms ago. Banners loaded 5 minutes earlier are shown from the cache; banners loaded 11
		// minutes earlier, or never loaded, are fetched again.
		if ((banners != null) && !banners.isEmpty() &&
			((System.currentTimeMillis() - lastBannerLoadTime) <= (10 * 60 * 1000))) {
			showBanners();
		} else {
			AdApi.listBanners(new BannerListener() {
				@Override
				public void onBanners(List<AppAd> banners) {
					HomeFragment.this.banners = banners;
					// The time is recorded only on success, so an error leaves the cache as it was
					// and the next view build tries again.
					lastBannerLoadTime = System.currentTimeMillis();
					showBanners();
				}
				
				// An error adds no pages, so the slider stays empty.
				@Override
				public void onError(String message) {
				
				}
			});
		}
		
		// These settings are applied right away while the banner fetch may still be running;
		// showBanners adds the pages later.
		slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		slider.setCustomIndicator((PagerIndicator)view.findViewById(R.id.home_banner_slider_indicator));
		slider.setDuration(4000);
	}
	
	private void showBanners() {
		// A null or empty list adds nothing.
		if ((banners != null) && !banners.isEmpty()) {
			for (AppAd banner : banners) {
				DefaultSliderView sliderView = new DefaultSliderView(getActivity());
				sliderView
						.description(banner.getTitle())
						.image(banner.getImgUrl())
						.setScaleType(BaseSliderView.ScaleType.Fit)
						.setOnSliderClickListener(this)
						.bundle(new Bundle());

				// Title and action go into the page's own bundle so onSliderClick can read them
				// back from the clicked view alone.
				sliderView.getBundle().putString("title", banner.getTitle());
				sliderView.getBundle().putString("action", banner.getAction());

				// Pages are appended, one per banner, to the slider of the current view.
				slider.addSlider(sliderView);
			}
		}
	}
	
	private void initNewItems(View view) {
		newItemGrid = (GridView)view.findViewById(R.id.top_new_list);
		if (newItemAdapter == null) {
			newItemAdapter = new NewestItemAdapter(view.getContext());			
			// Only the first build loads; later builds reuse the adapter's data until onResume
			// refreshes it.
			newItemAdapter.refresh(true);
		}
		
		newItemGrid.setAdapter(newItemAdapter);
		newItemGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LefanItem item = (LefanItem)newItemAdapter.getItem(position);
				((MainActivity)getActivity()).gotoLefanItem(item);
			}	
		});
	}
	
	private void initHotItems(View view) {
		hotItemGrid = (GridView)view.findViewById(R.id.top_hot_list);
		if (hotItemAdapter == null) {
			hotItemAdapter = new VolumeItemAdapter(view.getContext());			
			hotItemAdapter.refresh(true);
		}
		
		hotItemGrid.setAdapter(hotItemAdapter);
		hotItemGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LefanItem item = (LefanItem)hotItemAdapter.getItem(position);
				((MainActivity)getActivity()).gotoLefanItem(item);
			}	
		});
	}
	
	/**
	 * Reads the action that showBanners stored; what the action does is left to MainActivity.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		((MainActivity)getActivity()).handleAction(slider.getBundle().getString("action"));
	}
}
