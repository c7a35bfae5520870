/*
 * Stand-in for the unserved Youzan shop SDK: a trade-detail query. There is no shop server and
 * payment answers unpaid, so post() answers onFailed with a QueryError, except for a trade that a
 * test's own call registered as paid (paid(...)): for that one it answers the trade's details.
 */
package com.youzan.sdk.http.query;

import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.model.trade.TradeDetailModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class TradeDetailQuery {

    private static final Map<String, TradeDetailModel> PAID = new LinkedHashMap<>();

    private final Map<String, Object> params = new LinkedHashMap<>();

    /** Registers a paid trade; only a test calls this. */
    public static synchronized void paid(TradeDetailModel trade) {
        PAID.put(trade.getTid(), trade);
    }

    public TradeDetailQuery put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void post(OnQuery<TradeDetailModel> callback) {
        TradeDetailModel trade;
        synchronized (TradeDetailQuery.class) {
            // Only tid is read (absent, the key is "null"); the put values are never sent, unlike
            // the SDK query, which posts them.
            trade = PAID.get(String.valueOf(params.get("tid")));
        }
        if (callback == null) {
            return;
        }
        if (trade != null) {
            callback.onSuccess(trade);
        } else {
            callback.onFailed(new QueryError(-1, "no shop server"));
        }
    }
}
