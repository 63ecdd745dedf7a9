/*
 * Hosts a three-page novel section made of a TabLayout and a ViewPager, both built from the
 * parallel arrays TAB_TITLES and FRAGMENT_CLASSES. initData builds them once, guarded by isLoaded,
 * and runs again on every onVisible call. Selecting a tab moves the pager, and selecting a page
 * selects the matching tab, so the two stay in step in either direction.
 */
package com.dalnevo.reader.view.fragment;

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
import com.dalnevo.reader.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NovelFragment extends BaseFragment {

    /**
     * Index i of TAB_TITLES pairs with index i of FRAGMENT_CLASSES, and both loops run over
     * TAB_TITLES.length, so the two arrays must have the same length.
     */
    private static final String[] TAB_TITLES = {"精选", "分类", "排行"};
    private static final Class[] FRAGMENT_CLASSES = {BooksFragment.class, CategoryFragment.class,
            RankingFragment.class};

    @BindView(R.id.fragment_novel_pager)
    ViewPager mPager;
    @BindView(R.id.fragment_novel_tab)
    TabLayout mTab;
    /**
     * Set once the tabs and pages exist, so later visibility changes don't add a second set of
     * tabs or a new adapter.
     */
    private boolean isLoaded = false;




    @Override
    protected boolean isTitleBarShow(){
        // Answers false to the base class's title-bar query.
        return false;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_novel, container, false);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        if (!isLoaded) {
            initTabs();
            initPages();
            isLoaded = true;
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Because of the isLoaded check, every call from here after the first does nothing.
        initData();
    }

    /**
     * 生成Tab
     */
    private void initTabs() {
        TabLayout.Tab tab;
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tab = mTab.newTab();
            tab.setText(TAB_TITLES[i]);
            // onTabSelected reads this index back as the pager position; for example, the third
            // tab carries 2.
            tab.setTag(i);
            mTab.addTab(tab, i);
        }

        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = (int) tab.getTag();
                mPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initPages() {
        List<BaseFragment> fragments = new ArrayList<>();
        BaseFragment fragment;
        for (int i = 0; i < TAB_TITLES.length; i++) {
            try {
                // newInstance needs each listed class to have a public no-argument constructor. A
                // class that throws is logged and left out, so the list can end up shorter than
                // TAB_TITLES.
                fragment = (BaseFragment) FRAGMENT_CLASSES[i].newInstance();
                fragment.setName(TAB_TITLES[i]);
                fragments.add(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FragmentPagerAdapter mPagerAdapter = new NovelsAdapter(getChildFragmentManager(), fragments);
        // 保持所有Page都不被销毁
        mPager.setOffscreenPageLimit(fragments.size());
        mPager.setAdapter(mPagerAdapter);

        // 滑动页面监听事件，使Tab页面跟随滑动页面变化
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = mTab.getTabAt(position);
                // getTabAt returns null for a position with no tab. Selecting a tab fires
                // onTabSelected, which sets the same pager item again.
                if(tab != null){
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private class NovelsAdapter extends FragmentPagerAdapter {

        /**
         * Holds the fragment instances built in initPages; getItem hands them back as they are
         * rather than creating new ones.
         */
        private List<BaseFragment> fragments;

        NovelsAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
