package com.dalnevo.reader.http;

import com.dalnevo.reader.base.IBaseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parses the body as BaseResponse&lt;T&gt;, then calls onParsed (only for a readable body) and onFinish, once each.
 * A view given to the constructor shows loading until onFinish.
 * Members are kept to these few names: the anonymous subclasses call their screens' own methods unqualified.
 */
public abstract class StringCallBack<T> implements Callback<String> {

    private final IBaseView mLoadingView;

    private final Class<T> mParseClass;

    public StringCallBack(Call<String> call, Class<T> clazz) {
        this(call, null, clazz);
    }

    public StringCallBack(Call<String> call, IBaseView view, Class<T> clazz) {
        mLoadingView = view;
        mParseClass = clazz;
        if (mLoadingView != null) {
            mLoadingView.showLoading();
        }
    }

    public abstract boolean onParsed(BaseResponse<T> parsed);

    public void onFinish(boolean success, String msg) {
        if (mLoadingView != null) {
            mLoadingView.hideLoading();
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        BaseResponse<T> parsed = response.isSuccessful() ? HttpUtils.parse(response.body(), mParseClass) : null;
        if (parsed == null) {
            onFinish(false, "服务器响应错误：" + response.code());
            return;
        }
        onFinish(onParsed(parsed), parsed.msg);
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        onFinish(false, t.getMessage());
    }
}
