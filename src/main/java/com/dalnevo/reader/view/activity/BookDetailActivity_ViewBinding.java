/*
 * Wires BookDetailActivity's views. The constructor finds each required view in source and stores
 * it in the activity's field. Clickable views also get a listener that forwards the click to an
 * activity method such as toSearch or openRead. The numbered View fields keep the clickable views
 * so that unbind() can null the activity's fields and detach every listener. unbind() may run only
 * once. Some views, like the index and comment buttons, are clickable only and get no activity
 * field.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.dalnevo.reader.R;

public class BookDetailActivity_ViewBinding implements Unbinder {
  private BookDetailActivity target;

  /**
   * Holds the author view whose click goes to toSearch; it and the other numbered fields are read
   * only by unbind(), to remove their listeners.
   */
  private View view2131624111;

  private View view2131624116;

  private View view2131624118;

  private View view2131624120;

  private View view2131624125;

  private View view2131624132;

  private View view2131624134;

  private View view2131624136;

  @UiThread
  public BookDetailActivity_ViewBinding(BookDetailActivity target) {
    // With no explicit root, lookups start at the window's decor view, so the activity's content
    // view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mCover = Utils.findRequiredViewAsType(source, R.id.book_detail_cover, "field 'mCover'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.book_detail_name, "field 'mName'", TextView.class);
    // Author is both a field and a click target, so the view is found once untyped, then cast for
    // the field. The same instance gets the listener. castView fails if the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.book_detail_author, "field 'mAuthor' and method 'toSearch'");
    target.mAuthor = Utils.castView(view, R.id.book_detail_author, "field 'mAuthor'", TextView.class);
    view2131624111 = view;
    // DebouncingOnClickListener drops a click that arrives before it has re-enabled itself after
    // the previous one, so a fast double tap reaches toSearch once; doClick passes the tapped view
    // along.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSearch(p0);
      }
    });
    target.mState = Utils.findRequiredViewAsType(source, R.id.book_detail_state, "field 'mState'", TextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.book_detail_rating, "field 'mRating'", RatingBar.class);
    target.mCommentCount = Utils.findRequiredViewAsType(source, R.id.book_detail_comment_count, "field 'mCommentCount'", TextView.class);
    // The read, add and download buttons follow the same find, cast, store and listen steps as the
    // author view.
    view = Utils.findRequiredView(source, R.id.book_detail_read, "field 'mBtnRead' and method 'openRead'");
    target.mBtnRead = Utils.castView(view, R.id.book_detail_read, "field 'mBtnRead'", Button.class);
    view2131624116 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRead(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_add, "field 'mBtnAdd' and method 'addShelf'");
    target.mBtnAdd = Utils.castView(view, R.id.book_detail_add, "field 'mBtnAdd'", Button.class);
    view2131624118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addShelf(p0);
      }
    });
    target.mLatest = Utils.findRequiredViewAsType(source, R.id.book_detail_latest, "field 'mLatest'", TextView.class);
    view = Utils.findRequiredView(source, R.id.book_detail_download, "field 'mDownload' and method 'downloadAll'");
    target.mDownload = Utils.castView(view, R.id.book_detail_download, "field 'mDownload'", TextView.class);
    view2131624120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadAll(p0);
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.book_detail_download_progress, "field 'mProgress'", ProgressBar.class);
    target.mBriefContent = Utils.findRequiredViewAsType(source, R.id.book_detail_brief_content, "field 'mBriefContent'", TextView.class);
    target.mIndexCount = Utils.findRequiredViewAsType(source, R.id.book_detail_index, "field 'mIndexCount'", TextView.class);
    target.mTagContainer = Utils.findRequiredViewAsType(source, R.id.book_detail_tags_container, "field 'mTagContainer'", TagContainerLayout.class);
    target.mTieZiTitle = Utils.findRequiredViewAsType(source, R.id.book_detail_tiezi_title, "field 'mTieZiTitle'", TextView.class);
    target.mTieZiCount = Utils.findRequiredViewAsType(source, R.id.book_detail_tiezi_count, "field 'mTieZiCount'", TextView.class);
    target.mRelatedWrapper = Utils.findRequiredViewAsType(source, R.id.book_detail_related, "field 'mRelatedWrapper'", RelativeLayout.class);
    target.mRelatedRecycler = Utils.findRequiredViewAsType(source, R.id.book_detail_related_recycler, "field 'mRelatedRecycler'", RecyclerView.class);
    target.mCommentRecycler = Utils.findRequiredViewAsType(source, R.id.book_detail_comment_recycler, "field 'mCommentRecycler'", RecyclerView.class);
    // Only a click method is bound here, so the view is kept only in its numbered field for
    // unbind() and is never assigned to the activity.
    view = Utils.findRequiredView(source, R.id.book_detail_index_btn, "method 'openIndex'");
    view2131624125 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openIndex(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_comment_more, "method 'moreComments'");
    view2131624132 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreComments(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_comment_write, "method 'toComment'");
    view2131624134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toComment(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_tiezi_btn, "method 'openTiezi'");
    view2131624136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTiezi(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetailActivity target = this.target;
    // target doubles as the "still bound" flag. It is nulled first, so a repeated unbind() throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views; activity code that touches
    // them afterwards sees null.
    target.mCover = null;
    target.mName = null;
    target.mAuthor = null;
    target.mState = null;
    target.mRating = null;
    target.mCommentCount = null;
    target.mBtnRead = null;
    target.mBtnAdd = null;
    target.mLatest = null;
    target.mDownload = null;
    target.mProgress = null;
    target.mBriefContent = null;
    target.mIndexCount = null;
    target.mTagContainer = null;
    target.mTieZiTitle = null;
    target.mTieZiCount = null;
    target.mRelatedWrapper = null;
    target.mRelatedRecycler = null;
    target.mCommentRecycler = null;

    // Removing each listener breaks the link from the view to its anonymous listener, which holds
    // the activity; the field is then nulled so this binding no longer references the view.
    view2131624111.setOnClickListener(null);
    view2131624111 = null;
    view2131624116.setOnClickListener(null);
    view2131624116 = null;
    view2131624118.setOnClickListener(null);
    view2131624118 = null;
    view2131624120.setOnClickListener(null);
    view2131624120 = null;
    view2131624125.setOnClickListener(null);
    view2131624125 = null;
    view2131624132.setOnClickListener(null);
    view2131624132 = null;
    view2131624134.setOnClickListener(null);
    view2131624134 = null;
    view2131624136.setOnClickListener(null);
    view2131624136 = null;
  }
}
