/*
 * Runs social login through the Umeng share API for Sina Weibo, QQ or WeChat and hands the result
 * to the view as an SnsModel. attachView must come first, because auth uses both view and
 * activity. Each callback returns early once detachView has cleared the view. Loading is shown at
 * the start and hidden here only on error or cancel; on success the view receives the model with
 * loading still shown.
 */
package com.dalnevo.reader.presenter.impl;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dalnevo.reader.model.SnsModel;
import com.dalnevo.reader.presenter.AbsPresenter;

import java.util.Map;

public class SnsPresenter extends AbsPresenter {

    public void wbAuth() {
        auth(SHARE_MEDIA.SINA, "sina");
    }

    public void qqAuth() {
        auth(SHARE_MEDIA.QQ, "tencent");
    }

    public void wxAuth() {
        auth(SHARE_MEDIA.WEIXIN, "wechat");
    }

    /**
     * platform is the label stored in the SnsModel, separate from the SDK's media constant.
     */
    private void auth(SHARE_MEDIA media, final String platform) {
        view.showLoading();
        // getPlatformInfo authorises and then returns the user's profile as a string map.
        UMShareAPI.get(activity).getPlatformInfo(activity, media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, Map<String, String> map) {
                if (view == null) return;
                SnsModel model = new SnsModel();
                model.platform = platform;
                // Copies the keys uid, name, accessToken, expiration and unionid; any key the
                // platform omits leaves its field null.
                model.userId = map.get("uid");
                model.userName = map.get("name");
                model.accesstoken = map.get("accessToken");
                model.expiration = map.get("expiration");
                model.unionid = map.get("unionid");
                view.updateView(model);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                if (view == null) return;
                view.hideLoading();
                view.showToast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                if (view == null) return;
                view.hideLoading();
                view.showToast("授权取消");
            }
        });
    }
}
