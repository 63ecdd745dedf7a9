// Stand-in for the Huawei HMS SDK's HuaweiApiClient: the connection HuaweiPush calls go through. There is no
// HMS service to reach, so connect() succeeds at once.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {

    private final Context mContext;
    private volatile boolean mConnected;

    public HuaweiApiClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
