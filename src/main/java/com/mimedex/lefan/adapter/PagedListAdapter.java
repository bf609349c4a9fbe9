/*
 * Keeps an in-memory list of Identifiable items and the current and total page for a list view.
 * Subclasses supply loadPage and isLoading, and fill the list through clearItems and addItems.
 * loadNextPage requests page + 1 unless the last page is reached or a load is running. refresh
 * reloads page 1 when forced, or when the last refresh is older than the given age (one hour by
 * default).
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.mimedex.lefan.datastore.model.Identifiable;
import com.mimedex.lefan.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public abstract class PagedListAdapter<T extends Identifiable> extends BaseAdapter {

    /**
     * Both page and totalPage start at 0, so isLastPage is true and loadNextPage does nothing
     * until a first load sets them.
     */
    protected int page;

    protected int totalPage;

    /**
     * Time of the last page-1 request; 0 makes the first non-forced refresh always expired.
     */
    long lastRefreshTime = 0;

    private LayoutInflater inflater;

    private Context context;

    private AdapterListener listener;

    private List<T> items = new LinkedList<T>();

    public PagedListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected Context getContext() {
        return context;
    }

    public AdapterListener getListener() {
        return listener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    // 加载下一页
    public void loadNextPage() {
        if (!isLastPage() && !isLoading()) {
            loadPage(page + 1);
        }
    }

    public boolean isLastPage() {
        return page >= totalPage;
    }

    /**
     * Unlike clearItems, this also notifies the view.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public T getItemAt(int i) {
        return items.get(i);
    }

    /**
     * Positions out of range are ignored.
     */
    public void removeItem(int location) {
        if (location >= 0 && location < getCount()) {
            items.remove(location);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getId();
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged afterwards.
     */
    protected void clearItems() {
        items.clear();
    }

    protected void addItems(List<T> list) {
        // Null or empty lists leave the items unchanged.
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
    }

    protected abstract void loadPage(int page);

    protected abstract boolean isLoading();

    protected void refreshIfExpired(boolean force, long expiredMillis) {
        long timeDiff = System.currentTimeMillis() - lastRefreshTime;

        // The time is recorded when the request is sent, not when it succeeds, so a failed load
        // still delays the next non-forced refresh.
        if (force || timeDiff > expiredMillis) {
            loadPage(1);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void refresh(long expiredMillis) {
        refreshIfExpired(false, expiredMillis);
    }

    public void refresh(boolean force) {
        // 3600 * 1000 ms is one hour.
        refreshIfExpired(force, 3600 * 1000);
    }

    protected void showToast(String message) {
        ToastUtils.show(getContext(), message);
    }
}
