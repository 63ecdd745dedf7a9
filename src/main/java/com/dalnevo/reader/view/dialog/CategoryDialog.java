/*
 * Shows a category's tags as tappable text items in a dialog-styled screen without a title bar,
 * using the title and tags start parameters. Tapping a tag opens BookListActivity for that tag and
 * closes this screen, and every finish ends with a fade transition.
 */
package com.dalnevo.reader.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.model.CategoryModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.BookListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的全部标签，以对话框样式显示
 */
public class CategoryDialog extends BaseActivity {

    @BindView(R.id.category_dialog_title)
    TextView mTitle;
    @BindView(R.id.category_dialog_tags)
    LinearLayout mTags;

    @Override
    protected boolean isTitleBarShow() {
        return false;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_category, container, false);
    }

    @Override
    public void initView() {
        // A missing title parameter leaves the title text empty.
        mTitle.setText(getStringParam("title", ""));
    }

    @Override
    public void initData() {
        // A missing tags parameter gives an empty list, so no items are added and only the title
        // shows.
        ArrayList<CategoryModel.Tag> tags = getSerializable("tags", new ArrayList<CategoryModel.Tag>());
        // 10 dp is converted once and reused as padding on all four sides of each item: at density
        // 3 it becomes 30.5 truncated to 30 px.
        int padding = DensityUtils.dp2px(context, 10);
        // tag is declared final so each click listener captures its own tag.
        for (final CategoryModel.Tag tag : tags) {
            TextView item = new TextView(context);
            item.setText(tag.name);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category type, the tag's name as the title and the tag's id travel to
                    // BookListActivity in one Bundle.
                    Bundle params = ParamsUtils.newBuilder()
                            .addParam("type", BookListActivity.TYPE_CATEGOTY)
                            .addParam("title", tag.name)
                            .addParam("tag_id", tag.id)
                            .build();
                    route(BookListActivity.class, params);
                    // This calls the overridden finish below, so the fade applies on this path
                    // too.
                    finish();
                }
            });
            mTags.addView(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow super.finish() to replace the closing animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
