/*
 * Shows one book's detail screen (cover, name, author, state, tags, latest chapter, related books
 * and a comment list) and offers reading, browsing the index, adding to the shelf, requesting
 * updates, whole-book download and sharing. The book arrives either as a serialized extra or, when
 * only an id is passed, from a getNovelById request whose result flows through handleData into
 * doNext. doNext, which onResume also calls, checks the local shelf and download tables for a
 * logged-in user, picks a source (the stored record or the server's max-count source) and then
 * loads the latest chapter for that source. Reading, index and download go through SourcesActivity
 * first when the book has no record, and onActivityResult stores the returned source id before
 * continuing. Download progress arrives by local broadcast and updates the shared downloadStatus
 * field, which decides whether a download tap does anything.
 */
package com.dalnevo.reader.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.lujun.androidtagview.TagContainerLayout;

import com.bumptech.glide.Glide;
import com.litesuits.common.assist.Network;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.db.entity.Download;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.event.ShelfUpdateEvent;
import com.dalnevo.reader.helper.TextHelper;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.CommentModel;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.NewChapter;
import com.dalnevo.reader.model.RelatedModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.service.DownloadService;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.utils.SystemUtils;
import com.dalnevo.reader.utils.TimeUtils;
import com.dalnevo.reader.widget.HorizontalSpaceDecoration;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 显示书籍的详细信息页面，以及该书的评论
 */
public class BookDetailActivity extends BaseActivity implements UMShareListener {
    /**
     * Read by initView through getSerializable, and reused as the key when this screen hands the
     * book to SourcesActivity, BookIndexActivity, ReadActivity or another BookDetailActivity.
     */
    public static final String PARAM_KEY_BOOK = "book";  // 键，值为BookModel.Book实体类
    /**
     * 键，对应传递过来的在一个推送中点击进入该界面
     * 说明：
     *  参数为int类型，值为1表示为推送
     */
    public static final String PARAM_KEY_PUSH = "push";
    /**
     * Consulted only in initData, and only when the book extra is absent; the id is then used to
     * fetch the full book from the server.
     */
    public static final String PARAM_KEY_BOOK_ID = "book_id";  // 键，值为String的书籍id
    /**
     * The three request codes are matched in onActivityResult, where each branch stores the
     * returned source id and then continues with reading, the index or the download respectively.
     */
    public static final int REQUEST_CODE_READ = 1000;  // 本界面请求源列表界面的标识码，阅读
    public static final int REQUEST_CODE_INDEX = 1001;  // 本界面请求源列表界面的标识码，查看目录
    public static final int REQUEST_CODE_DOWNLOAD = 1002;  // 本界面请求源列表界面的标识码，下载
    @BindView(R.id.book_detail_cover) ImageView mCover;  // 显示书籍封面的组件
    @BindView(R.id.book_detail_name) TextView mName;  // 显示书籍名称的组件
    @BindView(R.id.book_detail_author) TextView mAuthor;  // 显示书籍作者的组件
    @BindView(R.id.book_detail_state) TextView mState;  // 显示书籍连载状态和计数的组件
    @BindView(R.id.book_detail_add) Button mBtnAdd;  // 点击书籍加入书架的组件
    @BindView(R.id.book_detail_read) Button mBtnRead;  // 点击阅读的组件
    @BindView(R.id.book_detail_latest) TextView mLatest;  // 显示书籍最新章节的组件
    @BindView(R.id.book_detail_index) TextView mIndexCount;  // 显示查看目录（共多少章）的组件
    @BindView(R.id.book_detail_download) TextView mDownload;  // 点击下载全本的组件
    @BindView(R.id.book_detail_download_progress) ProgressBar mProgress;  // 有关下载的进度条
    @BindView(R.id.book_detail_rating) RatingBar mRating;  // 显示书籍评分的组件
    @BindView(R.id.book_detail_tags_container) TagContainerLayout mTagContainer;  // 显示书籍标签的组件
    @BindView(R.id.book_detail_brief_content) TextView mBriefContent;  // 显示书籍描述的组件
    @BindView(R.id.book_detail_comment_count) TextView mCommentCount;  // 显示书籍评论数量的组件
    @BindView(R.id.book_detail_comment_recycler) RecyclerView mCommentRecycler;  // 显示书籍评论列表的组件
    @BindView(R.id.book_detail_related) RelativeLayout mRelatedWrapper;  // 用于控制无有关（其它）列表的布局
    @BindView(R.id.book_detail_related_recycler) RecyclerView mRelatedRecycler;  // 显示有关（其它）书籍列表的组件
    @BindView(R.id.book_detail_tiezi_title) TextView mTieZiTitle;  // 显示帖子标题的组件
    @BindView(R.id.book_detail_tiezi_count) TextView mTieZiCount;  // 显示该帖子评论数量的组件
    private List<CommentModel> mComments;  // 集合，持有书籍评论的集合
    private CommentAdapter mCommentAdapter;  // 加载书籍评论的适配器
    private List<BookModel.Book> mRelated;  // 集合，持有用户点进详情页面的这本书籍的品类（其它书籍）
    private RelatedBookAdapter mRelatedAdapter;  // 加载用户点进详情页面的这本书籍的品类（其它书籍）的适配器
    /**
     * Stays null for a logged-out user; every action handler treats a null member as "not logged
     * in" and sends the user to LoginActivity.
     */
    private UserModel.UserData member;  // 注册用户的信息实体
    /**
     * May be null from creation until the getNovelById response arrives, so every method that
     * touches it checks for null or is reached only after it is set.
     */
    private BookModel.Book book;  // 书籍的实体类
    /**
     * Starts at -1 so that downloadAll ignores taps until checkDownloadStatus has looked at the
     * database; only the value 0 lets a new download start. It is written on the io thread in
     * checkDownloadStatus and on the main thread by the broadcast handlers.
     */
    private int downloadStatus = -1;  // 表示该书籍的下载状态，初始化为-1，为1表示下载中，为2表示下载缓存完毕，为0表示其它状态
    /**
     * Registered once in initView and unregistered and cleared in onDestroy.
     */
    private DownloadReceiver receiver;  // 有关下载的广播接收器
    private LocalBroadcastManager lbManager;  // 用于管理广播

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_book_detail, container, false);
    }

    @Override
    public void initView() {
        setTitle("详细信息");
        setTitleRightIcon(R.drawable.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                openShare();
            }
        });
        // member is also refreshed in doNext, so a user who logs in elsewhere and returns is
        // picked up on resume.
        if (App.isLogin){
            // 用户已经登录
            member = App.getUserData();  // 获取已经登陆的注册用户的信息
        }
        // Defaults to null when only a book id was passed; updateView then draws nothing for the
        // book, and the details appear after loadBookById completes.
        book = getSerializable(PARAM_KEY_BOOK, null);  // 获取传递过来的参数book
        updateView(book);  // 根据book书籍的实体类刷新界面显示
        // 初始化标签的属性
        mTagContainer.setBorderRadius(0f);  // 边框圆角大小，0为直角
        mTagContainer.setBorderWidth(0f);  // 边框线宽度，0为无边框
        mTagContainer.setBorderColor(Color.parseColor("#00000000"));  // 边框线颜色，#00000000为透明
        mTagContainer.setTagVerticalPadding(6);  // 标签的纵向内边距
        mTagContainer.setTheme(0);  // 标签的主题
        // The null check keeps the receiver from being registered twice if initView runs again on
        // the same instance.
        if (receiver == null) {
            receiver = new DownloadReceiver();  // 新建一个下载广播接收器
            // 创建一个Intent的过滤器，在该过滤器里面添加两个动作
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
            filter.addAction("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE");
            if (lbManager == null) {
                // LocalBroadcastManager delivers only broadcasts sent inside this app process,
                // which is where DownloadService reports progress and completion.
                lbManager = LocalBroadcastManager.getInstance(this); // 获取LocalBroadcastManager的实例
            }
            // The two actions above must match the strings DownloadReceiver compares against, or
            // broadcasts would arrive and be ignored.
            lbManager.registerReceiver(receiver, filter); // 注册广播
        }
    }

    /**
     * 打开分享面板，以供用户选择分享到哪个平台
     */
    private void openShare() {
        // With no book yet (still loading by id) tapping share does nothing.
        if (book != null){
            // For example a book named X yields the title "《X》- " followed by the app name
            // resource.
            String title = "《" + book.name + "》- " + getString(R.string.app_name);  // 显示的标题
            UMImage thumb = new UMImage(context, book.cover);  // 缩略图
            // The shared web page is built from the book id, so the link stays valid even when the
            // book was loaded by id.
            String target = "https://www.bookshelf.example/index/novelDetail?id=" + book.id;  // 目标网页
            UMWeb web = new UMWeb(target);  // 分享链接对象
            web.setThumb(thumb);  // 设置封面图片
            web.setTitle(title);  // 标题
            web.setDescription(book.desc);  // 描述信息
            // Text, thumbnail and web link are offered together on the three platforms in the
            // display list; the outcome comes back through this activity's UMShareListener
            // methods, which show and hide the loading dialog.
            ShareAction action = new ShareAction(activity);
            action.withText(title)
                    .withMedia(thumb)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                    .setCallback(this)
                    .open();
        }
    }

    @Override
    public <T> void updateView(T t) {
        super.updateView(t);
        // A null argument or a finishing activity skips the typed branches, but the button labels
        // below are still refreshed; updateView(null) is used for exactly that.
        if (t != null && !isFinishing()){  // 当更新视图的时候需要具体参数时才进入这控制组件
            // The branch is picked by the runtime type of the argument: a Book redraws the header,
            // a NewChapter the latest chapter and index count, a Download the download label.
            if (t instanceof BookModel.Book){  // 说明需要更新该书籍的简单信息
                BookModel.Book b = (BookModel.Book) t;
                // 加载书籍封面
                if (activity != null) {
                    // Glide is given the activity only while it is non-null, and the image falls
                    // back to img when cover is null.
                    Glide.with(activity)
                            .load(b.cover != null ? b.cover : b.img)
                            .into(mCover);
                }
                mName.setText(b.name);  // 设置书籍的名称
                mAuthor.setText(b.author);  // 设置书籍的作者
                StringBuilder state = new StringBuilder();
                // Only a state of 1 is shown as serializing; any other value, including 0, is
                // shown as completed.
                if (b.state == 1)
                    state.append("连载中");
                else state.append("已完结");
                state.append("  |  ");
                // The count is appended after a separator, giving text such as "连载中  |  " plus
                // whatever TextHelper.formatCount returns.
                state.append(TextHelper.formatCount(b.novelCount));
                mState.setText(state.toString()); // 设置书籍的连载状态和计数
                List<String> tags = new ArrayList<>();
                List<BookModel.BookTag> temp = b.tags;
                // With a null or empty tag list setTags is not called, so the container keeps
                // whatever it already showed.
                if (temp != null && !temp.isEmpty()){
                    for (BookModel.BookTag m : temp){
                        tags.add(m.name);
                    }
                    mTagContainer.setTags(tags);  // 设置书籍的标签
                }
            } else if (t instanceof NewChapter){
                NewChapter n = (NewChapter) t;
                // A response without newchapter leaves both the latest line and the index count
                // unchanged.
                if (n.newchapter != null){
                    String last = "最新：" + n.newchapter.name;
                    mLatest.setText(last);  // 设置书籍的锁定源下的最新章节
                    String count = "查看目录 共（" + n.count + "）章";
                    mIndexCount.setText(count);  // 设置书籍的锁定源下的章节总量
                }
            } else if (t instanceof Download) {
                if (downloadStatus == 1) {
                    // 设置下载的显示文本
                    mDownload.setText("下载中");
                } else if (downloadStatus == 2) {
                    mDownload.setText("已缓存");
                } else {
                    mDownload.setText("全本下载");
                }
            }
        }
        // 当实体不为空时，判断【加入书架】、【阅读】等的显示文本
        if (book != null) {
            // 判断书籍是否已加入书架，显示不一样的文本
            if (book.isInShelf) {
                mBtnAdd.setText("求更新");
            } else {
                mBtnAdd.setText("加入书架");
            }
            // 阅读
            if (!book.isInShelf && book.record == null) {
                mBtnRead.setText("转码阅读");
            } else {
                mBtnRead.setText("阅读");
            }
        }
    }

    @Override
    public void initData() {
        // 评论列表
        if (mComments == null) {
            mComments = new ArrayList<>();
        }
        if (mCommentAdapter == null) {
            mCommentAdapter = new CommentAdapter(mComments);  // 新建一个书籍评论的适配器
            mCommentRecycler.setLayoutManager(new LinearLayoutManager(context));  // 设置评论列表的模式，垂直
            mCommentRecycler.setNestedScrollingEnabled(false);  // 禁用该RecyclerView的嵌套滑动
            mCommentRecycler.addItemDecoration(new
                    VerticalSpaceDecoration(DensityUtils.dp2px(context, 1)));  // 设置评论列表的项目分割线
            mCommentRecycler.setAdapter(mCommentAdapter); // 设置评论列表的适配器
            mCommentAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {  // 当某个评论被点击的时候进入评论详情界面
                    // The clicked position is not used; every comment row opens
                    // ReviewDetailActivity with no parameters.
                    route(ReviewDetailActivity.class);
                }
            });
        }
        // 相关小说列表
        if (mRelated == null) {
            mRelated = new ArrayList<>();
        }
        if (mRelatedAdapter == null) {
            mRelatedAdapter = new RelatedBookAdapter(mRelated);  // 新建一个相关小说的适配器
            mRelatedRecycler.setLayoutManager(new
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)); // 设置相关小说的显示模式，水平
            mRelatedRecycler.addItemDecoration(new
                    HorizontalSpaceDecoration(DensityUtils.dp2px(context, 10)));  // 设置相关小说的项目分割线
            mRelatedRecycler.setAdapter(mRelatedAdapter); // 设置相关小说的适配器
            mRelatedAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // 点击相关书籍跳转相应书籍的详细页面
                    BookModel.Book book = mRelatedAdapter.getModel(position);
                    if (book != null){
                        ParamsUtils.Builder builder = ParamsUtils.newBuilder();
                        builder.addParam(PARAM_KEY_BOOK, book);
                        route(BookDetailActivity.class, builder.build());
                    }
                }
            });
        }
        // 书籍详情为空，则使用传递过来的唯一表示id
        if (book == null) {
            String bookId = getStringParam(PARAM_KEY_BOOK_ID, null);
            if (bookId != null) {
                loadBookById(bookId);
            }
        } else {
            // loadRelated is reached only from this branch, that is, when the book came in as an
            // extra.
            loadRelated();  // 加载相关的书籍信息
        }
    }

    private void loadRelated(){
        // Needs a connection as well as the service and book; it asks for up to 10 related books
        // for book.id.
        if (service != null && book != null && Network.isConnected(context)) {
            Call<String> call = service.novelRelated(API.BASE_URL, "related", "novel", book.id, 10);
            StringCallBack<RelatedModel> callBack = new StringCallBack<RelatedModel>(call, RelatedModel.class) {
                @Override
                public boolean onParsed(BaseResponse<RelatedModel> parsed) {
                    boolean handle = false;
                    // Every response handler here treats codes from 1000 up to 1999 as success;
                    // returning false leaves the response to StringCallBack's default handling.
                    if (parsed.code >= 1000 && parsed.code < 2000){
                        handle = true;
                        // generateData2 also hides the related section when the server returns an
                        // empty list.
                        generateData2(parsed.data);
                    }
                    return handle;
                }
            };
            call.enqueue(callBack);
        }
    }

    /**
     * 加载书本的详情信息
     */
    private void loadBookById(String bookId) {
        // An empty id skips the request without showing the loading dialog.
        if (service != null && !TextUtils.isEmpty(bookId)) {
            // On success the dialog stays up through doNext and is hidden by loadLatestChapter's
            // onFinish; only a failure hides it here.
            showLoading();
            Call<String> call = service.getNovelById(API.BASE_URL, "getNovelById",
                    "novel", bookId);  // 获取响应体
            StringCallBack<BookModel.Book> callBack = new StringCallBack<BookModel.Book>(call,
                    BookModel.Book.class) {
                @Override
                public boolean onParsed(BaseResponse<BookModel.Book> parsed) {
                    // A non-success code shows the server's msg as a toast and returns false.
                    boolean handle = false;  // 该响应是否被处理
                    if (parsed.code >= 1000 && parsed.code < 2000){
                        // 成功
                        handle = true;
                        handleData(parsed.data);  // 处理响应体中的具体书籍信息
                    } else {
                        // 失败
                        showToast(parsed.msg);  // 显示失败信息
                    }
                    return handle;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    if (!success) {
                        hideLoading();   // 隐藏加载弹窗
                    }
                }
            };
            call.enqueue(callBack);  // 加入请求队列，并回调
        }
    }

    /**
     * 处理获取的书籍信息
     */
    private void handleData(BookModel.Book book){
        // The field is replaced so that doNext, the click handlers and onActivityResult all work
        // on the loaded book.
        this.book = book;
        updateView(this.book);  // 刷新视图显示
        doNext();
    }

    /**
     * 负责具体操作
     */
    private void doNext() {
        // A logged-in user goes through the local shelf and download check first; a logged-out
        // user goes straight to asking the server for the max-count source.
        if (App.isLogin){
            member = App.getUserData();  // 获取已经登陆的注册用户的信息
            // book is still null on the first onResume when the screen was opened by id, so
            // nothing runs until handleData calls doNext again.
            if (book != null) {
                checkDownloadStatus();
            }
        } else {
            // 用户未登录
            if (book != null){
                loadMaxSource(book.id);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, such as after SourcesActivity, ReadActivity or
        // login, so shelf membership, download state and the latest chapter are checked again.
        doNext();
    }

    /**
     * 检查本地下载状态
     */
    private void checkDownloadStatus() {
        // The database work runs on the io thread and the callbacks on the main thread; the dialog
        // is hidden later by loadLatestChapter or by onError here.
        showLoading();
        Observable.create(new Observable.OnSubscribe<Download>() {
            @Override
            public void call(Subscriber<? super Download> subscriber) {
                // Finding a shelf row is what sets isInShelf, which drives the button labels and
                // the read action.
                Shelf shelf = App.getDB()
                        .shelfDao()
                        .findByID(book.id);  // 根据书籍id在书架数据库中查找，来确定该书是否已经加入书架
                if (shelf != null) {  // 已加入书架
                    book.isInShelf = true;  //标识已加入书架
                    // A record already on the book is kept; only an empty one is filled from the
                    // shelf's saved source.
                    if (TextUtils.isEmpty(book.record)) {
                        // 阅读源为空时使用书架中保存的源
                        book.record = shelf.getSourceID();
                    }
                    // 判断下载服务是否已启动
                    boolean isServiceRunning = SystemUtils.
                            isServiceRunning(context, DownloadService.class);
                    Download download = App.getDB().downloadDao()
                            .findByType(book.id, book.record, 1); // 查找数据库中是否有已存在的该书籍的下载
                    // A row left with status 1 while DownloadService is not running is set back to
                    // 0 and saved, so a download cut off earlier does not block downloadAll
                    // forever.
                    if (!isServiceRunning && download != null
                            && download.getStatus() == 1){
                        // 下载服务已经终止，服务对应的子线程也结束
                        // 将下载状态改为暂停
                        download.setStatus(0);
                        // 更新状态
                        App.getDB().downloadDao().update(download);
                    }
                    if (download != null) {  // 若下载中存在该书籍
                        // Example: a row with status 2 sets downloadStatus to 2, and the following
                        // onNext makes updateView show "已缓存".
                        downloadStatus = download.getStatus();
                        subscriber.onNext(download);
                    } else {  // 若下载中不存在该书籍
                        // No download row, or no shelf row below, gives 0, which is the only state
                        // in which downloadAll starts a download.
                        downloadStatus = 0;
                    }
                } else {  // 未加入书架
                    book.isInShelf = false;  //标识未加入书架
                    downloadStatus = 0;
                }
                // Completion is signalled on every path, while onNext fires only when a download
                // row exists.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Download>() {
                    @Override
                    public void onCompleted() {
                        // With no source known the server's max-count source is fetched first;
                        // otherwise the latest chapter is loaded for the stored record.
                        if (TextUtils.isEmpty(book.record)) {
                            // 加载最大源
                            loadMaxSource(book.id);
                        } else {
                            loadLatestChapter(book.id, book.record);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onNext(Download download) {
                        // 更新下载的状态
                        updateView(download);
                    }
                });
    }

    /**
     * 加载最大源
     * @param bookid 具体的书籍id
     */
    private void loadMaxSource(final String bookid){
        // The loading dialog is shown again here, and loadLatestChapter's onFinish hides it.
        if (service != null){
            showLoading();
            Call<String> call = service.maxSource(API.BASE_URL,
                    "maxCountSource", "novel", bookid);
            StringCallBack<String> callBack = new StringCallBack<String>(call, String.class) {
                @Override
                public boolean onParsed(BaseResponse<String> parsed) {
                    boolean handle = false;
                    if (parsed.code >= 1000 && parsed.code < 2000){
                        // 成功
                        handle = true;
                        // The source id returned in data is used for this request only;
                        // book.record is not changed, so read and download still go through source
                        // selection.
                        loadLatestChapter(bookid, parsed.data);
                    }
                    return handle;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // On failure the chain stops here, so the dialog must be hidden now.
                    if (!success) {
                        hideLoading(); // 隐藏加载弹窗
                    }
                }
            };
            call.enqueue(callBack);
        }
    }

    /**
     * 加载一本书在指定源下的最新章节
     * @param bookID 锁定的书籍id
     * @param sourceID 锁定的源id
     */
    private void loadLatestChapter(String bookID, String sourceID){
        if (service != null){
            Call<String> call = service.latestChapter(API.BASE_URL, "newChapter",
                    "novel", "1.0", null, bookID, sourceID);
            StringCallBack<NewChapter> callBack = new StringCallBack<NewChapter>(call, NewChapter.class) {
                @Override
                public boolean onParsed(BaseResponse<NewChapter> parsed) {
                    boolean handle = false;
                    if (parsed.code >= 1000 && parsed.code < 2000){
                        // 成功
                        handle = true;
                        // Only code 1000 updates the view; other codes in the success range are
                        // accepted without changing the latest chapter text.
                        if (parsed.code == 1000){
                            updateView(parsed.data);  // 更新视图
                        }
                    }
                    return handle;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // Hidden whether or not the request succeeded, since this is the last step of
                    // both loading chains.
                    hideLoading();  // 隐藏加载弹窗
                }
            };
            call.enqueue(callBack);
        }
    }

    private void generateData() {
        for (int i = 0 ; i < 3; ++i) {
            CommentModel comment = new CommentModel();
            mComments.add(comment);  // 将该评论加入到列表中
        }
    }

    private void generateData2(RelatedModel model){
        // A null model leaves the related section exactly as it was.
        if(model != null){
            if (model.data != null && !model.data.isEmpty()){
                // 说明还有更多其它书籍
                mRelatedWrapper.setVisibility(View.VISIBLE);  // 当有相关（其它）书籍时，显示相关（其它）书籍的布局
                // Clearing first replaces the list instead of appending, so a repeated load does
                // not duplicate books.
                mRelated.clear();
                mRelated.addAll(model.data);  // 将相关的书籍集合添加到要显示的集合中
                mRelatedAdapter.notifyDataSetChanged(); // 提示适配器中数据发生改变，需要更新
            } else {
                // 当没有相关（其它）书籍时，不显示相关（其它）书籍的布局
                mRelatedWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 跳转到源选择列表
     * @param action 启动选源的动作
     * @param requestCode 请求码，用于在本activity的onActivityResult回调中区别其它activity结果
     */
    private void toChooseSource(final int action, int requestCode){
        // SourcesActivity gets the book and the action; the source id it returns under "sourceid"
        // is read in onActivityResult for the given request code.
        Bundle params = ParamsUtils.newBuilder()
                .addParam(PARAM_KEY_BOOK, book)
                .addParam("action", action)
                .build();
        route(SourcesActivity.class, params, requestCode);
    }

    @OnClick(R.id.book_detail_read)
    public void openRead(View v){
        // A null member logs the user out and opens the login screen instead of reading.
        if (member != null) {
            if (book != null) {
                // 打开阅读界面
                int requestCode = REQUEST_CODE_READ; // 阅读
                // Example: no record and not in the shelf uses ACTION_TRY_READ, no record but in
                // the shelf uses ACTION_READ, and a stored record skips source selection and reads
                // at once.
                if (TextUtils.isEmpty(book.record)) {
                    int action = SourcesActivity.ACTION_TRY_READ;  // 转码阅读
                    if (book.isInShelf) {
                        action = SourcesActivity.ACTION_READ;  // 阅读记录
                    }
                    // 还未选择过阅读源
                    toChooseSource(action, requestCode);
                } else { // 已选择过阅读源
                    // 开始阅读
                    toRead();
                }
            }
        } else {
            // 跳转到登录界面
            App.logout();
            route(LoginActivity.class);
        }

    }

    @OnClick(R.id.book_detail_add)
    public void addShelf(View v) {
        // If either the member or the book is null, the user is logged out and sent to login.
        if (member != null && book != null) {
            // The same button means "request update" for a shelf book and "add to shelf"
            // otherwise, matching the label set in updateView.
            if (book.isInShelf){
                seekUpdate();  // 求更新该书的最新章节
            } else {
                // 加入书架
                addShelf();
            }
        } else {
            // 跳转到登录界面
            App.logout();
            route(LoginActivity.class);
        }
    }

    /**
     * 请求查找该书的最新章节
     */
    private void seekUpdate(){
        // The request carries the user's auth and uid together with the book id.
        if (service != null && book != null && member != null){
            Call<String> call = service.seekUpdate(API.BASE_URL, "seekNewChapter", "novel",
                    member.auth, member.u_uid, book.id);
            StringCallBack<CommonModel> callBack = new StringCallBack<CommonModel>(call,
                    BookDetailActivity.this, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> parsed) {
                    boolean handle = false;
                    if (parsed.code >= 1000 && parsed.code < 2000){
                        // 成功
                        handle = true;
                        showToast(parsed.msg);
                        // The button is disabled only on success and stays disabled for the life
                        // of this activity instance.
                        mBtnAdd.setEnabled(false); //求更新按钮不可用
                    }
                    return handle;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                }
            };
            call.enqueue(callBack);
        }
    }

    /**
     * 将书籍加入书架
     */
    private void addShelf() {
        // The isInShelf check stops a second add; member.auth relies on the caller having checked
        // member for null.
        if (service != null && book != null && !book.isInShelf){  // 需要该书籍没有加入书架
            Call<String> call = service.addShelf(API.BASE_URL, "customNovel",
                    "novel", member.auth, book.id, "add");
            StringCallBack<CommonModel> callBack = new StringCallBack<CommonModel>(call,
                    BookDetailActivity.this, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> parsed) {
                    boolean handle = false;
                    if (parsed.code >= 1000 && parsed.code < 2000){
                        // 成功
                        handle = true;
                        showToast(parsed.msg);
                        // The local shelf row is written only after the server confirms the add.
                        addDB();
                    }
                    return handle;
                }
            };
            call.enqueue(callBack);
        }
    }

    /**
     * 将已加入到服务器书架的书籍保存到本地
     */
    private void addDB() {
        Observable.create(new Observable.OnSubscribe<Shelf>() {

            @Override
            public void call(Subscriber<? super Shelf> subscriber) {
                // The row copies the book's id, name, cover, author, state and current record,
                // stamped with the current time.
                Shelf shelf = new Shelf();
                shelf.setId(book.id); // 书籍id
                shelf.setName(book.name); // 书名
                shelf.setCover(book.cover);  // 封面
                shelf.setAuthor(book.author); // 作者
                shelf.setState(book.state); // 状态
                shelf.setSourceID(book.record); // 阅读源id
                shelf.setTime(TimeUtils.getCurrentTime());  // 获得当前时间
                // 插入到书架数据库中
                App.getDB().shelfDao().insert(shelf);
                // The flag is set on the io thread before completion, so the main-thread
                // updateView(null) that follows sees it and switches the label to "求更新".
                book.isInShelf = true; // 加入书架
                subscriber.onCompleted(); // 完成插入
            }
        }).subscribeOn(Schedulers.io())  // 指定call方法执行的线程
                .observeOn(AndroidSchedulers.mainThread())  // 指定订阅者回调的线程
                .subscribe(new Subscriber<Shelf>() {
                    @Override
                    public void onCompleted() {
                        // 刷新视图
                        updateView(null);
                        // 通知书架页面刷新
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

    @OnClick(R.id.book_detail_author)
    public void toSearch(View v) {
        // Nothing happens until a book is present.
        if (book == null) {
            return;
        }
        // The author's name becomes the search keyword, passed with a keyword_type of 1.
        Bundle params = ParamsUtils.newBuilder()
                .addParam("keyword", book.author)
                .addParam("keyword_type", 1)
                .build();
        route(SearchActivity.class, params);
    }

    @OnClick(R.id.book_detail_download)
    public void downloadAll(View v) {
        // The order of checks means a logged-out user is sent to login before connectivity is
        // tested.
        if (member != null) {
            if (Network.isConnected(context)) {
                // 判断下载状态
                if (book != null && downloadStatus == 0) {
                    // With no record a source must be chosen first; onActivityResult then stores
                    // it and calls checkDownloading.
                    if (TextUtils.isEmpty(book.record)) {
                        // 选择阅读源后全本下载
                        int action = SourcesActivity.ACTION_DOWNLOAD;
                        toChooseSource(action, REQUEST_CODE_DOWNLOAD);
                    } else {
                        // 直接下载
                        checkDownloading();
                    }
                }
            } else {
                showToast("当前无网络连接");
            }
        } else {
            // 跳转到登录界面
            App.logout();
            route(LoginActivity.class);
        }
    }

    /**
     * 更新该书的下载进度
     * @param bookId 获取刷新下载进度传递过来的书籍id
     * @param progress 获取刷新下载进度传递过来的书籍id对应的下载进度
     */
    private void updateProgress(String bookId, double progress) {
        // Broadcasts for other books are ignored; the comparison assumes book.id is non-null.
        if (book != null && book.id.equals(bookId)) { // 判断是否是当前展示页面的书籍
            if (mProgress.getVisibility() == View.GONE) {
                mProgress.setVisibility(View.VISIBLE);  // 显示下载进度条
            }
            // The fraction is scaled and truncated, e.g. 0.456 gives 45.6 and then 45, shown as
            // "下载中 45%".
            int p = (int) (progress * 100);
            mDownload.setText("下载中 " + p + "%");  // 设置下载的显示文本
            mProgress.setProgress(p);  // 设置下载进度条的当前进度
            // Setting 1 makes further download taps do nothing while progress keeps arriving.
            downloadStatus = 1;  // 正在下载
        }
    }

    /**
     * 该书缓存完毕
     * @param bookId 获取刷新下载完成传递过来的书籍id
     */
    private void downloadComplete(String bookId) {
        // Only the displayed book is handled; its progress bar is hidden and downloadStatus set to
        // 2.
        if (book != null && book.id.equals(bookId)) { // 判断是否是当前展示页面的书籍
            showToast("\"" + book.name + "\"下载完成");
            mDownload.setText("已缓存");
            mProgress.setVisibility(View.GONE);  // 隐藏下载进度条
            downloadStatus = 2;  // 缓存完毕
        }
    }

    @OnClick(R.id.book_detail_index)
    public void openIndex(View v) {
        if (member != null) {
            if (book != null) {
                // 打开目录
                int requestCode = REQUEST_CODE_INDEX;
                // With no record a source is chosen first; otherwise the index opens at once.
                if (TextUtils.isEmpty(book.record)) {
                    // 选择阅读源后查看目录
                    int action = SourcesActivity.ACTION_BROWSE_INDEX;
                    toChooseSource(action, requestCode);
                } else {
                    // 直接进入目录列表
                    toBookIndex();
                }
            }
        } else {
            // 跳转到登录界面
            App.logout();
            route(LoginActivity.class);
        }
    }

    private void toBookIndex(){
        // Assumes book is non-null; both callers check it first.
        Bundle params = ParamsUtils.newBuilder()
                .addParam("type", BookIndexActivity.TYPE_INDEX) // 类型
                .addParam("title", book.name)  // 标题
                .addParam(PARAM_KEY_BOOK, book)  // 书籍，包含了阅读源和书籍id等信息
                .build();
        route(BookIndexActivity.class, params);  // 跳转到目录界面
    }

    @OnClick(R.id.book_detail_comment_more)
    public void moreComments(View v) {// 跳转到评论界面
        // Only the type is passed to CommentActivity; no book id goes with it.
        Bundle params = new Bundle();
        params.putInt("type", CommentActivity.TYPE_REVIEW);
        route(CommentActivity.class, params);
    }

    @OnClick(R.id.book_detail_tiezi)
    public void toComment(View v){
        v.setEnabled(false);
    }

    @OnClick(R.id.book_detail_tiezi_title)
    public void openTiezi(View v){
        v.setClickable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理不同请求码返回的结果
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_READ) {
                // The returned extras must carry "sourceid"; it becomes the book's record for this
                // session.
                Bundle params = data.getExtras();
                if (book != null) {
                    book.record = params.getString("sourceid");
                    // Refreshing after setting the record turns "转码阅读" into "阅读" for a book not
                    // yet in the shelf.
                    updateView(null);
                    toRead();
                }
            } else if (requestCode == REQUEST_CODE_INDEX) {
                Bundle params = data.getExtras();  // 获取返回数据
                if (book != null) {  // 填充该阅读源的id
                    book.record = params.getString("sourceid");
                    updateView(null);
                    toBookIndex();
                }
            } else if (requestCode == REQUEST_CODE_DOWNLOAD) {
                if (book != null) {
                    Bundle params = data.getExtras();
                    book.record = params.getString("sourceid");
                    updateView(null);
                    // Goes through checkDownloading rather than straight to startDownload, so a
                    // download already running for this source is not started twice.
                    checkDownloading();
                }
            }
        }
    }

    /**
     * 开始阅读
     */
    private void toRead() {
        // The book object itself is changed before it is handed to ReadActivity.
        book.count = 1; // 设置为1，点击阅读时默认进入第一章
        ParamsUtils.Builder builder = ParamsUtils.newBuilder();
        builder.addParam(PARAM_KEY_BOOK, book);
        route(ReadActivity.class, builder.build());
    }

    /**
     * 检查该书籍是否正在下载，是否可以下载
     */
    private void checkDownloading() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            // 产生事件，并发送
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Looks for an existing row for this book and source with status 1, the value that
                // downloadStatus uses for downloading.
                Download download = App.getDB().downloadDao()
                        .findByStatus(book.id, book.record,
                                1);
                if (download == null) {
                    // No such row emits true, which starts the download on the main thread.
                    subscriber.onNext(true);
                } else {
                    // An existing row ends the stream with an error whose message is shown as a
                    // toast.
                    subscriber.onError(new Throwable("正在缓存，请勿重复操作"));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Boolean b) {
                        if (b) {
                            startDownload();
                        }
                    }
                });
    }

    private void startDownload() {
        // 启动下载服务
        Intent intent = new Intent(this, DownloadService.class);
        // The action string tells DownloadService to fetch the whole book, and the book travels
        // under the "download_book" key.
        intent.setAction("com.dalnevo.reader.ACTION_DOWNLOAD_ALL");// 全本下载
        Bundle params = ParamsUtils.newBuilder()
                .addParam("download_book", book)
                .build();
        intent.putExtras(params);
        startService(intent);
        showToast("已加入下载队列");
    }

    @Override
    public void finish() {
        // 处理点击推送进入详情界面的返回直接返回到主页面
        int push = getIntParam(PARAM_KEY_PUSH, 0);
        if (push == 1){ // 为推送，则需要跳转到主页面去
            route(MainActivity.class);  // 跳到主页面
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  // 屏幕淡入淡出
        }
        // super.finish runs in both cases, so the detail screen always closes.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching a destroyed activity; clearing the field
        // matches the null check used when registering.
        if (receiver != null && lbManager != null) {
            lbManager.unregisterReceiver(receiver); // 取消广播的注册
            receiver = null;
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // The loading dialog shown here is hidden by whichever of onResult, onError or onCancel
        // the share library calls next.
        showLoading();
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        hideLoading();
        showToast("分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        hideLoading();
        showToast("分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        hideLoading();
        showToast("分享取消");
    }

    /**
     * 书籍下载进度与完成的广播接收类
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The book id travels under "download_book_id"; the handlers compare it with the
            // displayed book.
            String action = intent.getAction();
            String bookId = intent.getStringExtra("download_book_id");
            if ("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS".equals(action)) {
                // A missing progress extra counts as 0, which shows "下载中 0%".
                double progress = intent.getDoubleExtra("download_progress", 0);
                updateProgress(bookId, progress);
            } else if ("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE".equals(action)) {
                downloadComplete(bookId);
            }
        }
    }

    /**
     * 显示有关其它书籍的适配器
     */
    private class RelatedBookAdapter extends BaseAdapter<BookModel.Book, Item2ViewHolder>{
        /**
         * The list passed in is mRelated itself, so generateData2's in-place changes plus
         * notifyDataSetChanged redraw the rows.
         */
        RelatedBookAdapter(List<BookModel.Book> models) {
            super(models);
        }

        @Override
        public Item2ViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            // 拉取布局并生成子项视图
            View v = inflater.inflate(R.layout.layout_related_item, parent, false);
            return new Item2ViewHolder(v, listener);
        }

        @Override
        public void setView(Item2ViewHolder holder, int position) {
            // 给加载有关小说的适配器中具体的数据赋值
            BookModel.Book book = getModel(position);
            if (book != null){
                // Loading the cover is skipped once the activity is finishing; name and author are
                // still set.
                if (activity != null && !activity.isFinishing()) {
                    Glide.with(context)
                            .load(book.cover)
                            .into(holder.mCover);
                }
                holder.mName.setText(book.name);
                holder.mAuthor.setText(book.author);
            }
        }
    }

    /**
     * Holds the views of one comment row; the item click listener is passed on to BaseViewHolder.
     */
    static class Item1ViewHolder extends BaseViewHolder{
        @BindView(R.id.book_comment_item_avatar) CircleImageView mAvatar;  // 评论者的头像
        @BindView(R.id.book_comment_item_name) TextView mName;  // 评论者的名称
        @BindView(R.id.book_comment_item_time) TextView mTime;  // 评论时间
        @BindView(R.id.book_comment_item_title) TextView mTitle;  // 评论标题
        @BindView(R.id.book_comment_item_content) TextView mContent;  // 评论内容
        @BindView(R.id.book_comment_item_rating) RatingBar mRating;  // 评论者的评分
        @BindView(R.id.book_comment_item_reply) TextView mReply;  // 该评论的回复数
        Item1ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }

    /**
     * Holds the cover, name and author views of one related-book row, filled by
     * RelatedBookAdapter.setView.
     */
    static class Item2ViewHolder extends BaseViewHolder{
        @BindView(R.id.related_item_cover) ImageView mCover;
        @BindView(R.id.related_item_name) TextView mName;
        @BindView(R.id.related_item_author) TextView mAuthor;
        Item2ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }

    /**
     * Inflates layout_book_comment_item for each entry in mComments, the same list instance
     * created in initData.
     */
    private class CommentAdapter extends BaseAdapter<CommentModel, Item1ViewHolder>{

        CommentAdapter(List<CommentModel> models) {
            super(models);
        }

        @Override
        public Item1ViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_book_comment_item, parent, false);
            return new Item1ViewHolder(view, listener);
        }

        @Override
        public void setView(Item1ViewHolder holder, int position) {
        }
    }

}
