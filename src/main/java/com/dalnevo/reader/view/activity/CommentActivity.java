/*
 * Shows discussion and review lists under two tabs that share one container. initView adds both
 * fragments hidden, adds two unselected tabs, and installs a listener that shows one fragment and
 * hides the other. initData chooses the starting tab from the type parameter by selecting it, and
 * that selection only has an effect through the listener installed in initView.
 */
package com.dalnevo.reader.view.activity;

import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.view.fragment.DiscussFragment;
import com.dalnevo.reader.view.fragment.ReviewFragment;

public class CommentActivity extends BaseActivity {

    public static final String PARAM_KEY_TYPE = "type";
    /**
     * Only this value of the type parameter opens on the review tab; any other value opens on
     * discussion.
     */
    public static final int TYPE_REVIEW = 2;

    @BindView(R.id.comment_tab)
    TabLayout mTab;

    private BaseFragment discuss;
    private BaseFragment review;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_comment, container, false);
    }

    @Override
    public void initView() {
        setTitle("评论");
        discuss = new DiscussFragment();
        discuss.setAddIn(true);
        review = new ReviewFragment();
        review.setAddIn(true);
        // Both fragments are added in one hidden transaction, so nothing is visible until a tab is
        // picked.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.comment_content, discuss)
                .add(R.id.comment_content, review)
                .hide(discuss)
                .hide(review)
                .commit();
        // Tabs are added with setSelected false, so none is selected until initData picks one.
        // Position 0 is discussion and position 1 is review.
        mTab.addTab(mTab.newTab().setText("讨论"), false);
        mTab.addTab(mTab.newTab().setText("书评"), false);
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only position 1 counts as review. Each selection hides the other fragment and
                // shows the chosen one, so exactly one fragment is visible after the first
                // selection.
                boolean isReview = tab.getPosition() == 1;
                getSupportFragmentManager().beginTransaction()
                        .hide(isReview ? discuss : review)
                        .show(isReview ? review : discuss)
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab needs no work because its fragment is already showing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {
        // With no type passed, the default 1 is not TYPE_REVIEW and maps to tab 0, while a type of
        // 2 maps to tab 1.
        TabLayout.Tab tab = mTab.getTabAt(getIntParam(PARAM_KEY_TYPE, 1) == TYPE_REVIEW ? 1 : 0);
        if (tab != null) {
            // No tab was selected before, so select() fires onTabSelected and the matching
            // fragment appears.
            tab.select();
        }
    }
}
