/*
 * Shows a list of keyword suggestions fetched from the server for the current keyword, and reports
 * the tapped one through OnKeyWordSelectListener. The first time the fragment becomes visible,
 * initData builds the adapter over the shared list and sends the first request. After that, each
 * setKeyword call sends a new request. loadData keeps one active Call and cancels the previous
 * one; each handled 1001 response replaces the whole list through handleData.
 */
package com.dalnevo.reader.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.view.listener.OnKeyWordSelectListener;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class KeyWordFragment extends BaseFragment {

    private static final int PAGE_COUNT = 20;    //每页数据量

    /**
     * Backing list shared with mAdapter; handleData changes it in place and then notifies the
     * adapter, so it must stay the same instance.
     */
    private List<String> list;
    private ResultBookAdapter mAdapter;
    @BindView(R.id.keyword_recycler)
    RecyclerView mRecycler;

    private String keyword;
    /**
     * Most recent request, kept so the next loadData can cancel it before starting another.
     */
    private Call<String> call;
    // 记录数据是否加载
    private boolean isLoaded = false;

    /**
     * May be null, in which case taps on suggestions are ignored.
     */
    private OnKeyWordSelectListener listener;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_keyword, container, false);
    }

    @Override
    public void initView() {

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Runs initData only on the first visible event; later visibility changes keep the current
        // results.
        if(!isLoaded){
            // 加载数据
            initData();
            isLoaded = true;
        }
    }

    @Override
    public void initData() {
        // The null checks let initData run again without replacing the list or adding a second
        // item decoration.
        if(list == null){
            list = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new ResultBookAdapter(list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            mRecycler.setLayoutManager(layoutManager);
            // 1dp gap between rows, converted to pixels for this context.
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context, 1)));
            mRecycler.setAdapter(mAdapter);

            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String model = mAdapter.getModel(position);
                    // Skips the callback when no listener is set or the row has no value.
                    if(listener != null && model!= null){
                        listener.onKeyWordSelected(model);
                    }

                }
            });
        }
        // Suggestion requests never show the loading indicator: with showLoading false, null is
        // passed to the callback instead of the fragment.
        loadData(false);
    }

    /**
     * Before the first load this only stores the keyword, which initData then uses; after that,
     * each call refreshes the suggestions at once.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if(isLoaded){
            loadData(false);
        }
    }

    private void loadData(boolean showLoading) {
        // service comes from BaseFragment; without it nothing is requested and the list stays as
        // it is.
        if (service != null) {
            // Cancels the previous request so that only the latest keyword's request stays active.
            if (call != null) {
                call.cancel();
            }
            // Asks for at most PAGE_COUNT (20) suggestions for the current keyword, which is still
            // null if setKeyword was never called.
            call = service.autoComplete(API.BASE_URL, "autocomplate", App.versionName,
                    keyword, "all", PAGE_COUNT);
            call.enqueue(new StringCallBack<String>(call, showLoading? this: null, String.class){
                @Override
                public boolean onParsed(BaseResponse<String> parsed) {
                    boolean handled = false;

                    // Codes 1000 to 1999 count as handled, but only 1001 carries a list to show.
                    // For example, 1002 returns true and leaves the current suggestions unchanged.
                    // Any other code returns false and is left to StringCallBack.
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        if (parsed.code == 1001) {
                            handleData(parsed.list);
                        }
                        handled = true;
                    }

                    return handled;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                }
            });
        }
    }


    /**
     * Replaces the contents rather than appending; a null list clears all suggestions.
     */
    private void handleData(List<String> data) {
        list.clear();
        if(data != null){
            list.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setListener(OnKeyWordSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the single title view of a suggestion row; BaseViewHolder receives the click listener.
     */
    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.keyword_title)
        TextView mTitle;

        public ItemViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }

    /**
     * Adapter over the fragment's list; BaseAdapter supplies the getModel and setListener used in
     * initData.
     */
    private class ResultBookAdapter extends BaseAdapter<String, ItemViewHolder>{

        ResultBookAdapter(List<String> list) {
            super(list);
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_keyword_item, parent, false);
            return new ItemViewHolder(view, listener);
        }

        @Override
        public void setView(ItemViewHolder holder, int position) {
            String model = getModel(position);
            if(model != null){
                holder.mTitle.setText(model);
            }
        }

    }
}
