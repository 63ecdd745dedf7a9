/*
 * Shows a book's table of contents and its bookmarks as two fragments stacked in one container,
 * with two title tabs to switch between them. initData uses the fragment manager that initView
 * stores. It creates both fragments, gives each the activity's intent extras, adds both hidden,
 * then shows the one picked by the type parameter. After that, switchFragment alone decides which
 * page is visible and which tab looks selected.
 */
package com.dalnevo.reader.view.activity;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.view.fragment.BookIndexFragment;
import com.dalnevo.reader.view.fragment.BookMarkFragment;

public class BookIndexActivity extends BaseActivity {

  public static final String PARAM_KEY_TYPE = "type";
  public static final String PARAM_KEY_TITLE = "title";
  public static final String PARAM_KEY_BOOK = "book";
  public static final String PARAM_KEY_CURRENT_CHAPTER = "current_chapter";

  public static final int TYPE_INDEX = 1;
  public static final int TYPE_MARK = 2;

  @BindView(R.id.book_index_title_index) TextView mIndexTitle;
  @BindView(R.id.book_index_title_mark) TextView mMarkTitle;

  private FragmentManager fragmentManager;
  private BookIndexFragment index;
  private BookMarkFragment mark;

  @Override public View loadView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.activity_book_index, container, false);
  }

  @Override public void initView() {
    // Falls back to "目录" when the caller passes no title.
    String title = getStringParam(PARAM_KEY_TITLE, "目录");
    setTitle(title);
    fragmentManager = getSupportFragmentManager();
  }

  @Override public void initData() {
    int type = getIntParam(PARAM_KEY_TYPE, TYPE_INDEX);

    index = new BookIndexFragment();
    index.setName("目录");
    index.setAddIn(true);

    mark = new BookMarkFragment();
    mark.setName("书签");
    mark.setAddIn(true);

    // Both fragments read from the same extras Bundle that the activity was started with.
    index.setArguments(getIntent().getExtras());
    mark.setArguments(getIntent().getExtras());

    // Adding both and hiding both leaves one state, so the show in switchFragment is the only
    // visibility change; a hidden fragment keeps its state while the other is shown.
    fragmentManager.beginTransaction()
      .add(R.id.activity_book_index_content, index)
      .add(R.id.activity_book_index_content, mark)
      .hide(index)
      .hide(mark)
      .commit();

    switchFragment(type);
  }

  private void switchFragment(int type){
    // Any other value, such as TYPE_MARK (2) or an unexpected 5, shows the bookmarks page.
    if (type == TYPE_INDEX){
      // The tab of the visible page is disabled, which marks it as current and stops it from
      // taking clicks, while the other tab stays enabled to switch back.
      mIndexTitle.setEnabled(false);
      mMarkTitle.setEnabled(true);
      fragmentManager.beginTransaction()
        .hide(mark)
        .show(index)
        .commit();
    }else {
      mMarkTitle.setEnabled(false);
      mIndexTitle.setEnabled(true);
      fragmentManager.beginTransaction()
        .hide(index)
        .show(mark)
        .commit();
    }
  }

  @OnClick(R.id.book_index_title_index) public void showIndex(View v){
    switchFragment(TYPE_INDEX);
  }

  @OnClick(R.id.book_index_title_mark) public void showMark(View v){
    switchFragment(TYPE_MARK);
  }
}
