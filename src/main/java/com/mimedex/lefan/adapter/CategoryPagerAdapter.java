/*
 * Supplies the pages of a pager: page 0 is the home fragment, and page i is a CategoryFragment for
 * the category at i - 1, whose id is passed as the categoryId argument. Categories are fetched
 * asynchronously when the adapter is built. Until they arrive the count is 1, so only home exists.
 * On success the list is replaced and the pager is notified.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mimedex.lefan.datastore.LefanApi;
import com.mimedex.lefan.datastore.model.LefanCategory;
import com.mimedex.lefan.fragment.CategoryFragment;
import com.mimedex.lefan.fragment.HomeFragment;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    /**
     * Starts empty with room for 15 entries and is replaced wholesale by the list from the API.
     */
    private List<LefanCategory> categories = new ArrayList<LefanCategory>(15);

    private static final String TAG = CategoryPagerAdapter.class.getSimpleName();

    public CategoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        loadCategories();
    }

    public String getTitleAt(int i) {
        // Titles are offset by one because page 0 is home.
        return i == 0 ? "首页" : categories.get(i - 1).getTitle();
    }

    @Override
    public Fragment getItem(int i) {
        LogUtil.debug(TAG, "Initializing Page " + i);

        Fragment fragment;

        if (i == 0) {
            fragment = new HomeFragment();
        } else {
            fragment = new CategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("categoryId", categories.get(i - 1).getId());
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size() + 1;
    }

    private void loadCategories() {
        LefanApi.listCategories(new LefanApi.CategoryListener() {
            @Override
            public void onCategories(List<LefanCategory> cats) {
                categories = cats;
                notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                // A failed fetch only shows a toast, so the pager keeps just the home page.
                ToastUtils.show(context, message);
            }
        });
    }

}
