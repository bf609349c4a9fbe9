/*
 * Base class for item grids. It loads pages through LefanApi.listItems with 20 items per page, and
 * keeps a loading flag so PagedListAdapter does not start overlapping loads. It also wraps
 * favorite add, remove and lookup through UserManager, and caches the width of a grid image.
 * Subclasses implement loadPage by calling loadItems with their own filters.
 */
package com.mimedex.lefan.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.FavoriteApi;
import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;

import java.util.List;

public abstract class ItemGridAdapter extends PagedListAdapter<LefanItem> {

    private static final String TAG = ItemGridAdapter.class.getSimpleName();

    /**
     * Set when a request starts and cleared in both callbacks; loadNextPage does nothing while it
     * is true.
     */
    protected boolean loading = false;

    /**
     * Zero means the width has not been computed yet.
     */
    private int gridImageWidth = 0;

    public ItemGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isLoading() {
        return loading;
    }

    protected void loadItems(Long categoryId, String sortField, String sortDirection, int page) {
        // The listener is read once, so the callbacks report to the listener that was set when the
        // load began.
        final AdapterListener listener = getListener();
        if (listener != null) {
            listener.onLoadStart();
        }

        loading = true;
        LefanApi.listItems(categoryId, sortField, sortDirection, page, 20, new ListCallback<LefanItem>() {
            @Override
            public void onSuccess(List<LefanItem> lefanItems, PagingInfo pagingInfo) {
                // page and totalPage come from the response paging info, not from the page that
                // was requested.
                ItemGridAdapter.this.page = pagingInfo.getPage();
                ItemGridAdapter.this.totalPage = pagingInfo.getTotalPage();

                // 新加载的是第一页
                if (ItemGridAdapter.this.page == 1) {
                    clearItems();
                }

                addItems(lefanItems);

                notifyDataSetChanged();

                if (listener != null) {
                    listener.onLoadSuccess();
                }

                loading = false;
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onLoadError(message);
                }
                loading = false;
            }
        });
    }

    protected boolean isFavorite(Long itemId) {
        // Returns false for logged-out users without calling FavoriteApi.
        return !UserManager.getInstance().isLoggedIn() ? false : FavoriteApi.isFavorite(itemId);
    }

    protected void addFavorite(Long itemId) {
        // Only shows a toast with the result; the caller has already changed the icon.
        UserManager.getInstance().addFavorite(itemId, new FavoriteApi.FavoriteListener() {
            @Override
            public void onSuccess() {
                showToast("收藏成功");
            }

            @Override
            public void onError(String message) {
                showToast("收藏失败");
            }
        });
    }

    protected void removeFavorite(Long itemId) {
        UserManager.getInstance().cancelFavorite(itemId, new FavoriteApi.FavoriteListener() {
            @Override
            public void onSuccess() {
                showToast("取消收藏成功");
            }

            @Override
            public void onError(String message) {
                showToast("取消收藏失败");
            }
        });
    }

    /**
     * Computed once as half of the screen width minus 24 dp, rounded. For example, 1080 px at
     * density 3 gives (1080 - 72) / 2 = 504. The context must be an Activity for the cast.
     */
    protected int getImageWidth() {
        if (gridImageWidth <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            gridImageWidth = (int) ((dm.widthPixels - 24 * dm.density) / 2 + 0.5);
            // The field is already positive here, so the nested getImageWidth call returns it
            // without computing again.
            LogUtil.debug(TAG, "Grid Image Width: " + getImageWidth());
        }

        return gridImageWidth;
    }

    protected class ItemViewHolder {
        public ImageView image;
        public ImageView favoriteView;
        public TextView title;
        public TextView price;
        public TextView oldPrice;
        public TextView commission;
        public TextView volume;
    }

}
