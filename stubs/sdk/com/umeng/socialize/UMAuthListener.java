// Stand-in for the UMeng social SDK's UMAuthListener: the outcome of a platform sign-in, on the main thread.
// onComplete's map holds "uid", "name", "accessToken", "expiration" and "unionid".
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, Map<String, String> data);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
