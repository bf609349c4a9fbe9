/*
 * Keeps a local favorites cache in FavoriteDao in step with the server and wraps the favorite
 * endpoints. isFavorite answers from the local cache. When the last sync is stale, it also starts
 * a background sync that clears the user's cached favorites and refills them page by page through
 * the blocking fetchFavoritePage. addFavorite and cancelFavorite post to the server and, on
 * success, copy the change into the cache so reads agree without a resync. The static lastSyncTime
 * and syncing flag are shared by every caller and decide when a sync starts.
 */
package com.mimedex.lefan.datastore;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.core.APIResult;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.PagingInfo;
import com.mimedex.lefan.datastore.core.QueryResponseHandler;
import com.mimedex.lefan.datastore.favorite.FavoriteDao;
import com.mimedex.lefan.datastore.model.LefanItem;
import com.mimedex.lefan.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteApi {
    private static final String tag = FavoriteApi.class.getSimpleName();

    /**
     * Holds the time of the last completed sync in milliseconds. Because it starts at 0, the first
     * isFavorite call triggers a sync. It is stamped only after every page has succeeded.
     */
    private static long lastSyncTime = 0;
    /**
     * Guards against two sync tasks running at once; it is set only by compareAndSet in
     * syncFavorites and cleared when the task ends.
     */
    private static AtomicBoolean syncing = new AtomicBoolean(false);

    /**
     * Returns the cached answer at once, without waiting for any sync it starts, so a result can
     * reflect the cache before the refresh lands. It needs a logged-in user, because it reads the
     * current user's id.
     */
    public static boolean isFavorite(Long itemId) {
        // Resync the local favorite cache when the last sync is more than a day old
        if (!syncing.get() && System.currentTimeMillis() - lastSyncTime > 86400 * 1000) {
            syncFavorites();
        }

        return FavoriteDao.isFavorite(UserManager.getInstance().getCurrentUser().getId(), itemId);
    }


    private static void syncFavorites() {
        // compareAndSet lets only one caller start the task even when two pass the check in
        // isFavorite at the same moment; the other call returns without doing anything.
        if (syncing.compareAndSet(false, true)) {
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Waits 10 seconds (10000 ms) before touching the cache or the network.
                        Thread.sleep(10000l);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                    // With no user logged in, lastSyncTime is not updated, so the next call starts
                    // another sync.
                    try {
                        if (UserManager.getInstance().getCurrentUser() != null) {
                            Long userId = UserManager.getInstance().getCurrentUser().getId();
                            // The user's cached favorites are wiped before the first page is
                            // fetched. If a later page fails, the cache holds only the pages
                            // stored so far until a sync completes.
                            FavoriteDao.clearUserFavorites(userId);

                            int page = 1;

                            while (true) {
                                APIResult syncResult = fetchFavoritePage(page, 100);
                                // A failed page ends the sync without stamping lastSyncTime, so the
                                // next call retries it.
                                if (syncResult == null || !syncResult.isOk()) {
                                    return null;
                                }

                                Gson gson = new Gson();
                                // The data arrives as a generic map. Its paging and list entries
                                // are written back to JSON and read again with TypeTokens, which
                                // gives a typed PagingInfo and a List of Long item ids.
                                PagingInfo paging = gson.fromJson(gson.toJson(((Map<String, Object>) syncResult.getData()).get("paging")),
                                        new TypeToken<PagingInfo>(){}.getType());
                                List<Long> favorites = gson.fromJson(gson.toJson(((Map<String, Object>) syncResult.getData()).get("list")),
                                        new TypeToken<List<Long>>(){}.getType());

                                LogUtil.debug(tag, paging.toString());
                                LogUtil.debug(tag, favorites.toString());

                                // Each page's ids are added on top of the earlier pages, which
                                // builds the full set over the iterations.
                                FavoriteDao.addFavorites(userId, favorites);

                                // Loops until the current page reaches the total; a total of 0 ends
                                // it after page 1.
                                if (paging.getPage() >= paging.getTotalPage()) {
                                    break;
                                }

                                // For example, with totalPage 3, pages 1 and 2 fall through to
                                // here and page 3 breaks the loop.
                                page++;
                            }
                            lastSyncTime = System.currentTimeMillis();
                        }
                    } finally {
                        // Runs on every exit, including the early return on a failed page, so the
                        // flag is cleared and later calls can sync again.
                        syncing.set(false);
                    }
                    return null;
                }
            }.execute("");
        }
    }

    /**
     * Returns the APIResult from ApiClient.executeSync directly. syncFavorites calls it from its
     * background task and treats null or not-ok as a failed page. A non-positive page becomes 1
     * and a non-positive limit becomes 100.
     */
    public static APIResult fetchFavoritePage(int page, int limit) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page > 0 ? page : 1);
        params.put("limit", limit > 0 ? limit : 100);

        return ApiClient.executeSync("api.lefan.favorite.sync", params, true);
    }

    public static void addFavorite(final Long itemId, final FavoriteListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", itemId);

        ApiClient.post("api.lefan.favorite.add", params, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug(tag, "AddFavorite Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            // The cache is written only when the server reports ok, and only
                            // inside the handler check, so a call with a null handler leaves
                            // FavoriteDao unchanged.
                            FavoriteDao.addFavorite(UserManager.getInstance().getCurrentUser().getId(), itemId);

                            handler.onSuccess();
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("收藏失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(tag, "AddFavorite Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("收藏失败");
                }
            }
        });
    }

    public static void cancelFavorite(final Long itemId, final FavoriteListener handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", itemId);

        ApiClient.post("api.lefan.favorite.cancel", params, true, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.debug(tag, "CancelFavorite Success: \n" + response.toString());

                if (handler != null) {
                    try {
                        if (response.getBoolean("ok")) {
                            // Mirrors addFavorite: on ok it removes the id from the cache, and a
                            // null handler skips this step too.
                            FavoriteDao.removeFavorite(UserManager.getInstance().getCurrentUser().getId(), itemId);

                            handler.onSuccess();
                        } else {
                            handler.onError(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        handler.onError("取消收藏失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.debug(tag, "CancelFavorite Failure:\n" + throwable);
                if (handler != null) {
                    handler.onError("取消收藏失败");
                }
            }
        });
    }

    /**
     * Fetches full LefanItem records for one page, whereas the sync stores only ids. Defaults are
     * page 1 and limit 10.
     */
    public static void queryFavorites(int page, int limit, final ListCallback<LefanItem> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page > 0 ? page : 1);
        params.put("limit", limit > 0 ? limit : 10);

        ApiClient.post("api.lefan.favorite.query", params, true, new QueryResponseHandler<LefanItem>(
                listener, new TypeToken<List<LefanItem>>(){}.getType(), "获取收藏失败"));
    }

    /**
     * Used by both addFavorite and cancelFavorite. onSuccess fires only after the local cache has
     * been updated.
     */
    public static interface FavoriteListener {
        public void onSuccess();
        public void onError(String error);
    }
}
