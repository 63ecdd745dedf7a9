/*
 * Shows paged novel search results for one keyword and one tab in a RecyclerView, and lets the
 * user add a result to their shelf. Loading is lazy: the first onVisible calls initData, which
 * builds the adapter once and calls loadData. loadData picks the search type from the tab and
 * sends a request, and each parsed page goes through handleData into the list shared with the
 * adapter. Scrolling near the end raises page and sets isLoadingMore, so the next page is appended
 * rather than replacing the list, and a SearchEvent resets paging and searches again. Adding to
 * the shelf sends a request, then writes a Shelf row on an IO thread and posts a ShelfUpdateEvent.
 */
package com.dalnevo.reader.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import co.lujun.androidtagview.TagContainerLayout;

import com.bumptech.glide.Glide;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.event.SearchEvent;
import com.dalnevo.reader.event.ShelfUpdateEvent;
import com.dalnevo.reader.helper.TextHelper;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.ResultModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResultFragment extends BaseFragment {

    /**
     * Page size sent with every search request.
     */
    private static final int PAGE_COUNT=10;

    /**
     * Set after the first initData from onVisible, so later visibility changes do not reload; it
     * also keeps SearchEvent from loading before the view has loaded once.
     */
    private boolean isLoaded=false;

    /**
     * Both come from fragment params in initView; keyword is replaced by SearchEvent, and tab
     * selects the search type in loadData.
     */
    private String keyword,tab;
    /**
     * Refreshed on every onResume, so a login made in LoginActivity is picked up on return; when
     * null, addShelf opens the login screen instead.
     */
    private UserModel.UserData member;

    /**
     * 1-based index of the last requested page; it is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int page=1;

    @BindView(R.id.fragment_result_recycler)
    RecyclerView mRecycler;
    @BindView(R.id.fragment_result_empty)
    TextView mEmpty;

    private LinearLayoutManager layoutManager;
    private ResultAdapter mAdapter;
    /**
     * The adapter holds this same list, so handleData changes it in place and then notifies;
     * replacing the reference would detach it from the adapter.
     */
    private List<ResultModel.Result> list;
    /**
     * Last parsed response, whose total_page bounds paging; it stays null until the first response
     * with data arrives.
     */
    private ResultModel resultModel;
    /**
     * True while a next-page request is in flight; it stops repeated scroll callbacks from sending
     * duplicate requests and tells handleData to append.
     */
    private boolean isLoadingMore=false;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_result,container,false);
    }

    @Override
    public void initView() {
        keyword=getStringParam("keyword",null);
        tab=getStringParam("tab",null);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy>0){
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int  pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Loads more once the view is within three items of the end; e.g. 5 visible
                    // items from position 12 out of 20 gives 17 >= 17, so the next page is
                    // requested.
                    if ((visibleItemCount+pastVisiblesItems)>=totalItemCount-3){
                        if (!isLoadingMore){
                            // Stops at the last page; e.g. with page 3 and total_page 3 no request
                            // is made.
                            if (page<resultModel.total_page){
                                page++;
                                isLoadingMore=true;
                                loadData(false);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (!isLoaded){
            initData();
            isLoaded=true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        member=App.getUserData();
    }

    @Override
    public void initData() {
        // The list and adapter are created only once, so calling initData again just reloads
        // without rebuilding the RecyclerView.
        if (list==null){
            list=new ArrayList<>();
        }
        if (mAdapter==null){
            mAdapter=new ResultAdapter(list);
            layoutManager=new LinearLayoutManager(context);
            mRecycler.setLayoutManager(layoutManager);
            mRecycler.setAdapter(mAdapter);
            mAdapter.setListener(new ItemClickListener() {
                @Override
                public void onAddClick(int position) {
                    ResultModel.Result book=mAdapter.getModel(position);
                    if (book!=null){
                        addShelf(book);
                    }
                }

                @Override
                public void onItemClick(int position) {
                    ResultModel.Result book=mAdapter.getModel(position);
                    // view type 0 is a section header and is not clickable
                    if (book!=null&&book.viewType!=0){
                        Bundle params= ParamsUtils.newBuilder().addParam("book",book).build();
                        route(BookDetailActivity.class,params);
                    }
                }
            });
        }
        // Uses the current page, which is 1 unless paging has already moved it.
        loadData(true);
    }

    private void loadData(boolean showLoading){
        // Clears any earlier empty or retry message; onFinish shows it again if the list is still
        // empty afterwards.
        hideEmpty();
        // The two tab labels map to the server search types "name" and "author"; any other tab
        // sends no request, so the empty view stays hidden.
        if ("网络小说".equals(tab)){ //网络小说
            loadNovels("name",showLoading);
        }else if ("小说作者".equals(tab)){ //小说作者
            loadNovels("author",showLoading);
        }
    }

    private void loadNovels(String type,boolean showLoading){
        // Without a service no request is sent.
        if (service!=null){
            Call<String> call=service.novelSearch(API.BASE_URL,"novel_search","novel", App.versionName,keyword,type,page,PAGE_COUNT);
            // showLoading decides whether the fragment is handed to the callback; load-more
            // requests pass null.
            call.enqueue(new StringCallBack<ResultModel>(call,showLoading?this:null,ResultModel.class){
                @Override
                public boolean onParsed(BaseResponse<ResultModel> parsed) {
                    // Codes from 1000 up to 1999 count as success; e.g. 1000 is handled and 2000
                    // returns false without touching the list.
                    if (parsed.code>=1000&&parsed.code<2000){
                        handleData(parsed.data);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // A failed load-more rolls page back, so the next scroll asks for the same
                    // page again; e.g. a failure on page 3 resets page to 2, while page 1 is never
                    // lowered.
                    if (!success&&page>1) page--;
                    // Cleared after both success and failure, so scrolling can request again.
                    isLoadingMore=false;
                    // The empty view appears only when nothing is shown: a successful search with
                    // no results gets a plain message, and a failure gets a tappable retry.
                    if (list.isEmpty()){
                        if (success){
                            showEmpty("未搜索到结果",false);
                        }else {
                            showEmpty("点击重试",true);
                        }
                    }
                }
            });
        }
    }


    private void handleData(ResultModel data) {
        // A fresh load, such as the first page or a new keyword, replaces the results; a load-more
        // appends to them.
        if (!isLoadingMore){
            list.clear();
        }
        if (data!=null){
            resultModel=data;
            // With data_count 0 or a null dataList the list is left as it is (already cleared on a
            // fresh load), but resultModel is still updated, so total_page follows the latest
            // response.
            if (data.data_count>0){
                if (data.dataList!=null){
                    list.addAll(data.dataList);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void addShelf(ResultModel.Result model){
        if (service!=null){
            // The request needs the member's auth value; without a member the session is cleared
            // and the login screen is opened.
            if (member!=null){
                Call<String> call=service.addShelf(API.BASE_URL,"customNovel","novel",member.auth,model.id,"add");
                call.enqueue(new StringCallBack<CommonModel>(call,this,CommonModel.class){
                    @Override
                    public boolean onParsed(BaseResponse<CommonModel> parsed) {
                        if (parsed.code>=1000&&parsed.code<2000){
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onFinish(boolean success, String msg) {
                        super.onFinish(success, msg);
                        // addDB runs whatever the outcome, so the book is stored locally even when
                        // the request fails or returns a code outside the success range.
                        addDB(model);
                    }
                });
            }else {
                App.logout();
                route(LoginActivity.class);
            }
        }
    }

    private void addDB(final ResultModel.Result model){
        // The insert runs on an IO thread, and completion is delivered on the main thread so the
        // model and adapter can be updated there.
        Observable.create(new Observable.OnSubscribe<Shelf>() {
            @Override
            public void call(Subscriber<? super Shelf> subscriber) {
                Shelf shelf = new Shelf();
                shelf.setId(model.id);
                shelf.setName(model.name);
                // Falls back to img when cover is empty.
                if (!TextUtils.isEmpty(model.cover)){
                    shelf.setCover(model.cover);
                }else {
                    shelf.setCover(model.img);
                }
                shelf.setAuthor(model.author);
                shelf.setState(model.state);
                // The result's record is stored as the shelf source id.
                shelf.setSourceID(model.record);
                App.getDB().shelfDao().insert(shelf);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Shelf>() {
            @Override
            public void onCompleted() {
                // On the next bind, isInShelf turns the add button into its disabled added state;
                // the event tells other subscribers that the shelf changed.
                model.isInShelf=true;
                mAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ShelfUpdateEvent());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Shelf shelf) {

            }
        });

    }

    private void showEmpty(String msg,boolean reload){
        mEmpty.setText(msg);
        mEmpty.setVisibility(View.VISIBLE);
        // Only the retry state is clickable; clearing the listener otherwise stops an old retry
        // from firing on a plain message.
        if (reload){
            mEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
        }else {
            mEmpty.setOnClickListener(null);
        }
    }

    private void hideEmpty(){
        mEmpty.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent event){
        keyword=event.keyWord;
        page=1;
        isLoadingMore=false;
        if (isLoaded){
            loadData(true);
        }
    }

    /**
     * Adds a shelf-button callback to the shared item listener; Item1ViewHolder checks the
     * listener's type before calling it.
     */
    private interface ItemClickListener extends OnItemClickListener {
        void onAddClick(int position);
    }

    /**
     * Holder for view type 0; setView binds only its title.
     */
    static class HeaderViewHodler extends BaseViewHolder{
        @BindView(R.id.result_header_title)
        TextView mTitle;
        @BindView(R.id.result_header_more)
        TextView mMore;

        HeaderViewHodler(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    /**
     * Holder for view type 1: the full row with state, tags and an add button.
     */
    static class Item1ViewHolder extends BaseViewHolder{
        @BindView(R.id.result_item1_cover)
        ImageView mCover;
        @BindView(R.id.result_item1_name)
        TextView mName;
        @BindView(R.id.result_item1_author)
        TextView mAuthor;
        @BindView(R.id.result_item1_state)
        TextView mState;
        @BindView(R.id.result_item1_tags)
        TagContainerLayout mTags;
        @BindView(R.id.result_item1_add)
        Button mAddBtn;

        public Item1ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            // Tag chips drawn with no border, a transparent border colour and a single line of
            // tags.
            mTags.setBorderRadius(0);
            mTags.setBorderWidth(0);
            mTags.setBorderColor(Color.parseColor("#00000000"));
            mTags.setTagVerticalPadding(6);
            mTags.setTheme(0);
            mTags.setMaxLines(1);
            mAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener instanceof ItemClickListener){
                        ItemClickListener lis= (ItemClickListener) listener;
                        // getAdapterPosition gives the position at the moment of the click, so it
                        // stays correct after the data changes.
                        lis.onAddClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Holder for view type 2: a compact row with cover, name and author.
     */
    static class Item2ViewHolder extends BaseViewHolder{
        @BindView(R.id.result_item2_cover)
        ImageView mCover;
        @BindView(R.id.result_item2_name)
        TextView mName;
        @BindView(R.id.result_item2_author)
        TextView mAuthor;
        @BindView(R.id.result_item2_type)
        TextView mType;
        public Item2ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    /**
     * An inner class so that setView can reach the host activity for Glide.
     */
    private class ResultAdapter extends BaseAdapter<ResultModel.Result,BaseViewHolder>{

        ResultAdapter(List<ResultModel.Result> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            BaseViewHolder holder=null;
            // View types 0, 1 and 2 map to the header, full row and compact row layouts; any other
            // value returns a null holder.
            switch (viewType){
                case 0:{
                    View view=inflater.inflate(R.layout.layout_result_header,parent,false);
                    holder=new HeaderViewHodler(view,listener);
                    break;
                }
                case 1:{
                    View view=inflater.inflate(R.layout.layout_result_item1,parent,false);
                    holder=new Item1ViewHolder(view,listener);
                    break;
                }
                case 2:{
                    View view=inflater.inflate(R.layout.layout_result_item2,parent,false);
                    holder=new Item2ViewHolder(view,listener);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void setView(BaseViewHolder holder, int position) {
            ResultModel.Result model=getModel(position);
            if (model!=null){
                switch (model.viewType){
                    case 0:{
                        HeaderViewHodler vh= (HeaderViewHodler) holder;
                        vh.mTitle.setText(model.header);
                        break;
                    }
                    case 1:{
                        Item1ViewHolder vh= (Item1ViewHolder) holder;
                        // Images load only while the activity is alive and not finishing.
                        if (activity!=null&&!activity.isFinishing()){
                            Glide.with(activity).load(model.cover).into(vh.mCover);
                        }
                        vh.mName.setText(model.name);
                        vh.mAuthor.setText(model.author);
                        StringBuilder builder=new StringBuilder();
                        // A state of 1 picks the first label and any other value picks the second;
                        // the separator and the formatted novel count follow.
                        if (model.state==1){
                            builder.append("连载中");
                        }else {
                            builder.append("已完结");
                        }
                        builder.append("  |  ");
                        builder.append(TextHelper.formatCount(model.novelCount));
                        vh.mState.setText(builder.toString());
                        List<String> tags=new ArrayList<>();
                        // A null tags list gives an empty tag list, which still clears the tags
                        // left over on a recycled holder.
                        if (model.tags!=null){
                            for (BookModel.BookTag tag:model.tags){
                                tags.add(tag.name);
                            }
                        }
                        vh.mTags.setTags(tags);
                        // The button is reset on every bind because holders are recycled between
                        // rows.
                        if (model.isInShelf){
                            vh.mAddBtn.setText("已添加");
                            vh.mAddBtn.setEnabled(false);
                        }else {
                            vh.mAddBtn.setText("+ 书架");
                            vh.mAddBtn.setEnabled(true);
                        }
                        break;
                    }
                    case 2:{
                        Item2ViewHolder vh= (Item2ViewHolder) holder;
                        if (activity!=null&&!activity.isFinishing()){
                            Glide.with(activity).load(model.cover).into(vh.mCover);
                        }
                        vh.mName.setText(model.name);
                        vh.mAuthor.setText(model.author);
                        break;
                    }
                }
            }
        }

        @Override
        public int getType(int position) {
            ResultModel.Result model=getModel(position);
            // A missing model falls back to type 0, the header.
            return model!=null?model.viewType:0;
        }
    }
}
