/*
 * Shows search results as one pager page per tab title, with a TabLayout and a ViewPager kept in
 * step. initView reads the starting page index from the "keyword_type" parameter. The first
 * visible call to initData builds the tabs and pages once, and each page is a ResultFragment whose
 * arguments carry the current keyword and its tab title. After loading, setKeyWord returns the
 * pager to that starting page and posts a SearchEvent through EventBus, since the pages were built
 * with the earlier keyword.
 */
package com.dalnevo.reader.view.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.event.SearchEvent;
import com.dalnevo.reader.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchResultFragment extends BaseFragment {

    /**
     * Bundle keys under which each result page receives the keyword and its tab title.
     */
    public static final String PARAM_KEY_KEYWORD = "keyword";
    public static final String PARAM_KEY_TAB = "tab";

    @BindView(R.id.search_result_tab)
    TabLayout mTab;

    @BindView(R.id.search_result_pager)
    ViewPager mPager;

    private static final String[] TAB_TITLES = new String[]{
            "网络小说", "小说作者"
    };

    private String keyword;
    private boolean isLoaded = false;
    /**
     * Index of the page shown first, and shown again on each keyword change after loading; it
     * defaults to 0, the first tab.
     */
    private int type = 0;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void initView() {
        type = getIntParam("keyword_type", 0);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        initData();
    }

    @Override
    public void initData() {
        if (!isLoaded) {
            initTabs(TAB_TITLES);
            isLoaded = true;
        }
    }

    private void initTabs(String[] tabs) {
        if (tabs != null) {
            mTab.setVisibility(View.VISIBLE);
            for (int i = 0; i < tabs.length; i++) {
                TabLayout.Tab tab = mTab.newTab();
                tab.setText(tabs[i]);
                // The tab's index is stored as its tag, and onTabSelected unboxes it to move the
                // pager to the matching page.
                tab.setTag(i);
                mTab.addTab(tab, i);
            }
            mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = (int) tab.getTag();
                    // Passing false switches pages without the scroll animation.
                    mPager.setCurrentItem(position, false);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            // With no titles the tab strip is hidden, and initPages then builds a pager with no
            // pages.
            mTab.setVisibility(View.GONE);
        }
        initPages(tabs);
    }


    private void initPages(String[] tabs) {
        List<ResultFragment> fragments = new ArrayList<>();
        if (tabs != null) {
            for (String tab : tabs) {
                ResultFragment fragment = new ResultFragment();
                Bundle params = ParamsUtils.newBuilder().addParam(PARAM_KEY_KEYWORD, keyword).addParam(PARAM_KEY_TAB, tab).build();
                fragment.setArguments(params);
                fragment.setName(tab);
                fragments.add(fragment);
            }
        }
        PagerAdapter mPagerAdapter = new ResultPagerAdapter(getChildFragmentManager(), fragments);
        // Keeps every page alive off screen, so with two tabs both result fragments stay created
        // while the user switches between them.
        mPager.setOffscreenPageLimit(fragments.size());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab for the new page keeps the strip in step when the user swipes;
                // getTabAt returns null for an index that has no tab.
                TabLayout.Tab tab = mTab.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the page index read in initView; for example, a value of 1 shows the second tab
        // first.
        mPager.setCurrentItem(type, false);
    }

    public void setKeyWord(String keyword) {
        this.keyword = keyword;
        // Before loading, the keyword is only stored, and it reaches the pages through the
        // arguments that initPages builds.
        if (isLoaded) {
            mPager.setCurrentItem(type, false);
            EventBus.getDefault().post(new SearchEvent(keyword));
        }
    }

    /**
     * Serves the prebuilt fragment list by position, so its count equals the number of tab titles.
     */
    private class ResultPagerAdapter extends FragmentStatePagerAdapter {
        private List<ResultFragment> list;

        ResultPagerAdapter(FragmentManager fm, List<ResultFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }


}
