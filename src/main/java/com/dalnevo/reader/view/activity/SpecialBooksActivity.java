/*
 * Shows one topic's name, description and image, taken from a serialized AreaModel.Area passed
 * under the special key.
 */
package com.dalnevo.reader.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.model.AreaModel;

public class SpecialBooksActivity extends BaseActivity {

    public static final String PARAM_KEY_SPECIAL = "special";

    @BindView(R.id.special_books_image)
    ImageView mImage;
    @BindView(R.id.special_books_name)
    TextView mName;
    @BindView(R.id.special_books_content)
    TextView mContent;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_special_books, container, false);
    }

    @Override
    public void initView() {
        setTitle("专题");
    }

    @Override
    public void initData() {
        // When no Area is passed, the three views keep whatever the layout gives them.
        AreaModel.Area special = getSerializable(PARAM_KEY_SPECIAL, null);
        if (special != null) {
            mName.setText(special.name);
            mContent.setText(special.content);
            // Glide fetches special.img asynchronously and places it in mImage once it has loaded.
            Glide.with(activity).load(special.img).into(mImage);
        }
    }
}
