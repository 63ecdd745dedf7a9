// Stand-in for the UMeng social SDK's UMImage: an image, by URL, attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}
