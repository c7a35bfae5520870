/* Stand-in for the unserved Youzan shop SDK: the callback of a shop query. */
package com.youzan.sdk.http.engine;

public interface OnQuery<T> {

    void onSuccess(T result);

    void onFailed(QueryError error);
}
