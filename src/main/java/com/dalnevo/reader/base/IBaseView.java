package com.dalnevo.reader.base;

/**
 * The view contract shared by BaseActivity and BaseFragment, handed to StringCallBack and AbsPresenter.
 */
public interface IBaseView {

    void showLoading();

    void hideLoading();

    void showToast(String msg);

    <T> void updateView(T t);
}
