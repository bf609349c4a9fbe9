/*
 * Keeps the signed-in user's session. Id, name and token live in the application's key-value
 * store, while balance, profile and duty info are cached in memory with load timestamps. Login,
 * SNS login and registration share one callback that saves the user and then notifies observers.
 * The point and profile getters return the cached value at once and, when it is over five minutes
 * old, start a reload whose result arrives later through observer callbacks. The remaining methods
 * wrap favorite, withdraw, duty, avatar and profile calls and update state or notify observers
 * before forwarding results to the caller's handler.
 */
package com.mimedex.lefan.account;

import android.net.Uri;
import android.text.TextUtils;

import com.mimedex.lefan.LefanApplication;
import com.mimedex.lefan.datastore.FavoriteApi;
import com.mimedex.lefan.datastore.UserApi;
import com.mimedex.lefan.datastore.WithdrawApi;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户状态管理类
 *
 */
public class UserManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UserManager instance;

    /**
     * Both totals start at 0 and go back to 0 on logout, so they read 0 until a balance arrives.
     */
    private Long pointTotal = 0L;
    private Long withdrawTotal = 0L;
    /**
     * Epoch milliseconds of the last successful load; 0 marks the cache stale so the next read
     * reloads.
     */
    private long balanceLoadedAt = 0;
    private long profileLoadedAt = 0;

    /**
     * Null until an enabled profile has loaded, and null again after logout.
     */
    private UserProfile profile;
    /**
     * Holds the latest duty info from fetchDutyInfo; it is replaced only on success.
     */
    private UserDutyInfo dutyInfo;

    private UserManager() {

    }

    public static UserManager getInstance() {
        if(instance == null) {
           instance = new UserManager();
        }
        return instance;
    }

    /**
     * Each method is called, in registration order, on every registered observer by its matching
     * notify method.
     */
    public interface UserObserver {
        void onUserChanged(User user);
        void onDutyChanged(UserDutyInfo userDutyInfo);
        void onProfileLoaded(UserProfile profile);
        void onBalanceChanged(Long totalPoint, Long totalWithdraw);
        void onLogout();
        void onError(String message);
        void onAvatarUpdated();
    }

    /**
     * Created lazily by addObserver; null means nobody has registered, which every notify method
     * checks.
     */
    private List<UserObserver> observers;

    /**
     * 积分余额
     */
    public Long getPointTotal() {
        // Returns before any reload finishes, so the first call after startup returns 0 while the
        // fetch runs; the new value arrives through onBalanceChanged.
        refreshBalance(false);
        return pointTotal;
    }

    /**
     * Starts no reload; it reflects the last balance fetched through getPointTotal or a forced
     * refresh.
     */
    public Long getWithdrawTotal() {
        return withdrawTotal;
    }

    private void refreshBalance(boolean force) {
        // 5*60*1000 is 300000 ms: loaded at time t, a read at t+300000 does not reload but one at
        // t+300001 does.
        if(force || System.currentTimeMillis() - balanceLoadedAt > 5*60*1000) {
            // Only onBalance is handled, so the timestamp moves only when a balance arrives; until
            // then, each read past the window starts another request.
            UserApi.getPointBalance(new UserApi.PointBalanceCallback() {
                @Override
                public void onBalance(Long totalPoint, Long totalWithdraw) {
                    balanceLoadedAt = System.currentTimeMillis();
                    pointTotal = totalPoint;
                    withdrawTotal = totalWithdraw;

                    notifyBalanceChanged(totalPoint, totalWithdraw);
                }
            });

        }
    }

    public UserProfile getProfile() {
        refreshProfile(false);
        return profile;
    }

    private void refreshProfile(boolean force) {
        // Uses the same five-minute window as the balance, with its own timestamp.
        if(force || System.currentTimeMillis() - profileLoadedAt > 5*60*1000) {
            UserApi.getUserProfile(new UserApi.UserProfileCallback() {
                @Override
                public void onProfile(final UserProfile profile) {
                    // Set even for a disabled profile, but the logout that follows resets it to 0.
                    profileLoadedAt = System.currentTimeMillis();
                    // A disabled profile logs the user out instead of being cached. An enabled one
                    // overwrites the stored name, which is what getCurrentUser reports.
                    if(profile.isEnable()) {
                        UserManager.this.profile = profile;
                        LefanApplication.putString("DATA_KEY_USER_NAME",
                                UserManager.this.profile.getName());
                        notifyProfileLoaded(profile);
                    } else {
                        logout();
                    }
                }
            });
        }
    }

    public boolean isLoggedIn() {
        // Being logged in means only that a non-empty token is stored; the server is not
        // consulted.
        String token = LefanApplication.getString("DATA_KEY_USER_TOKEN", null);
        return !TextUtils.isEmpty(token);
    }

    /**
     * Errors are ignored, leaving dutyInfo as it was and sending no notification.
     */
    public void fetchDutyInfo() {
        UserApi.getDutyInfo(new UserApi.DutyInfoCallback() {
            @Override
            public void onDutyInfo(UserDutyInfo duty) {
                dutyInfo = duty;
                notifyDutyChanged(duty);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Builds a fresh User from the stored values on each call, with id 0 and an empty name if
     * those keys are missing.
     */
    public User getCurrentUser() {
        if(!isLoggedIn()) {
            return null;
        }

        User user = new User();
        user.setId(LefanApplication.getLong("DATA_KEY_USER_ID", 0L));
        user.setName(LefanApplication.getString("DATA_KEY_USER_NAME", ""));

        return user;
    }

    public void login(String username, String pwd) {
        // All three sign-in paths share authCallback, so the outcome reaches observers rather than
        // the caller.
        UserApi.signIn(username, pwd, authCallback);
    }

    public void loginWithSns(String snsType, String snsToken, String snsOpenId, String snsName, String snsAvatar) {
        UserApi.snsSignIn(snsType, snsToken, snsOpenId, snsName, snsAvatar, authCallback);
    }

    public void register(String username, String pwd) {
        UserApi.signUp(username, pwd, authCallback);
    }

    /**
     * Signs out on the server and clears the stored identity. It then zeroes the caches so the
     * next getPointTotal or getProfile reloads, and notifies observers last.
     */
    public void logout() {
        UserApi.signOut();

        clearUserData();

        pointTotal = 0L;
        withdrawTotal = 0L;
        balanceLoadedAt = 0L;

        profile = null;
        profileLoadedAt = 0L;

        notifyLogout();
    }

    /**
     * Saving happens before notifying, so observers that call isLoggedIn or getCurrentUser already
     * see the new user.
     */
    private UserApi.AuthCallback authCallback = new UserApi.AuthCallback() {
        @Override
        public void onAuthenticated(User user, String token) {
            // user logged in success
            saveUser(user, token);

            // notify User listeners
            notifyUserChanged(user);
        }

        @Override
        public void onError(String message) {
            // notify errors
            notifyError(message);
        }
    };

    /**
     * Removes exactly the three keys that saveUser writes.
     */
    private void clearUserData() {
        LefanApplication.clearLong("DATA_KEY_USER_ID");
        LefanApplication.clearString("DATA_KEY_USER_NAME");
        LefanApplication.clearString("DATA_KEY_USER_TOKEN");
    }

    private void saveUser(User user, String token) {
        LefanApplication.putLong("DATA_KEY_USER_ID", user.getId());
        LefanApplication.putString("DATA_KEY_USER_NAME", user.getName());
        LefanApplication.putString("DATA_KEY_USER_TOKEN", token);
    }


    /**
     * 添加观察者
     */
    public void addObserver(UserObserver observer) {
        // Null is ignored, but duplicates are not, so registering the same observer twice delivers
        // each event twice.
        if (observer != null) {
            if (observers == null) {
                observers = new LinkedList<UserObserver>();
            }
            observers.add(observer);
        }
    }

    /**
     * 删除观察者
     */
    public void removeObserver(UserObserver observer) {
        if (observer != null && observers != null) {
            // Removes one occurrence, so a twice-added observer needs two removals.
            observers.remove(observer);
        }
    }

    /**
     * 通知观察者
     */
    private void notifyUserChanged(User user) {
        if (observers != null) {
            for (UserObserver observer : observers) {
                if (observer != null) {
                    observer.onUserChanged(user);
                }
            }
        }
    }

    private void notifyError(String msg) {
        if (observers != null) {
            for (UserObserver observer : observers) {
                if (observer != null) {
                    observer.onError(msg);
                }
            }
        }
    }


    private void notifyLogout() {
        if (observers != null) {
            for (UserObserver observer : observers) {
                if (observer != null) {
                    observer.onLogout();
                }
            }
        }
    }

    private void notifyBalanceChanged(Long totalPoint, Long totalWithdraw) {
        if (observers != null) {
            for (UserObserver observer : observers) {
                if (observer != null) {
                    observer.onBalanceChanged(totalPoint, totalWithdraw);
                }
            }
        }
    }

    private void notifyProfileLoaded(UserProfile profile) {
        if (observers != null) {
            for (UserObserver observer : observers) {
                if (observer != null) {
                    observer.onProfileLoaded(profile);
                }
            }
        }
    }

    private void notifyDutyChanged(UserDutyInfo duty) {
        if (observers != null) {
            for (UserObserver observer : observers) {
                if (observer != null) {
                    observer.onDutyChanged(duty);
                }
            }
        }
    }

    /**
     * Called only from uploadAvatar's success path.
     */
    private void notifyAvatarUpdated() {
        if (observers != null) {
            for (UserObserver observer : observers) {
                if (observer != null) {
                    observer.onAvatarUpdated();
                }
            }
        }
    }

    public interface ItemChangeListener {
        void onItemChanged();
    }

    /**
     * Kept apart from observers and created lazily in the same way; only favorite changes reach
     * it.
     */
    private  List<ItemChangeListener> itemObservers;

    public void addItemObserver(ItemChangeListener listener) {
        if (listener != null) {
            if (itemObservers == null) {
                itemObservers = new LinkedList<ItemChangeListener>();
            }
            itemObservers.add(listener);
        }
    }

    public void removeItemObserver(ItemChangeListener listener) {
        if (listener != null && itemObservers != null) {
            itemObservers.remove(listener);
        }
    }

    private void notifyItemChanged() {
        if (itemObservers != null) {
            for (ItemChangeListener listener : itemObservers) {
                if (listener != null) {
                    listener.onItemChanged();
                }
            }
        }
    }

    /**
     * Calls FavoriteApi.addFavorite. Item observers are notified before the caller's handler runs, and only on
     * success.
     */
    public void addFavorite(Long itemId, final FavoriteApi.FavoriteListener handler) {
        FavoriteApi.addFavorite(itemId, new FavoriteApi.FavoriteListener() {
            @Override
            public void onSuccess() {
                notifyItemChanged();

                if(handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onError(String message) {
                if(handler != null) {
                    handler.onError(message);
                }
            }
        });
    }

    /**
     * Calls FavoriteApi.cancelFavorite, with the same notify-then-handler order as addFavorite.
     */
    public void cancelFavorite(Long itemId, final FavoriteApi.FavoriteListener handler) {
        FavoriteApi.cancelFavorite(itemId, new FavoriteApi.FavoriteListener() {
            @Override
            public void onSuccess() {
                notifyItemChanged();

                if(handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onError(String message) {
                if(handler != null) {
                    handler.onError(message);
                }
            }
        });
    }

    /**
     * 申请提现
     */
    public void withdraw(final String type, final String account,
                         final Long amount, final WithdrawApi.WithdrawCallback handler) {
        // Not logged in: the handler gets an error right away and no request is sent.
        if(!isLoggedIn()) {
            if(handler != null) {
                handler.onError("未登录");
            }
            return;
        }

        WithdrawApi.applyWithdraw(type, account, amount, new WithdrawApi.WithdrawCallback() {
            @Override
            public void onComplete() {
                // Zeroing both timestamps makes the next getPointTotal or getProfile reload
                // instead of waiting out the five-minute window; nothing is reloaded here.
                balanceLoadedAt = 0;
                profileLoadedAt = 0;

                if(handler != null) {
                    handler.onComplete();
                }
            }

            @Override
            public void onError(String message) {
                if(handler != null) {
                    handler.onError(message);
                }
            }
        });
    }

    public void signDutyTask(final UserApi.SignDutyCallback handler) {
        if(!isLoggedIn()) {
            if(handler != null) {
                handler.onError("未登录");
            }
            return;
        }

        UserApi.signDutyTask(new UserApi.SignDutyCallback() {
            @Override
            public void onComplete() {
                // The handler runs first; the refreshed duty info arrives later through
                // onDutyChanged.
                if(handler != null) {
                    handler.onComplete();
                }

                // 刷新状态
                fetchDutyInfo();
            }

            @Override
            public void onError(String message) {
                if(handler != null) {
                    handler.onError(message);
                }
            }
        });
    }

    public void uploadAvatar(Uri imageUri, final UserApi.UploadAvatarCallback handler) {
        // The Uri's path component is used directly as a local file path.
        UserApi.uploadAvatar(new File(imageUri.getPath()), new UserApi.UploadAvatarCallback() {
            @Override
            public void onComplete() {
                // Observers hear of the new avatar before the caller's handler runs.
                notifyAvatarUpdated();

                if(handler != null) {
                    handler.onComplete();
                }
            }

            @Override
            public void onError(String message) {
                if(handler != null) {
                    handler.onError(message);
                }
            }
        });
    }

    public void updateProfile(String username, String email, final UserApi.UpdateProfileCallback handler) {
        UserApi.updateUserProfile(username, email, new UserApi.UpdateProfileCallback() {
            @Override
            public void onComplete() {
                // The forced reload only starts here, so the handler runs before the new profile
                // arrives through onProfileLoaded.
                refreshProfile(true);

                if(handler != null) {
                    handler.onComplete();
                }
            }

            @Override
            public void onError(String message) {
                if(handler != null) {
                    handler.onError(message);
                }
            }
        });
    }
}
