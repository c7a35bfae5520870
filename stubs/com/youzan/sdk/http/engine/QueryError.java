/* Stand-in for the unserved Youzan shop SDK: the error a shop query or user registration answers with (there is no shop server). */
package com.youzan.sdk.http.engine;

public class QueryError {

    private final int code;
    private final String msg;

    public QueryError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "QueryError{code=" + code + ", msg=" + msg + "}";
    }
}
