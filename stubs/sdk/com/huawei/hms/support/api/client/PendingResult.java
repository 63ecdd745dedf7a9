// Stand-in for the Huawei HMS SDK's PendingResult: the result of an HMS call, handed to the callback.
package com.huawei.hms.support.api.client;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
