/* Stand-in for the unserved Youzan shop SDK: a trade-detail query. There is no shop server, so post() answers onFailed with a QueryError. */
package com.youzan.sdk.http.query;

import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.model.trade.TradeDetailModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class TradeDetailQuery {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public TradeDetailQuery put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void post(OnQuery<TradeDetailModel> callback) {
        if (callback != null) {
            callback.onFailed(new QueryError(-1, "no shop server"));
        }
    }
}
