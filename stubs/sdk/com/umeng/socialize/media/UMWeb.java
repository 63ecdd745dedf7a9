// Stand-in for the UMeng social SDK's UMWeb: a web link with title, description and thumbnail, attached to a share.
package com.umeng.socialize.media;

public class UMWeb {

    private final String mUrl;
    private UMImage mThumb;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
