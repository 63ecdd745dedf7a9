/*
 * Shows a paged list of books whose layout depends on the type passed in the launching intent.
 * Category and ranking types get three tabs, each backed by its own BookListFragment. The
 * single-ranking type hides the tab bar and shows one fragment. initView reads the title, sub-list
 * and type, then initTabs builds the tabs and calls initPages. initPages creates the fragments and
 * their arguments and keeps pager and tabs in step both ways. convertTab turns each tab label into
 * the value its fragment receives under the tab key.
 */
package com.dalnevo.reader.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.fragment.BookListFragment;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseActivity {

  public static final String PARAMS_KEY_TITLE = "title";
  public static final String PARAMS_KEY_SUB_LIST = "sub_list";
  public static final String PARAMS_KEY_TYPE = "type";
  public static final String PARAMS_KEY_TAB = "tab";
  public static final String PARAMS_KEY_CATEGOTY_ID = "categoty_id";
  public static final String PARAMS_KEY_TAG_ID = "tag_id";
  public static final String PARAMS_KEY_RID = "rid";

  public static final int TYPE_CATEGOTY = 1;
  public static final int TYPE_RANKING = 2;
  public static final int TYPE_RANKING_SIGNLE = 3;

  private static final String[] CATEGORY_TAB_TITLES = new String[]{"最新","完结","最热"};
  private static final String[] RANKING_TAB_TITLES = new String[]{"周榜","月榜","总榜"};
  @BindView(R.id.book_list_tab) TabLayout mTab;
  @BindView(R.id.book_list_pager) ViewPager mPager;

  private String title;
  private int type;
  private List<String> rankSub;

  @Override public View loadView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.activity_book_list, container, false);
  }

  @Override public void initView() {
    title = getStringParam(PARAMS_KEY_TITLE, "书单");
    setTitle(title);

    // The sub-list is cast without a check. When it is absent or empty it becomes ["week"], so
    // rankSub.get(0) in initPages always has an element.
    rankSub = (List<String>) getListParam(PARAMS_KEY_SUB_LIST);
    if (rankSub == null) rankSub = new ArrayList<>();
    if (rankSub.isEmpty()) rankSub.add("week");

    // Type defaults to single ranking. A value matching none of the three constants builds neither
    // tabs nor pages, leaving the pager without an adapter.
    type = getIntParam(PARAMS_KEY_TYPE, TYPE_RANKING_SIGNLE);
    if (type == TYPE_CATEGOTY) {
      initTabs(CATEGORY_TAB_TITLES);
    }else if (type == TYPE_RANKING) {
      initTabs(RANKING_TAB_TITLES);
    }else if (type == TYPE_RANKING_SIGNLE){
      initTabs(null);
    }
  }

  @Override public void initData() {

  }

  private void initTabs(String[] tabs){
    if (tabs != null){
      mTab.setVisibility(View.VISIBLE);
      for (int i = 0; i < tabs.length; i++){
        TabLayout.Tab tab = mTab.newTab();
        tab.setText(tabs[i]);
        // The tag holds the tab's index, which onTabSelected unboxes to pick the matching pager
        // page.
        tab.setTag(i);
        mTab.addTab(tab, i);
      }
      mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
          int position = (Integer) tab.getTag();
          mPager.setCurrentItem(position, false);
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override public void onTabReselected(TabLayout.Tab tab) {

        }
      });
    }else {
      mTab.setVisibility(View.GONE);
    }
    initPages(tabs);
  }

  private void initPages(String[] tabs){
    List<BaseFragment> fragments = new ArrayList<>();
    BaseFragment fragment;
    Bundle params = getIntent().getExtras();
    if (tabs != null){
      for (String tab : tabs){
        fragment = new BookListFragment();
        // Each tab fragment gets a fresh bundle with the type, the converted tab value and the
        // three ids copied from the intent extras; an absent id is passed as null.
        Bundle params2 = ParamsUtils.newBuilder()
          .addParam(PARAMS_KEY_TYPE, type)
          .addParam(PARAMS_KEY_TAB, convertTab(tab))
          .addParam(PARAMS_KEY_CATEGOTY_ID, params.getString(PARAMS_KEY_CATEGOTY_ID))
          .addParam(PARAMS_KEY_TAG_ID, params.getString(PARAMS_KEY_TAG_ID))
          .addParam(PARAMS_KEY_RID, params.getString(PARAMS_KEY_RID))
          .build();
        fragment.setArguments(params2);
        fragment.setName(tab);
        fragments.add(fragment);
      }
    }else {
      fragment = new BookListFragment();
      fragment.setName(title);
      // In single mode, the intent's own extras bundle gets type and tab added and becomes the
      // fragment's arguments.
      params.putInt(PARAMS_KEY_TYPE, type);
      params.putString(PARAMS_KEY_TAB, rankSub.get(0));
      fragment.setArguments(params);
      fragments.add(fragment);
    }

    FragmentPagerAdapter mPagerAdapter = new BooksPagerAdapter(getSupportFragmentManager(), fragments);
    // The limit equals the page count, so every fragment stays alive and switching tabs does not
    // rebuild them.
    mPager.setOffscreenPageLimit(fragments.size());
    mPager.setAdapter(mPagerAdapter);
    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i1) {

      }

      // A swipe selects the matching tab, and the tab listener then sets the pager to the page it
      // is already on. This is skipped in single mode, which has no tabs.
      @Override public void onPageSelected(int i) {
        if (type != TYPE_RANKING_SIGNLE){
          TabLayout.Tab tab = mTab.getTabAt(i);
          if (tab != null) tab.select();
        }
      }

      @Override public void onPageScrollStateChanged(int i) {

      }
    });
  }

  /**
   * Category labels map to fixed values, and ranking labels map to the sub-list entry at their
   * position, falling back to "week". For example, with sub-list ["week"] the second ranking label
   * finds no index 1 and returns "week".
   */
  private String convertTab(String tab){
    String newTab = "week";
    switch (tab){
      case "最新":
        newTab = "updateTime";
        break;
      case "完结":
        newTab = "2";
        break;
      case "最热":
        newTab = "heats";
        break;
      case "周榜":
        if (rankSub != null && rankSub.size() > 0) newTab = rankSub.get(0);
        break;
      case "月榜":
        if (rankSub != null && rankSub.size() > 1) newTab = rankSub.get(1);
        break;
      case "总榜":
        if (rankSub != null && rankSub.size() > 2) newTab = rankSub.get(2);
        break;
    }
    return newTab;
  }

  private class BooksPagerAdapter extends FragmentPagerAdapter{

    private List<BaseFragment> fragments;

    BooksPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
      super(fm);
      this.fragments = fragments;
    }

    @Override public Fragment getItem(int i) {
      return fragments.get(i);
    }

    @Override public int getCount() {
      return fragments.size();
    }
  }
}
