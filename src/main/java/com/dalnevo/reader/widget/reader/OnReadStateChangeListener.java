package com.dalnevo.reader.widget.reader;

/**
 * Callbacks that report reading progress, chapter load failures, centre taps and flips to the
 * reader's host.
 */
public interface OnReadStateChangeListener {
    //当前章数改变
    void onChapterChanged(int chapterIndex);
    //当前页数改变
    void onPageChanged(int chapterIndex,int pageIndex);

    void onLoadChapterFailure(int chapterIndex);//章节加载失败

    void onCenterClick();//中央区域点击

    void onFlip();//按下弹起
}
