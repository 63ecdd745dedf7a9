/*
 * Lets the user pick the page flip style, which is stored as the int preference flipStyle.
 * initData reads the stored value, falling back to 2 when none is saved, and shows the matching
 * check mark. Each option's click handler writes its value at once and updates the marks. finish
 * always returns RESULT_OK with a has_changed extra that tells the caller whether the chosen style
 * differs from the one read at start.
 */
package com.dalnevo.reader.view.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.utils.PrefsUtils;

public class SetFlipActivity extends BaseActivity {

    private int currentStyle;
    private boolean hasChanged = false;

    @BindView(R.id.set_flip_simulate_checked)
    ImageView mSimuChecked;
    @BindView(R.id.set_flip_cover_checked)
    ImageView mCoverChecked;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_set_flip, container, false);
    }

    @Override
    public void initView() {
        setTitle("翻页方式");
    }

    // flip styles: 1 = simulate, 2 = cover
    @Override
    public void initData() {
        currentStyle = PrefsUtils.getInstance().getInt("flipStyle", 2);
        if (currentStyle == 1) {
            mSimuChecked.setVisibility(View.VISIBLE);
            mCoverChecked.setVisibility(View.GONE);
        } else {
            mSimuChecked.setVisibility(View.GONE);
            mCoverChecked.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.set_flip_simulate)
    public void simulate(View v) {
        // This compares against the style read in initData, not the last click, so switching back
        // cancels the change: start at 2, tap simulate (true), then tap cover (false).
        hasChanged = currentStyle != 1;
        PrefsUtils.getInstance().putInt("flipStyle", 1);
        mSimuChecked.setVisibility(View.VISIBLE);
        mCoverChecked.setVisibility(View.GONE);
    }

    @OnClick(R.id.set_flip_cover)
    public void cover(View v) {
        hasChanged = currentStyle != 2;
        PrefsUtils.getInstance().putInt("flipStyle", 2);
        mSimuChecked.setVisibility(View.GONE);
        mCoverChecked.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("has_changed", hasChanged);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
