/* Stand-in for the unserved Youzan shop SDK: the callback of a shop user registration. */
package com.youzan.sdk.http.engine;

public interface OnRegister {

    void onSuccess();

    void onFailed(QueryError error);
}
