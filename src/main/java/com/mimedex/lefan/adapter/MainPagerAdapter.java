/*
 * Supplies a view pager with three fragments, one per entry in TAB_TITLES. Each fragment is built
 * lazily on its first request and kept in a fixed array, so later requests for that index return
 * the same instance.
 */
package com.mimedex.lefan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mimedex.lefan.fragment.BountyFragment;
import com.mimedex.lefan.fragment.FavoriteFragment;
import com.mimedex.lefan.fragment.OrderFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

  private static final String TAG = MainPagerAdapter.class.getSimpleName();

  private static final String[] TAB_TITLES = new String[] { "收藏", "订单", "赏金" };

  private Context context;

  /**
   * Sized from TAB_TITLES so the cached slots always match getCount. For example, index 1 builds
   * an OrderFragment once and then returns it from here.
   */
  private Fragment[] fragments = new Fragment[TAB_TITLES.length];

  public MainPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    this.context = context;
  }

  @Override
  public Fragment getItem(int index) {
    Fragment f = fragments[index];
    if (f == null) {
      if (index == 0) {
        f = new FavoriteFragment();
      } else if (index == 1) {
        f = new OrderFragment();
      } else if (index == 2) {
        f = new BountyFragment();
      } else {
        f = null;
      }
      fragments[index] = f;
    }
    return f;
  }

  @Override
  public int getCount() {
    return TAB_TITLES.length;
  }
}
