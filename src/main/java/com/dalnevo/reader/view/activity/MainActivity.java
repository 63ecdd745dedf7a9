/*
 * Hosts the four home tabs. initView creates one fragment per title, adds all of them hidden to a
 * single container in one transaction, and adds a matching tab tagged with its index; a listener
 * then switches the visible fragment whenever a tab is selected. initData opens the second tab.
 * Header buttons route to the search, account or login, feedback and about screens, and onDestroy
 * tells the push receiver to exit.
 */
package com.dalnevo.reader.view.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.receiver.HWPushReceiver;
import com.dalnevo.reader.view.fragment.BookFragment;
import com.dalnevo.reader.view.fragment.CommunityFragment;
import com.dalnevo.reader.view.fragment.NewsFragment;
import com.dalnevo.reader.view.fragment.NovelFragment;

public class MainActivity extends BaseActivity {

    /**
     * The order must match the fragments array in initView, because index i pairs a title, a
     * fragment and a tab.
     */
    private static final String[] TAB_TITLES = {"书架", "书城", "社区", "资讯"};

    @BindView(R.id.main_tab)
    TabLayout mTab;

    /**
     * Indexed by the integer tag stored on each tab.
     */
    private BaseFragment[] fragments;

    @Override
    protected boolean isTitleBarShow() {
        return false;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    public void initView() {
        fragments = new BaseFragment[]{new BookFragment(), new NovelFragment(), new CommunityFragment(),
                new NewsFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // TAB_TITLES[i] is read for each fragment, so the titles array must be at least as long as
        // fragments or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].setName(TAB_TITLES[i]);
            fragments[i].setAddIn(true);
            transaction.add(R.id.main_content, fragments[i]).hide(fragments[i]);
            // The tag holds i as an Integer, which onTabSelected unboxes to find the fragment to
            // show.
            mTab.addTab(mTab.newTab().setText(TAB_TITLES[i]).setTag(i), false);
        }
        // A single commit adds all four fragments at once, each hidden, so none is visible before
        // the first selection.
        transaction.commit();
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchFragment((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {
        // Selecting index 1 fires the listener, so the screen opens on the second title with only
        // its fragment showing.
        TabLayout.Tab tab = mTab.getTabAt(1);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Shows the fragment at index and hides every other one in one transaction; an index outside
     * the array hides all of them.
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @OnClick(R.id.main_search)
    public void search(View v) {
        route(SearchActivity.class);
    }

    @OnClick(R.id.main_account)
    public void account(View v) {
        // App.isLogin is read at click time: when it is true the user goes to the account screen,
        // otherwise to login.
        route(App.isLogin ? AccountActivity.class : LoginActivity.class);
    }

    @OnClick(R.id.main_feedback)
    public void feedback(View v) {
        route(FeedListActivity.class);
    }

    @OnClick(R.id.main_about)
    public void about(View v) {
        route(AboutUsActiivty.class);
        // Called right after the new screen is started, so it fades in instead of using the
        // default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // The push receiver is told to exit before the parent's teardown runs.
        HWPushReceiver.onExit();
        super.onDestroy();
    }
}
