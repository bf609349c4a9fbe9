/*
 * Requests one page of bounty orders and leaves parsing to QueryResponseHandler, which is given
 * the element type and a fallback error message.
 */
package com.mimedex.lefan.datastore;

import com.google.gson.reflect.TypeToken;
import com.mimedex.lefan.datastore.core.ApiClient;
import com.mimedex.lefan.datastore.core.ListCallback;
import com.mimedex.lefan.datastore.core.QueryResponseHandler;
import com.mimedex.lefan.datastore.model.BountyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BountyOrderApi {
    /**
     * Non-positive values are replaced: page 0 and limit -5 go out as page=1 and limit=10.
     */
    public static void queryBountyOrders(int page, int limit, final ListCallback<BountyOrder> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page > 0 ? page : 1);
        params.put("limit", limit > 0 ? limit : 10);

        ApiClient.post("api.user.bounty.order.query", params, true, new QueryResponseHandler<BountyOrder>(
                listener, new TypeToken<List<BountyOrder>>(){}.getType(), "获取赏金任务失败"));
    }
}
