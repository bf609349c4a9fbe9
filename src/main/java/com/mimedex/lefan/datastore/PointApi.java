/*
 * Fetches one page of the user's point history. Page and limit are clamped (a non-positive page
 * becomes 1, a non-positive limit becomes 10), and a shared QueryResponseHandler parses the reply
 * into PointRecord items and reports to the caller's ListCallback.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.QueryResponseHandler;
import com.mimedex.lefan.datastore.model.PointRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointApi {

    private static final String TAG = PointApi.class.getSimpleName();

    public static void queryPointRecords(int page, int limit, ListCallback<PointRecord> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page <= 0 ? 1 : page);
        params.put("limit", limit <= 0 ? 10 : limit);
        ApiClient.post("api.user.point.record.query", params, true, new QueryResponseHandler(listener, new TypeToken<List<PointRecord>>() {}.getType(), "获取积分明细失败"));
    }

}
