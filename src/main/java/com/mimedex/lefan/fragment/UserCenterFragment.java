/*
 * Shows the signed-in user's avatar, name and balances above a three-page pager with radio-button
 * navigation. It registers with UserManager in onCreateView and unregisters in onDestroy. In
 * between, logout resets the header, the profile and balance callbacks update single views, and
 * onResume reloads everything when a different user is signed in. currentUser holds the user last
 * drawn and feeds both the change check and the avatar URL. The nav buttons sit at even child
 * indexes of the group, so page p pairs with child p*2 in both directions.
 */
package com.mimedex.lefan.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.R;
import com.mimedex.lefan.adapter.MainPagerAdapter;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.util.ImageUtil;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.TimeUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * User center.
 */
public class UserCenterFragment extends Fragment
        implements UserManager.UserObserver {
    private static final String LOG_TAG = UserCenterFragment.class.getSimpleName();

    private ImageView avatarView;
    private TextView usernameView;
    private TextView pointTotalView;
    private TextView withdrawTotalView;

    /**
     * Last user drawn in the header. It is set only when someone is logged in, so it stays null
     * until then.
     */
    private User currentUser;

    private RadioGroup navButtons;
    private ImageView navIndicator;
    private ViewPager contentPager;
    private MainPagerAdapter pagerAdapter;

    /**
     * Kept in a field because Picasso holds targets weakly and could drop a local one before the
     * load ends. The bitmap is rounded with a radius of half its width, which gives a full circle
     * for a square image.
     */
    private Target avatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Bitmap roundedBitmap = ImageUtil.toRoundedBitmap(bitmap, bitmap.getWidth() / 2);
            avatarView.setImageBitmap(roundedBitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Left edge of the button the indicator last moved to, and the start of the next translation.
     */
    private int indicatorX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_usercenter, null);

        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        usernameView = (TextView) rootView.findViewById(R.id.username);
        pointTotalView = (TextView) rootView.findViewById(R.id.point_total);
        withdrawTotalView = (TextView) rootView.findViewById(R.id.withdraw_total);

        if (UserManager.getInstance().isLoggedIn()) {
            currentUser = UserManager.getInstance().getCurrentUser();
        }

        // Paired with removeObserver in onDestroy, so callbacks reach this fragment only between
        // these two calls.
        UserManager.getInstance().addObserver(this);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        pagerAdapter = null;

        UserManager.getInstance().removeObserver(this);

        // Cancels a pending avatar load so it cannot write into the view after destruction.
        Picasso.with(getActivity()).cancelRequest(avatarTarget);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.debug(LOG_TAG, "--> onResume");

        // Reload the view when the user changed.
        if (UserManager.getInstance().isLoggedIn() && !isUserUnchanged()) {
            // The first resume after a login reloads, because the name view is then empty or shows
            // the logged-out text.
            reloadUserView();
        }

        // Paired with StatService.onPause in onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        StatService.onPause(this);

        super.onPause();
    }

    /**
     * The user has logged-in and this is equal to current user displayed on the view.
     *
     * @return Whether current user is unchanged.
     */
    private boolean isUserUnchanged() {
        String username = usernameView.getText().toString();
        // Empty text or the placeholder that resetUserView writes means no user is drawn, so the
        // result is changed.
        if (TextUtils.isEmpty(username) || username.equals("未登录")) {
            return false;
        }

        boolean unchanged = true;
        // With someone logged in, the ids decide: the same id keeps the header, and a different id
        // forces a reload. Once the name check above has passed, nobody logged in also counts as
        // unchanged.
        if (UserManager.getInstance().isLoggedIn()) {
            User newUser = UserManager.getInstance().getCurrentUser();
            if (!newUser.getId().equals(currentUser.getId())) {
                unchanged = false;
            }
        }

        return unchanged;
    }

    private String buildAvatarUrl(int size, boolean useCache) {
        // With no user the URL is empty.
        if (currentUser == null) {
            return "";
        }

        // The path buckets the user id by its last three digits, then adds the id and the square
        // size. For example, id 123456 at size 120 gives 456/123456/120x120.
        String url = String.format("http://img.avatarhost.example/resource/avatar/%d/%d/%dx%d", currentUser.getId() % 1000, currentUser.getId(), size, size);
        if (!useCache) {
            // A current-time query parameter makes each URL new, so cached copies of an older
            // avatar are skipped.
            url += "?t=" + TimeUtil.currentTime();
        }

        return url;
    }

    private void reloadUserView() {
        LogUtil.debug(LOG_TAG, "--> reloadUserView");

        UserManager um = UserManager.getInstance();
        currentUser = um.getCurrentUser();

        // User avatar, name & points
        usernameView.setText(currentUser.getName());

        // The default avatar shows while the image loads; avatarTarget then replaces it with the
        // rounded bitmap.
        Picasso.with(getActivity()).load(buildAvatarUrl(120, false))
                .placeholder(R.drawable.img_avatar_default_white)
                .into(avatarTarget);

        // The balances come from UserManager's totals, not from currentUser.
        showBalances(um.getPointTotal(), um.getWithdrawTotal());
    }

    private void showBalances(Long pointBalance, Long withdrawTotal) {
        // The values are concatenated as Long objects, so a null prints as the word null.
        pointTotalView.setText(pointBalance + " 积分");
        withdrawTotalView.setText("兑换 " + withdrawTotal);
    }

    private void resetUserView() {
        avatarView.setImageResource(R.drawable.img_avatar_default_white);
        usernameView.setText("未登录");

        showBalances(0L, 0L);
    }

    @Override
    public void onUserChanged(User user) {
        // Empty
    }

    @Override
    public void onError(String errorMessage) {
        // Empty
    }

    @Override
    public void onLogout() {
        resetUserView();
    }

    @Override
    public void onProfileLoaded(UserProfile profile) {
        // Only the name changes; the avatar and balances keep their values.
        usernameView.setText(profile.getName());
    }

    @Override
    public void onBalanceChanged(Long pointTotal, Long withdrawTotal) {
        showBalances(pointTotal, withdrawTotal);
    }

    @Override
    public void onAvatarUpdated() {
        // Passes useCache false, so the updated image is fetched instead of a cached one.
        Picasso.with(getActivity()).load(buildAvatarUrl(120, false)).placeholder(R.drawable.img_avatar_default_white).into(avatarTarget);
    }

    @Override
    public void onDutyChanged(UserDutyInfo dutyInfo) {
        // Empty
    }

    private void initViews(View rootView) {
        // Created before initContentPager reads it.
        pagerAdapter = new MainPagerAdapter(getActivity(), getChildFragmentManager());

        initNavButtons(rootView);
        initIndicator(rootView);
        initContentPager(rootView);
    }

    /**
     * Init the three nav buttons - favorite, order and bounty
     *
     * @param rootView root view
     */
    private void initNavButtons(View rootView) {
        navButtons = (RadioGroup) rootView.findViewById(R.id.user_viewpager_nav_buttons);
        navButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtil.debug(LOG_TAG, "Button " + checkedId + " has checked!");

                // An unknown id keeps page 0 and child 0.
                int page = 0;
                int buttonIndex = 0;
                switch (checkedId) {
                    case R.id.user_viewpager_nav_button_favorite:
                        page = 0;
                        buttonIndex = 0;
                        break;
                    case R.id.user_viewpager_nav_button_order:
                        page = 1;
                        // Buttons sit at even child indexes, so the order button is child 2 and
                        // the bounty button is child 4.
                        buttonIndex = 2;
                        break;
                    case R.id.user_viewpager_nav_button_bounty:
                        page = 2;
                        buttonIndex = 4;
                        break;
                    default:
                        break;
                }

                RadioButton btn = (RadioButton) group.getChildAt(buttonIndex);
                if (null != btn) {
                    LogUtil.debug(LOG_TAG, "Button size : " + btn.getMeasuredWidth() + "x" + btn.getMeasuredHeight());

                    // Move the indicator
                    AnimationSet set = new AnimationSet(true);

                    // Moves from the last left edge to this button's left edge. The offset adds to
                    // the x set in initIndicator.
                    TranslateAnimation translateAnimation = new TranslateAnimation(indicatorX, btn.getLeft(), 0, 0);
                    set.addAnimation(translateAnimation);

                    set.setDuration(200);
                    set.setFillAfter(true);

                    navIndicator.startAnimation(set);

                    // Change the content
                    contentPager.setCurrentItem(page);

                    // Stored only after the animation used the old value.
                    indicatorX = btn.getLeft();
                }
            }
        });
    }

    private void initIndicator(View rootView) {
        navIndicator = (ImageView) rootView.findViewById(R.id.user_viewpager_nav_indicator);

        // Place the indicator at a sixth of the screen width, less 8dip.
        DisplayMetrics dm = getScreenMetrics();
        // For example, a screen 1080 px wide at density 3 gives 180 − 24 = 156 px.
        navIndicator.setX(dm.widthPixels / 6 - 8 * dm.density);
    }

    private void initContentPager(View rootView) {
        contentPager = (ViewPager) rootView.findViewById(R.id.user_viewpager_content);

        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With five children the bound is 3, so pages 0 to 2 pass and click child 0, 2 or
                // 4.
                if (navButtons == null || position >= navButtons.getChildCount() - 2) {
                    return;
                }

                // Clicking an already-checked button leaves it checked and fires no change, so the
                // pager and buttons do not loop.
                navButtons.getChildAt(position * 2).performClick();
                LogUtil.debug(LOG_TAG, "Page " + position + " has showed!");
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Empty
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Empty
            }
        });
    }

    private DisplayMetrics getScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display of the host activity, so it needs the fragment attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }
}
