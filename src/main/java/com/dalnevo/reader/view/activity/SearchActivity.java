/*
 * Runs a search screen with one input and two stacked fragments, a keyword list and a result list,
 * of which at most one is visible. Typing passes the text to the keyword fragment and shows it.
 * The search key, the search button and picking a keyword all go through search, which hands the
 * keyword to the result fragment and shows that instead. A keyword passed in at start is searched
 * immediately, and the keyword type parameter reaches the result fragment as its arguments.
 */
package com.dalnevo.reader.view.activity;

import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.fragment.KeyWordFragment;
import com.dalnevo.reader.view.fragment.SearchResultFragment;
import com.dalnevo.reader.view.listener.OnKeyWordSelectListener;

public class SearchActivity extends BaseActivity implements OnKeyWordSelectListener {

    public static final String PARAM_KEY_KEYWORD = "keyword";
    public static final String PARAM_KEY_KEYWORD_TYPE = "keyword_type";

    @BindView(R.id.search_input)
    EditText mInput;

    /**
     * These three fields are set in initView and used by every later call, so search and the
     * listeners depend on initView having run.
     */
    private FragmentManager fragmentManager;
    private KeyWordFragment keyWord;
    private SearchResultFragment result;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_search, container, false);
    }

    @Override
    public void initView() {
        setTitle("搜索");
        fragmentManager = getSupportFragmentManager();
        keyWord = new KeyWordFragment();
        keyWord.setAddIn(true);
        // Picks from the keyword fragment come back to this activity through onKeyWordSelected.
        keyWord.setListener(this);
        result = new SearchResultFragment();
        result.setAddIn(true);
        // Arguments are set before the fragment is added, which setArguments requires; the keyword
        // type defaults to 0 when none is passed.
        result.setArguments(ParamsUtils.newBuilder()
                .addParam(PARAM_KEY_KEYWORD_TYPE, getIntParam(PARAM_KEY_KEYWORD_TYPE, 0)).build());
        // Both fragments start hidden, so the content area stays empty until the user types or
        // searches.
        fragmentManager.beginTransaction()
                .add(R.id.search_content, keyWord)
                .add(R.id.search_content, result)
                .hide(keyWord)
                .hide(result)
                .commit();

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input leaves whichever fragment is currently showing as it is.
                if (s.length() > 0) {
                    // Any non-empty text shows the keyword list, including text set from code in
                    // initData and onKeyWordSelected; the search that follows those calls switches
                    // back to the results.
                    keyWord.setKeyword(s.toString());
                    fragmentManager.beginTransaction().hide(result).show(keyWord).commit();
                }
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // lets the system apply its default.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        String keyword = getStringParam(PARAM_KEY_KEYWORD, null);
        // A null or empty keyword skips the automatic search and leaves both fragments hidden.
        if (!TextUtils.isEmpty(keyword)) {
            mInput.setText(keyword);
            search(keyword);
        }
    }

    @OnClick(R.id.search_btn)
    public void onSearchClick(View v) {
        search(mInput.getText().toString());
    }

    @Override
    public void onKeyWordSelected(String keyword) {
        // setText comes first because its text watcher shows the keyword list; calling search
        // afterwards leaves the results on top.
        mInput.setText(keyword);
        search(keyword);
    }

    private void search(String keyword) {
        // Empty text shows a prompt and changes nothing else, while text made only of spaces is
        // not empty and is searched as it is.
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入关键字");
            return;
        }
        result.setKeyWord(keyword);
        fragmentManager.beginTransaction().hide(keyWord).show(result).commit();
    }
}
