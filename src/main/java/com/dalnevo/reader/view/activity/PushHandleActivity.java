/*
 * Routes an incoming push payload. The content parameter is parsed as a JSON object; a bookid
 * entry opens BookDetailActivity with book_id and a push flag of 1. A missing payload or a missing
 * bookid opens MainActivity instead. The title bar, warning and status-bar tint are switched off,
 * and initView does nothing.
 */
package com.dalnevo.reader.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.utils.ParamsUtils;

public class PushHandleActivity extends BaseActivity {
    public static final String PARAM_KEY_CONTENT = "content";

    @Override
    protected boolean isTitleBarShow() {
        return false;
    }

    @Override
    protected boolean isShowWarning() {
        return false;
    }

    @Override
    protected boolean isStatusBarTint() {
        return false;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_push_handle, container, false);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        String content = getStringParam(PARAM_KEY_CONTENT, null);
        if (content != null) {
            JSONObject object = JSONObject.parseObject(content);
            String book_id = object.getString("bookid");
            // Example: content {"bookid":"42"} routes to the detail screen with book_id "42",
            // while {} routes to MainActivity.
            if (book_id != null) {
                Bundle bundle = ParamsUtils.newBuilder().addParam("book_id", book_id).addParam("push", 1).build();
                route(BookDetailActivity.class, bundle);
            } else {
                route(MainActivity.class);
            }
        } else {
            route(MainActivity.class);
        }
    }
}
