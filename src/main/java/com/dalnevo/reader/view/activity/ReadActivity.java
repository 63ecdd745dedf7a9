/*
 * Opens a book for reading. On start it loads two things at once: the chapter list (memory cache,
 * then local database, then network) and the reader's bookmark record (server when the book is
 * shelved and a user is logged in, otherwise the local database). Only after both have reported
 * through afterLoaded does it build the page widget, choose the start position and open or
 * download the current chapter. From then on the widget's ReadListener drives prefetching,
 * bookmark-icon refresh, text-to-speech continuation and load retries. Position and bookmarks are
 * written to settings, the database and the server on marking and in onStop, and leaving passes
 * through shelf-add or exit dialogs.
 */
package com.dalnevo.reader.view.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSONArray;
import com.litesuits.common.assist.Network;
import com.litesuits.common.utils.HandlerUtil;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.db.entity.BookLog;
import com.dalnevo.reader.db.entity.Chapter;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.event.ShelfUpdateEvent;
import com.dalnevo.reader.event.SourceChangeEvent;
import com.dalnevo.reader.helper.BookMarkHelper;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.ChapterCall;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.manager.SettingManager;
import com.dalnevo.reader.manager.ThemeManager;
import com.dalnevo.reader.model.BookMarkModel;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.FindResult;
import com.dalnevo.reader.model.PageBgModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.presenter.impl.TTSPresenter;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.utils.PrefsUtils;
import com.dalnevo.reader.utils.ScreenUtils;
import com.dalnevo.reader.utils.TimeUtils;
import com.dalnevo.reader.view.listener.OnTTSReadListener;
import com.dalnevo.reader.widget.HorizontalSpaceDecoration;
import com.dalnevo.reader.widget.MyFrameLayout;
import com.dalnevo.reader.widget.reader.BaseReadView;
import com.dalnevo.reader.widget.reader.OnReadStateChangeListener;
import com.dalnevo.reader.widget.reader.OverlappedWidget;
import com.dalnevo.reader.widget.reader.PageWidget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity itself is the listener for the three seek bars, the light sensor and the
 * TTSPresenter, so each callback below must check which source fired before acting.
 */
public class ReadActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, SensorEventListener, OnTTSReadListener {

    /**
     * Intent extra keys read by initData on first launch and by onNewIntent when the activity is
     * reused with new extras.
     */
    public static final String PARAM_KEY_BOOK = "book";
    public static final String PARAM_KEY_CHAPTER = "chapter";
    public static final String PARAM_KEY_JUMPBY = "jump_by";
    public static final String PARAM_KEY_BEGIN_POS = "begin_pos";
    public static final String PARAM_KEY_END_POS = "end_pos";
    public static final String PARAM_KEY_PERCENT = "percent";

    /**
     * Values for jumpBy that prepareRead switches on. Any other value, such as the -1 default used
     * by initData, means resume from the stored log or saved progress instead.
     */
    public static final int JUMP_BY_CHAPTER = 1;
    public static final int JUMP_BY_BOOKMARK = 2;

    /**
     * Threshold compared with the first value of each light-sensor event in onSensorChanged.
     * Readings above it select the day theme, and readings at or below it select the night theme.
     */
    private static final float LIGHT_CRITICAL_VALUE = 40;//光感临界值
    /**
     * Request codes passed to route and matched in onActivityResult. The two permission codes also
     * tie to the AfterPermissionGranted annotations, so EasyPermissions reruns the matching
     * brightness method once the permission is granted.
     */
    public static final int REQUEST_CODE_SOURCE = 1000;
    public static final int REQUEST_CODE_INDEX = 1001;
    public static final int REQUEST_CODE_DOWNLOAD = 1002;
    public static final int REQUEST_PERMISSION_WRITE_SETTINGS = 1003;
    public static final int REQUEST_PERMISSION_WRITE_SETTINGS2 = 1004;
    public static final int REQUEST_CODE_SET_FLIP = 1005;
    public static final int REQUEST_CODE_SET_FONT = 1006;

    @BindView(R.id.titlebar_mark)
    ImageButton mMark;
    @BindView(R.id.titlebar_title)
    TextView mTitle;
    @BindView(R.id.read_tts_speed_bar)
    SeekBar mSpeedBar;
    @BindView(R.id.setting_bg_recycler)
    RecyclerView mBgRecycler;
    @BindView(R.id.read_tts_time_30)
    TextView mTTSTime30;
    @BindView(R.id.read_tts_time_60)
    TextView mTTSTime60;
    @BindView(R.id.read_tts_time_120)
    TextView mTTSTime120;
    @BindView(R.id.read_tts_time_300)
    TextView mTTSTime300;
    @BindView(R.id.read_tts_voicer_man)
    TextView mVoicerMan;
    @BindView(R.id.read_tts_voicer_woman)
    TextView mVoicerWoman;
    @BindView(R.id.activity_read_frame)
    MyFrameLayout mFrame;
    @BindView(R.id.toolbar_seek_chapter)
    SeekBar mChapterBar;
    @BindView(R.id.setting_bright_bar)
    SeekBar mBrightBar;
    @BindView(R.id.titlebar_listen)
    ImageButton mListen;
    @BindView(R.id.activity_read_toolbar)
    LinearLayout mToolBar;
    @BindView(R.id.activity_read_tts)
    LinearLayout mTTSBar;
    @BindView(R.id.activity_read_setting)
    LinearLayout mSettingBar;
    @BindView(R.id.activity_read_titlebar)
    RelativeLayout mTitleBar;
    @BindView(R.id.setting_custom_btn)
    ImageView mBtnCustom;
    @BindView(R.id.toolbar_daynight)
    ImageView mNight;
    @BindView(R.id.setting_search_btn)
    ImageView mBtnSearch;
    @BindView(R.id.setting_auto_play)
    ImageView mBtnPlay;
    @BindView(R.id.setting_font_type)
    ImageView mBtnFont;
    @BindView(R.id.setting_orient)
    ImageView mBtnOrient;
    @BindView(R.id.activity_read_detail)
    ImageButton mDetailBtn;
    @BindView(R.id.activity_read_container)
    RelativeLayout mContainer;

    /**
     * Overlay state flags. isAniming is shared by toggleBar, toggleTTS and toggleSetting, so only
     * one slide animation runs at a time. isAddingShow and isExitShow stop finish from stacking a
     * second dialog while one is open.
     */
    private boolean isBarShow = false;
    private boolean isSettingShow = false;
    private boolean isTTSShow = false;
    private boolean isAniming = false;
    private boolean isAddingShow = false;
    private boolean isExitShow = false;

    /**
     * Bar heights are measured once in the layout listeners of initBars. They serve both as the
     * negative margins that park each bar off-screen and as the translation distance that brings
     * it back. They stay zero until the first layout pass.
     */
    private int mTitleHeight, mToolHeight, mSettingHeight, mTTSBarHeight;
    /**
     * Created in initReader, so it stays null until both loads have finished. Most handlers below
     * dereference it directly and assume the reader already exists.
     */
    private BaseReadView mPageWidget;

    private List<PageBgModel> mBgList;
    private PageBgAdapter mBgAdapter;

    private UserModel.UserData member;

    private BookModel.Book book;
    private ChapterModel chapterModel;
    private BookMarkModel bookMarkModel;
    private TTSPresenter ttsPresenter;

    private int loadProgress = 0;  // counts finished loads (chapter list and bookmarks)

    /**
     * A 1-based chapter number. buildCall reads dataList at chapter - 1, and buildCurrentMark
     * stores chapter - 1 in the mark.
     */
    private int currentChapter = 1;
    private int jumpBy;
    /**
     * Offsets and percent come from a bookmark jump. A chapterPercent of -1 means none, and
     * startRead applies it only when it is above zero.
     */
    private int beginPos = 0, endPos = 0;
    private double chapterPercent = -1;

    private boolean autoDayNight;
    /**
     * A 1-based theme index. The settings swatch at list position p applies theme p + 1, and
     * generateData2 checks item currentTheme - 1.
     */
    private int currentTheme = 8;
    /**
     * Font size in dp, kept between 12 and 20 by fontDown and fontUp, and converted to pixels
     * before it reaches the widget.
     */
    private int fontSize;

    private ReaderReceiver receiver;

    /**
     * isReaderInited and the four change flags decide whether initReader rebuilds the widget.
     * isReading together with the widget's isPrepared gates startRead so the widget is initialised
     * once per reset.
     */
    private boolean isReaderInited = false;
    private boolean isFlipChanged = false;
    private boolean isSourceChanged = false;
    private boolean isFontChanged = false;
    private boolean isConfigChanged = false;
    private boolean isOrientLocked = false;
    private boolean isReading = false;
    private SensorManager mSensorManager;
    private Sensor sensor;

    @Override
    protected boolean isTitleBarShow() {
        return false;
    }

    @Override
    protected boolean isShowWarning() {
        return false;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_read, container, false);
    }

    @Override
    public void initView() {
        // initBars runs first so its layout listeners are attached before the first layout pass,
        // which parks the bars off-screen.
        initBars();
        member = App.getUserData();
        autoDayNight = SettingManager.getInstance().isAutoDayNight();
        boolean isKeepOn = SettingManager.getInstance().isKeepScreenOn();
        if (isKeepOn) {
            mContainer.setKeepScreenOn(true);
        } else {
            mContainer.setKeepScreenOn(false);
        }
        mChapterBar.setOnSeekBarChangeListener(this);
        mBrightBar.setOnSeekBarChangeListener(this);
        mSpeedBar.setOnSeekBarChangeListener(this);
        mBrightBar.setProgress(SettingManager.getInstance().getReadBrightness());
        mSpeedBar.setProgress(SettingManager.getInstance().getTTSReadSpeed());
        fontSize = DensityUtils.px2dp(context, SettingManager.getInstance().getReadFontSize());
        int voicer = SettingManager.getInstance().getTTSReadVoicer();
        // A disabled voicer button marks the current choice. Stored voicer 2 selects the man
        // button, and any other value selects the woman button, matching the values
        // onTTSVoicerClick sends.
        if (voicer == 2) {
            mVoicerMan.setEnabled(false);
            mVoicerWoman.setEnabled(true);
        } else {
            mVoicerMan.setEnabled(true);
            mVoicerWoman.setEnabled(false);
        }
        // Auto brightness stays on only when both the system setting and the saved reader setting
        // ask for it. Otherwise stopAutoLightness restores the saved manual level. Both paths need
        // WRITE_SETTINGS and request it if missing.
        boolean isAutoBrightness = ScreenUtils.isAutoBrightness(this);
        if (isAutoBrightness && SettingManager.getInstance().isAutoBrightness()) {
            startAutoLightness();
        } else {
            stopAutoLightness();
        }
        currentTheme = SettingManager.getInstance().getReadTheme();
        ThemeManager.setReaderTheme(currentTheme, mContainer);
        // Themes 1 to 3 force the stored night flag on. This method only sets the flag and never
        // clears it, so a true value left from earlier persists for other themes.
        if (currentTheme == 1 || currentTheme == 2 || currentTheme == 3) {
            PrefsUtils.getInstance().putBoolean("isNight", true);
        }
        boolean isNight = PrefsUtils.getInstance().getBoolean("isNight", false);
        mNight.setImageResource(isNight ? R.drawable.ic_day : R.drawable.ic_night);
        // The presenter reports back through the OnTTSReadListener callbacks at the end of this
        // class: init error, read complete and read error.
        ttsPresenter = new TTSPresenter();
        ttsPresenter.attachView(this);
        ttsPresenter.setListener(this);
    }

    private void initBars() {
        // Custom, search and auto-play buttons start disabled with no click handlers, so taps on
        // them do nothing.
        mBtnCustom.setEnabled(false);
        mBtnSearch.setEnabled(false);
        mBtnPlay.setEnabled(false);
        mBtnCustom.setOnClickListener(null);
        mBtnSearch.setOnClickListener(null);
        mBtnPlay.setOnClickListener(null);
        // Each of the four listeners removes itself after the first layout, measures its bar and
        // sets a margin of minus that height so the bar sits just outside the container. The title
        // bar uses a top margin and later translates by a positive amount, while the three bottom
        // bars use bottom margins and translate by a negative amount.
        mTitleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                mTitleBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTitleHeight = mTitleBar.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
                params.topMargin = -mTitleHeight;
                mTitleBar.setLayoutParams(params);
            }
        });
        mToolBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                mToolBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mToolHeight = mToolBar.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mToolBar.getLayoutParams();
                params.bottomMargin = -mToolHeight;
                mToolBar.setLayoutParams(params);
            }
        });
        mSettingBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                mSettingBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mSettingHeight = mSettingBar.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSettingBar.getLayoutParams();
                params.bottomMargin = -mSettingHeight;
                mSettingBar.setLayoutParams(params);
            }
        });
        mTTSBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                mTTSBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTTSBarHeight = mTTSBar.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTTSBar.getLayoutParams();
                params.bottomMargin = -mTTSBarHeight;
                mTTSBar.setLayoutParams(params);
            }
        });
        // The detail button starts invisible, scaled to zero, disabled and 100 px lower than its
        // layout position. toggleBar then animates it up by 100 px and back.
        mDetailBtn.setScaleX(0.f);
        mDetailBtn.setScaleY(0.f);
        mDetailBtn.setAlpha(0.f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDetailBtn.getLayoutParams();
        layoutParams.bottomMargin -= 100;
        mDetailBtn.setLayoutParams(layoutParams);

        mDetailBtn.setEnabled(false);
        mDetailBtn.setVisibility(View.GONE);
    }


    @Override
    public void initData() {
        // Without a book the activity closes through super.finish, which skips the shelf and exit
        // dialogs in this class's finish override.
        book = getSerializable(PARAM_KEY_BOOK, null);
        if (book == null) {
            super.finish();
        } else {
            updateView(book);
            currentChapter = getIntParam(PARAM_KEY_CHAPTER, 1);
            jumpBy = getIntParam(PARAM_KEY_JUMPBY, -1); // 1 for book index,2 for book mark,-1 for origin offset
            beginPos = getIntParam(PARAM_KEY_BEGIN_POS, 0);
            endPos = getIntParam(PARAM_KEY_END_POS, 0);
            chapterPercent = getDoubleParam(PARAM_KEY_PERCENT, -1);
            // getDefaultSensor returns null on devices without a light sensor. onResume and
            // onPause check for this before registering or unregistering.
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            loadData();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void updateView(T t) {
        super.updateView(t);
        if (t != null) {
            if (t instanceof BookModel.Book) {
                mTitle.setText(((BookModel.Book) t).name);
            } else if (t instanceof ChapterModel) {
                chapterModel = (ChapterModel) t;
            } else if (t instanceof BookMarkModel) {
                bookMarkModel = (BookMarkModel) t;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The light listener is registered only when automatic day/night switching is on, while
        // onPause unregisters unconditionally.
        if (mSensorManager != null && sensor != null && autoDayNight) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void loadData() {
        // Resetting the counter lets afterLoaded's check for two completions work again when
        // onNewIntent reloads after a source change. Both loads then run concurrently.
        loadProgress = 0;
        showLoading();
        loadChapters();
        loadBookMark();
    }

    private void loadChapters() {
        // Runs on the io scheduler and delivers on the main thread. Each source emits a model and
        // completes, then returns, so the sources are tried strictly in order.
        Observable.create(new Observable.OnSubscribe<ChapterModel>() {
            @Override
            public void call(Subscriber<? super ChapterModel> subscriber) {
                // The memory and database caches are consulted only when book.count is zero or
                // less. Any positive count goes straight to the network.
                if (book.count <= 0) {
                    //load from memory
                    ChapterModel chapterModel = DataManager.getInstance().loadChapters(book.id, book.record);
                    if (chapterModel != null) {
                        subscriber.onNext(chapterModel);
                        subscriber.onCompleted();
                        return;
                    }
                    //load from local db
                    Chapter entity = App.getDB().chapterDao().loadByID(book.id, book.record);
                    // The database keeps the chapter list as a JSON array string. Once parsed, it
                    // is also cached in DataManager so the next open is served from memory.
                    if (entity != null && entity.getChapters() != null) {
                        ChapterModel model = new ChapterModel();
                        JSONArray array = JSONArray.parseArray(entity.getChapters());
                        model.dataList = array.toJavaList(ChapterModel.Chapter.class);
                        if (model.dataList != null) {
                            model.data_count = model.dataList.size();
                        }
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                        DataManager.getInstance().saveChapters(model, book.id, book.record);
                        return;
                    }
                }
                //load from network
                if (Network.isConnected(context)) {
                    BaseResponse<ChapterModel> response = requestChapters(book.id, book.record);
                    if (response != null && response.code == 1000) {
                        ChapterModel model = response.data;
                        Chapter entity = new Chapter();
                        entity.setBookId(book.id);
                        entity.setSourceId(book.record);
                        String json = JSONArray.toJSONString(model.dataList);
                        entity.setChapters(json);
                        App.getDB().chapterDao().insert(entity);
                        DataManager.getInstance().saveChapters(model, book.id, book.record);
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                        return;
                    }
                }
                // Reached when every source fails or the device is offline with no cached list.
                // The subscriber's onError then closes the activity.
                subscriber.onError(new Throwable("\u7ae0\u8282\u5217\u8868\u83b7\u53d6\u5931\u8d25"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ChapterModel>() {
            @Override
            public void onCompleted() {
                // Checks the field set by onNext through updateView rather than the emitted value.
                // If nothing was stored, it reroutes to onError, so the activity never proceeds
                // without a chapter list.
                if (chapterModel != null) {
                    afterLoaded();
                } else {
                    onError(new Throwable("\u7ae0\u8282\u5217\u8868\u83b7\u53d6\u5931\u8d25"));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Drops the memory cache for this book and source so the next open does not reuse
                // a possibly bad list. It then closes through super.finish, with no dialogs.
                DataManager.getInstance().clearChapters(book.id, book.record);
                hideLoading();
                showToast(e.getLocalizedMessage());
                ReadActivity.super.finish(); //do not to check when finish
            }

            @Override
            public void onNext(ChapterModel chapterModel) {
                updateView(chapterModel);
            }
        });
    }

    /**
     * A synchronous Retrofit call, valid only off the main thread, which holds because
     * loadChapters subscribes on io. It returns null when there is no service, the HTTP status
     * fails or any exception is thrown, and the caller treats null as failure.
     */
    private BaseResponse<ChapterModel> requestChapters(String bookId, String sourceId) {
        if (service != null) {
            Call<String> call = service.allChapterList(API.BASE_URL, "getNovelChapterList", "novel", bookId, sourceId, 0);
            try {
                Response<String> response = call.execute();
                if (response.isSuccessful()) {
                    return HttpUtils.parse(response.body(), ChapterModel.class);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void loadBookMark() {
        // With no service or book, neither branch runs. The bookmark side then never reaches
        // afterLoaded, loadProgress stays below 2 and the reader is not built.
        if (service != null && book != null) {
            if (book.isInShelf && member != null) {
                // book is in the shelf: load bookmarks from the server
                Call<String> call = service.getNovelMark(API.BASE_URL, "novel_mark",
                        "novel", member.auth, book.id, book.record, "", "select");
                call.enqueue(new StringCallBack<BookMarkModel>(call, BookMarkModel.class) {
                    @Override
                    public boolean onParsed(BaseResponse<BookMarkModel> response) {
                        boolean success = false;
                        // Server success means a code in the range 1000 to 1999 with the success
                        // flag set to 1. handleData then counts this load through afterLoaded.
                        if (response.code >= 1000 && response.code < 2000
                                && response.success == 1) {
                            handleData(response.data);
                            success = true;
                        }
                        return success;
                    }

                    @Override
                    public void onFinish(boolean success, String msg) {
                        super.onFinish(success, msg);
                        // On server failure the local database is read instead. loadLocalBookMark
                        // calls afterLoaded itself, so the bookmark side is counted once either
                        // way.
                        if (!success) {
                            loadLocalBookMark();
                        }
                    }
                });
            } else {
                // book is not in the shelf, or no one is logged in
                loadLocalBookMark();
            }
        }
    }

    private void loadLocalBookMark() {
        // Rebuilds a BookMarkModel from the single stored BookLog row for this book and source.
        // When no row exists, it emits empty lists, so later code can rely on non-null dataList
        // and bookMarks.
        Observable.create(new Observable.OnSubscribe<BookMarkModel>() {
            @Override
            public void call(Subscriber<? super BookMarkModel> subscriber) {
                BookLog log = App.getDB().bookLogDao().loadByID(book.id, book.record);
                if (log != null) {
                    BookMarkModel model = new BookMarkModel();
                    List<BookMarkModel.BookLog> bookLogs = new ArrayList<>();
                    BookMarkModel.BookLog bookLog = new BookMarkModel.BookLog();
                    bookLog.b_id = log.getId();
                    bookLog.b_bookId = log.getBookId();
                    bookLog.b_mark = log.getMark();
                    bookLog.b_num = log.getPageNum();
                    bookLog.b_userId = log.getUserId();
                    bookLog.sourceid = log.getSourceId();
                    bookLog.b_speed = log.getProgress();
                    bookLog.b_timestamp = log.getTimestamp();
                    bookLogs.add(bookLog);
                    model.dataList = bookLogs;
                    // The bookmarks are stored serialized in b_mark and parsed back by
                    // BookMarkHelper. A null parse result is replaced with an empty list below.
                    model.bookMarks = BookMarkHelper.parseMarks(bookLog.b_mark);
                    if (model.bookMarks == null) {
                        model.bookMarks = new ArrayList<>();
                    }
                    if (model.dataList == null) {
                        model.dataList = new ArrayList<>();
                    }
                    subscriber.onNext(model);
                } else {
                    BookMarkModel model = new BookMarkModel();
                    model.bookMarks = new ArrayList<>();
                    model.dataList = new ArrayList<>();
                    subscriber.onNext(model);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BookMarkModel>() {
            @Override
            public void onCompleted() {
                afterLoaded();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BookMarkModel bookMarkModel) {
                updateView(bookMarkModel);
            }
        });
    }

    /**
     * Normalises a server result. A null model or list is replaced with an empty one, and the
     * bookmarks are parsed from the first log entry's b_mark. Only dataList.get(0) is ever read.
     */
    private void handleData(BookMarkModel model) {
        this.bookMarkModel = model;
        if (bookMarkModel == null) {
            bookMarkModel = new BookMarkModel();
        }
        if (bookMarkModel.dataList == null) {
            bookMarkModel.dataList = new ArrayList<>();
        }
        if (!bookMarkModel.dataList.isEmpty()) {
            BookMarkModel.BookLog log = bookMarkModel.dataList.get(0);
            bookMarkModel.bookMarks = BookMarkHelper.parseMarks(log.b_mark);
        }
        if (bookMarkModel.bookMarks == null) {
            bookMarkModel.bookMarks = new ArrayList<>();
        }
        afterLoaded();
    }

    private void afterLoaded() {
        // Each of the two loads calls this once. On the second call, setup runs in a fixed order.
        // initReader builds the widget from chapterModel, prepareRead needs that widget for
        // getFileSize, resetReader clears the prepared flags so startRead will initialise, and
        // checkChapter opens or downloads the chapter. For example, chapters arrive first (1),
        // then bookmarks (2), and setup runs. Further calls (3 and up) do nothing until loadData
        // resets the counter.
        loadProgress++;
        if (loadProgress == 2) {
            initReader();
            prepareRead();
            resetReader();
            checkChapter();
        }
    }

    private void initReader() {
        // The battery and time-tick receiver is registered once and unregistered in onDestroy.
        if (receiver == null) {
            receiver = new ReaderReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(receiver, filter);
        }
        // The widget is rebuilt on first use or after a flip, source, font or configuration
        // change. The flags are cleared first, so a single rebuild consumes all pending changes.
        if (!isReaderInited || isFlipChanged || isSourceChanged || isFontChanged || isConfigChanged) {
            isFlipChanged = false;
            isSourceChanged = false;
            isFontChanged = false;
            isConfigChanged = false;
            // A stored flipStyle of 1 selects PageWidget. Any other value, including the default
            // 2, selects OverlappedWidget.
            int flipStyle = PrefsUtils.getInstance().getInt("flipStyle", 2);
            if (flipStyle == 1) {
                mPageWidget = new PageWidget(this, book.id, book.record, chapterModel.dataList, new ReadListener());
            } else {
                mPageWidget = new OverlappedWidget(this, book.id, book.record, chapterModel.dataList, new ReadListener());
            }
            if (PrefsUtils.getInstance().getBoolean("isNight", false)) {
                mPageWidget.setTextColor(ContextCompat.getColor(this, R.color.chapter_content_night),
                        ContextCompat.getColor(this, R.color.chapter_title_night));
            }
            currentTheme = SettingManager.getInstance().getReadTheme();
            mPageWidget.setTheme(currentTheme);
            // Removing all views first ensures that a rebuilt widget replaces the old one instead
            // of stacking on top of it.
            mFrame.removeAllViews();
            mFrame.addView(mPageWidget);
            ThemeManager.setReaderTheme(currentTheme, mContainer);
            isReaderInited = true;
        }
    }

    /**
     * Clearing both flags makes the next startRead initialise the widget again. Clearing
     * isSourceChanged here also stops onNewIntent from reloading a second time.
     */
    private void resetReader() {
        if (mPageWidget != null) {
            isReading = false;
            mPageWidget.isPrepared = false;
        }
        isSourceChanged = false;
    }


    /**
     * If the chapter file already exists, reading starts at once and the bookmark icon is
     * refreshed. Otherwise the download path in doCalls starts reading when the current chapter
     * arrives. The loading indicator is hidden in startRead or on failure.
     */
    private void checkChapter() {
        showLoading();
        if (DownloadManager.getInstance().getChapterFile(book.id, book.record, currentChapter) != null) {
            startRead();
            checkBookMark();
        } else {
            loadChapterContent(currentChapter);
        }
    }

    /**
     * The download-only variant used for retries. It shows no loading indicator and does not start
     * reading.
     */
    private void checkChapter(int chapter) {
        if (DownloadManager.getInstance().getChapterFile(book.id, book.record, chapter) == null) {
            loadChapterContent(chapter);
        }
    }

    /**
     * Synchronized and gated, so repeated calls after one reset initialise the widget once. The
     * saved chapter percent is applied only when positive. hideLoading runs on every call, even
     * when nothing is initialised.
     */
    synchronized public void startRead() {
        if (mPageWidget != null && !isReading && !mPageWidget.isPrepared) {
            isReading = true;
            mPageWidget.init(currentTheme);
            if (chapterPercent > 0) {
                mPageWidget.setChapterProgress(chapterPercent);
            }
        }
        hideLoading();
    }

    /**
     * When no call can be built, for example because there is no service or the chapter is out of
     * range, only the loading indicator is cleared.
     */
    private void loadChapterContent(int chapter) {
        Call<String> call = buildCall(chapter);
        if (call != null) {
            ChapterCall chapterCall = new ChapterCall(call, book.id, book.record, chapter);
            List<ChapterCall> calls = new ArrayList<>();
            calls.add(chapterCall);
            doCalls(calls);
        } else {
            hideLoading();
        }
    }

    /**
     * Chapters are 1-based, while the list is 0-based. For example, chapter 3 with 10 chapters
     * requests dataList.get(2).id, and chapter 11 returns null.
     */
    private Call<String> buildCall(int chapter) {
        if (service != null && chapterModel != null && chapterModel.dataList != null
                && chapter >= 1 && chapter <= chapterModel.dataList.size()) {
            return service.chapterContent(API.BASE_URL, "getChapterContent",
                    "novel", book.id, chapterModel.dataList.get(chapter - 1).id);
        }
        return null;
    }

    /**
     * Each call runs synchronously inside map on the io scheduler, and its chapter number is
     * emitted whether or not the download succeeded. Only the chapter equal to currentChapter
     * starts reading, so prefetched neighbours download quietly.
     */
    private void doCalls(List<ChapterCall> calls) {
        Observable.from(calls).map(new Func1<ChapterCall, Integer>() {
            @Override
            public Integer call(ChapterCall chapterCall) {
                doCall(chapterCall);
                return chapterCall.chaper;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when map throws something doCall does not catch. This ends the
                        // remaining calls in the batch.
                        hideLoading();
                        showToast(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Integer chapter) {
                        if (chapter == currentChapter) {
                            startRead();
                            checkBookMark();
                        }
                    }
                });
    }

    /**
     * Writes the chapter to DownloadManager only for an HTTP success with response code 1000.
     * IOExceptions are swallowed, and the boolean result is not used by doCalls.
     */
    private boolean doCall(ChapterCall chapterCall) {
        boolean success = false;
        try {
            Response<String> response = chapterCall.call.execute();
            if (response.isSuccessful()) {
                BaseResponse<ChapterModel.Chapter> res = HttpUtils.parse(response.body(), ChapterModel.Chapter.class);
                if (res != null && res.code == 1000) {
                    DownloadManager.getInstance().saveChapterFile(book.id, chapterCall.sourceid, chapterCall.chaper, res.data);
                    success = true;
                }
            }
        } catch (IOException e) {
            return success;
        }
        return success;
    }

    /**
     * Chooses where reading starts and saves it to SettingManager. A chapter jump starts at offset
     * 0. A bookmark jump uses the intent offsets. Online with no jump, the position comes from the
     * book log. Offline, it comes from the last saved progress.
     */
    private void prepareRead() {
        if (jumpBy == JUMP_BY_CHAPTER) {
            setReadPosition(currentChapter, 0, 0);
        } else if (jumpBy == JUMP_BY_BOOKMARK) {
            setReadPosition(currentChapter, beginPos, endPos);
        } else if (Network.isConnected(context)) {
            parseBookLog();
        } else {
            // The saved progress array is read as [chapter, beginPos, endPos], and the chapter is
            // clamped to at least 1.
            int[] positions = SettingManager.getInstance().getReadProgress(book.id);
            currentChapter = positions[0];
            if (currentChapter < 1) {
                currentChapter = 1;
            }
            setReadPosition(currentChapter, positions[1], positions[2]);
        }
    }

    /**
     * Reads b_num in the form "chapter,percent" or "chapter,percent,begin,end", as written by
     * updateBookLog. For example, "5,0.25" with a file size of 8000 gives begin = end = 2000 in
     * chapter 5, while "5,0.25,1800,2100" uses 1800 and 2100. With fewer than two parts, nothing
     * is saved and currentChapter is unchanged.
     */
    private void parseBookLog() {
        if (bookMarkModel == null) {
            bookMarkModel = new BookMarkModel();
            bookMarkModel.dataList = new ArrayList<>();
            bookMarkModel.bookMarks = new ArrayList<>();
        }
        if (!bookMarkModel.dataList.isEmpty()) {
            BookMarkModel.BookLog log = bookMarkModel.dataList.get(0);
            String[] parts = log.b_num.split(",");
            if (parts.length >= 2) {
                int chapter = Integer.parseInt(parts[0]);
                double percent = 0;
                try {
                    percent = Double.parseDouble(parts[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The begin offset comes from the current widget's file size times the percent, so
                // initReader must already have run. An unparsable percent falls back to 0, which
                // gives offset 0.
                int beginPos = (int) (mPageWidget.getFileSize() * percent);
                int endPos = beginPos;
                if (parts.length == 4) {
                    beginPos = Integer.parseInt(parts[2]);
                    endPos = Integer.parseInt(parts[3]);
                }
                currentChapter = chapter;
                setReadPosition(currentChapter, beginPos, endPos);
            }
        } else {
            //first read
            int[] positions = SettingManager.getInstance().getReadProgress(book.id);
            currentChapter = positions[0];
            if (currentChapter < 1) {
                currentChapter = 1;
            }
            setReadPosition(currentChapter, positions[1], positions[2]);
        }
    }

    /**
     * Clamps before saving, so (0, -5, 10) is stored as chapter 1 with offsets 0 and 10. It does
     * not change currentChapter; the callers do that.
     */
    private void setReadPosition(int chapter, int beginPos, int endPos) {
        if (chapter < 1) {
            chapter = 1;
        }
        if (beginPos < 0) {
            beginPos = 0;
        }
        if (endPos < 0) {
            endPos = 0;
        }
        SettingManager.getInstance().saveReadProgress(book.id, chapter, beginPos, endPos);
    }

    /**
     * Used by the chapter seek bar. It saves the position, clears the prepared state, moves
     * currentChapter and then opens or downloads the chapter.
     */
    private void setPositionAndRead(int chapter, int beginPos, int endPos) {
        setReadPosition(chapter, beginPos, endPos);
        resetReader();
        currentChapter = chapter;
        checkChapter();
    }

    /**
     * Ensures that all lists exist, then asks BookMarkHelper whether a mark for the current page
     * is already present. The title-bar icon follows the answer, and setBookMark uses the returned
     * index to remove the mark.
     */
    private FindResult checkBookMark() {
        if (bookMarkModel == null) {
            bookMarkModel = new BookMarkModel();
        }
        if (bookMarkModel.bookMarks == null) {
            bookMarkModel.bookMarks = new ArrayList<>();
        }
        if (bookMarkModel.dataList == null) {
            bookMarkModel.dataList = new ArrayList<>();
        }
        BookMarkModel.BookMark mark = buildCurrentMark();
        FindResult result = BookMarkHelper.checkBookMark(bookMarkModel.bookMarks, mark);
        if (result.isFound()) {
            mMark.setBackgroundResource(R.drawable.ic_bookmark2);
        } else {
            mMark.setBackgroundResource(R.drawable.ic_bookmark);
        }
        return result;
    }

    /**
     * Requires a logged-in member and loaded models. It toggles the mark for the current page,
     * refreshes the icon, then updates the log and pushes it to both the server and the local
     * database.
     */
    private void setBookMark() {
        if (service == null || member == null || book == null || chapterModel == null || bookMarkModel == null) {
            return;
        }
        FindResult result = checkBookMark();
        if (result.isFound()) {
            bookMarkModel.bookMarks.remove(result.getIndex());
        } else {
            BookMarkModel.BookMark mark = buildCurrentMark();
            bookMarkModel.bookMarks.add(mark);
        }
        checkBookMark();
        updateBookLog();
        uploadBookLog();
        saveBookLog();
    }

    /**
     * The position string is "chapter,percent,begin,end". Progress is chapter divided by chapter
     * count, so chapter 30 of 120 gives 0.25. The first log entry is reused to keep its id and
     * user, and the list ends up holding just that entry.
     */
    private void updateBookLog() {
        String marks = BookMarkHelper.buildMarks(bookMarkModel.bookMarks);
        double percent = mPageWidget.getChapterProgress();
        int[] posArray = mPageWidget.getReadPos();
        String position = currentChapter + "," + percent + "," + posArray[1] + "," + posArray[2];
        double progress = currentChapter * 1.0f / chapterModel.data_count;
        BookMarkModel.BookLog bookLog;
        if (!bookMarkModel.dataList.isEmpty()) {
            bookLog = bookMarkModel.dataList.get(0);
            bookMarkModel.dataList.clear();
        } else {
            bookLog = new BookMarkModel.BookLog();
        }
        bookLog.b_bookId = book.id;
        bookLog.sourceid = book.record;
        bookLog.b_num = position;
        bookLog.b_speed = progress;
        bookLog.b_mark = marks;
        bookMarkModel.dataList.add(0, bookLog);
    }

    /**
     * Deletes every stored row for this book and source before inserting, so the table holds at
     * most one row per pair, which is the single row loadLocalBookMark reads. Errors are ignored.
     */
    private void saveBookLog() {
        if (!bookMarkModel.dataList.isEmpty()) {
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    App.getDB().bookLogDao().clear(book.id, book.record);
                    BookMarkModel.BookLog source = bookMarkModel.dataList.get(0);
                    BookLog target = new BookLog();
                    target.setId(source.b_id);
                    target.setBookId(source.b_bookId);
                    target.setSourceId(source.sourceid);
                    target.setUserId(source.b_userId);
                    target.setPageNum(source.b_num);
                    target.setMark(source.b_mark);
                    target.setProgress(source.b_speed);
                    App.getDB().bookLogDao().insert(target);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {

                        }
                    });

        }
    }

    /**
     * Skipped when offline or logged out. The local save in saveBookLog still happens, and the
     * server result is only classified as success or failure.
     */
    private void uploadBookLog() {
        if (service != null && member != null && Network.isConnected(context)) {
            if (!bookMarkModel.dataList.isEmpty()) {
                BookMarkModel.BookLog bookLog = bookMarkModel.dataList.get(0);

                Call<String> call = service.novelMark(API.BASE_URL, "novel_mark", "novel",
                        member.auth, book.id, book.record, bookLog.b_num, bookLog.b_mark,
                        bookLog.b_speed, "");
                call.enqueue(new StringCallBack<CommonModel>(call, null, CommonModel.class) {
                    @Override
                    public boolean onParsed(BaseResponse<CommonModel> response) {
                        boolean success = false;
                        if (response.code >= 1000 && response.code < 2000) {
                            success = true;
                        }
                        return success;
                    }
                });
            }
        }
    }

    /**
     * Captures the current page as a mark. The chapter is stored 0-based, begin and end come from
     * read-position indices 1 and 2, and the file and page sizes are included with the mark.
     */
    private BookMarkModel.BookMark buildCurrentMark() {
        double percent = mPageWidget.getChapterProgress();
        int[] posArray = mPageWidget.getReadPos();
        BookMarkModel.BookMark mark = new BookMarkModel.BookMark();
        mark.setBookId(book.id);
        mark.setSourceId(book.record);
        mark.setTime(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));
        mark.setChapterProgress(percent);
        mark.setChapter(currentChapter - 1);
        mark.setContent(mPageWidget.getTwoLines()); // two lines;
        mark.setBeginPos(posArray[1]);
        mark.setEndPos(posArray[2]);
        mark.setVersion(2);
        mark.setFileSize(mPageWidget.getFileSize());
        mark.setPageSize(mPageWidget.getPageSize());
        return mark;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys flip pages only when the setting is on, the widget exists and TTS is
        // idle. Otherwise they fall through to super so the volume changes normally.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // page flip
            if (SettingManager.getInstance().isVolumeFlipEnable() && mPageWidget != null
                    && (ttsPresenter == null || !ttsPresenter.isPlaying())) {
                mPageWidget.nextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlipEnable() && mPageWidget != null
                    && (ttsPresenter == null || !ttsPresenter.isPlaying())) {
                mPageWidget.prePage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) { // show menu
            if (ttsPresenter != null && ttsPresenter.isPlaying()) {
                showToast("\u8bf7\u5148\u9000\u51fa\u6717\u8bfb");
                return true;
            }
            toggleBar(0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (ttsPresenter != null && ttsPresenter.isPlaying()) {
                showToast("\u8bf7\u5148\u9000\u51fa\u6717\u8bfb");
                return true;
            }

            if (isBarShow) {
                toggleBar(0);
                return true;
            }
            if (isSettingShow) {
                toggleSetting();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Tapping the bars themselves hides them, and tapping the settings panel hides that panel.
     */
    @OnClick(R.id.activity_read_titlebar)
    public void titlebarClick() {
        toggleBar(0);
    }

    @OnClick(R.id.activity_read_toolbar)
    public void toolbarClick() {
        toggleBar(0);
    }

    @OnClick(R.id.activity_read_setting)
    public void settingbarClick() {
        toggleSetting();
    }

    @OnClick(R.id.titlebar_back)
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Requires a network connection and a prepared reader. The current page is handed to TTS. If
     * the bars are open, toggleBar(2) hides them and then slides the TTS bar in. Page touches stay
     * disabled until onTTSExitClick re-enables them.
     */
    @OnClick(R.id.titlebar_listen)
    public void listenBook(View v) {
        if (!Network.isConnected(activity)) {
            showToast("\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528");
            return;
        }
        if (mPageWidget != null && isReading) {
            if (ttsPresenter != null && !ttsPresenter.isPlaying()) {
                ttsPresenter.initTTS(mPageWidget.getPageContent());
                if (isBarShow) {
                    toggleBar(2);
                }
                mFrame.setTouchEnabled(false);
            }
        }
    }

    /**
     * Bookmarking requires a network connection even though setBookMark also saves locally.
     */
    @OnClick(R.id.titlebar_mark)
    public void bookMark(View v) {
        if (Network.isConnected(context)) {
            setBookMark();
        } else {
            showToast("\u5f53\u524d\u65e0\u7f51\u7edc\u8fde\u63a5");
        }
    }

    @OnClick(R.id.toolbar_pre_chapter)
    public void lastChapter(View v) {
        // Clamped to chapter 1. The button is disabled for 200 ms to absorb repeated taps, and the
        // jump only happens once the widget is prepared.
        final int chapter = currentChapter - 1 < 1 ? 1 : currentChapter - 1;
        if (isReading && mPageWidget.isPrepared) {
            v.setEnabled(false);
            mPageWidget.jumpToChapter(chapter);
            HandlerUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 200);
        }
    }

    @OnClick(R.id.toolbar_next_chapter)
    public void nextChapter(View v) {
        // Clamped to the last chapter using data_count.
        final int chapter = currentChapter + 1 > chapterModel.data_count ?
                chapterModel.data_count : currentChapter + 1;
        if (isReading && mPageWidget.isPrepared) {
            v.setEnabled(false);
            mPageWidget.jumpToChapter(chapter);
            HandlerUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 200);
        }
    }

    /**
     * Also called with a null view from onActivityResult after a source change, so the user picks
     * a chapter in the new source.
     */
    @OnClick(R.id.toolbar_navigate_chapter)
    public void openIndex(View v) {
        if (book != null) {
            Bundle params = ParamsUtils.newBuilder().addParam("type", BookIndexActivity.TYPE_INDEX)
                    .addParam("title", book.name).addParam("book", book)
                    .addParam("current_chapter", currentChapter).build();
            route(BookIndexActivity.class, params);
        }
    }

    @OnClick(R.id.toolbar_download_chapter)
    public void openDownload(View v) {
        if (book != null) {
            Bundle params = ParamsUtils.newBuilder().addParam("book", book).build();
            route(DownloadActivity.class, params);
        }
    }

    /**
     * The chosen source returns through onActivityResult under REQUEST_CODE_SOURCE.
     */
    @OnClick(R.id.toolbar_source_chapter)
    public void openSource(View v) {
        if (book != null) {
            Bundle params = ParamsUtils.newBuilder().addParam("book", book)
                    .addParam("action", SourcesActivity.ACTION_READ)
                    .addParam("sourceid", book.record).build();
            route(SourcesActivity.class, params, REQUEST_CODE_SOURCE);
        }
    }

    /**
     * The public entry point for user theme changes. Themes 1 to 3 force night mode, and the
     * resulting flag is persisted before it is applied.
     */
    public void changeMode(boolean isNight, int theme) {
        currentTheme = theme;
        if (currentTheme == 1 || currentTheme == 2 || currentTheme == 3) {
            isNight = true;
        }
        PrefsUtils.getInstance().putBoolean("isNight", isNight);
        changeMode(isNight);
    }

    /**
     * Does nothing until the widget exists. It applies the theme and day or night text colours,
     * swaps the day/night icon and re-applies the widget's own battery value.
     */
    private void changeMode(boolean isNight) {
        if (mPageWidget != null) {
            mPageWidget.setTheme(currentTheme);
            mPageWidget.setTextColor(ContextCompat.getColor(context,
                            isNight ? R.color.chapter_content_night : R.color.chapter_content_day),
                    ContextCompat.getColor(context,
                            isNight ? R.color.chapter_title_night : R.color.chapter_title_day));
            mNight.setImageResource(isNight ? R.drawable.ic_day : R.drawable.ic_night);
            ThemeManager.setReaderTheme(currentTheme, mContainer);
            mPageWidget.setBattery(mPageWidget.getBattery());
        }
    }

    /**
     * Used by the light sensor. Unlike the public changeMode, it neither persists the night flag
     * nor forces night mode for themes 1 to 3.
     */
    public void autoChange(boolean isNight, int theme) {
        currentTheme = theme;
        changeMode(isNight);
    }

    /**
     * Flips the stored night flag and applies the stored day or night theme that matches the new
     * mode.
     */
    @OnClick(R.id.toolbar_daynight)
    public void switchNight(View v) {
        boolean isNight = PrefsUtils.getInstance().getBoolean("isNight", false);
        if (isNight) {
            changeMode(false, SettingManager.getInstance().getReadTheme(false));
        } else {
            changeMode(true, SettingManager.getInstance().getReadTheme(true));
        }
    }

    /**
     * Opens settings only from the open bars. toggleBar(1) hides them first and then opens
     * settings when the animation ends.
     */
    @OnClick(R.id.toolbar_settings)
    public void settings(View v) {
        if (isBarShow) {
            toggleBar(1);
        }
    }

    /**
     * An action of 0 just toggles. Actions 1 and 2 take effect only on the hide path, where they
     * open settings or TTS once the bars are gone. isBarShow flips only when the animation ends,
     * so a cancelled animation leaves it unchanged.
     */
    private void toggleBar(final int action) {
        if (isAniming) {
            return;
        }
        if (isBarShow) {
            // Hides the bars by translating them back to 0, which returns them to their parked
            // negative margins.
            ObjectAnimator toolOut = ObjectAnimator.ofFloat(mTitleBar, "translationY", mTitleHeight, 0f);
            ObjectAnimator toolIn = ObjectAnimator.ofFloat(mToolBar, "translationY", -mToolHeight, 0f);
            AnimatorSet backSet = new AnimatorSet();
            backSet.setDuration(200);
            backSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAniming = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                    isBarShow = false;
                    if (action == 1) {
                        toggleSetting();
                    } else if (action == 2) {
                        toggleTTS();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            backSet.playTogether(toolOut, toolIn);
            backSet.start();
            // The detail button drops 100 px, fades and shrinks 50 ms after the bars start to
            // move. It is disabled at the start and gone at the end.
            ObjectAnimator detailTrans = ObjectAnimator.ofFloat(mDetailBtn, "translationY", -100f, 0);
            ObjectAnimator detailAlpha = ObjectAnimator.ofFloat(mDetailBtn, "alpha", 0.9f, 0.f);
            ObjectAnimator detailScaleX = ObjectAnimator.ofFloat(mDetailBtn, "scaleX", 1.f, 0.f);
            ObjectAnimator detailScaleY = ObjectAnimator.ofFloat(mDetailBtn, "scaleY", 1.f, 0.f);
            AnimatorSet detailSet = new AnimatorSet();
            detailSet.setStartDelay(50);
            detailSet.setDuration(200);
            detailSet.playTogether(detailTrans, detailAlpha, detailScaleX, detailScaleY);
            detailSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mDetailBtn.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDetailBtn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            detailSet.start();
        } else {
            // Shows the bars by moving the title bar down by its height and the tool bar up by its
            // height, out from their parked margins.
            ObjectAnimator titleIn = ObjectAnimator.ofFloat(mTitleBar, "translationY", 0f, mTitleHeight);
            ObjectAnimator toolOut = ObjectAnimator.ofFloat(mToolBar, "translationY", 0f, -mToolHeight);
            AnimatorSet enterSet = new AnimatorSet();
            enterSet.setDuration(200);
            enterSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAniming = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                    isBarShow = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            enterSet.playTogether(titleIn, toolOut);
            enterSet.start();
            // The detail button rises 100 px to 0.9 alpha and full scale. It becomes visible at
            // the start and clickable only at the end.
            ObjectAnimator detailTrans = ObjectAnimator.ofFloat(mDetailBtn, "translationY", 0, -100f);
            ObjectAnimator detailAlpha = ObjectAnimator.ofFloat(mDetailBtn, "alpha", 0.0f, 0.9f);
            ObjectAnimator detailScaleX = ObjectAnimator.ofFloat(mDetailBtn, "scaleX", 0.f, 1.f);
            ObjectAnimator detailScaleY = ObjectAnimator.ofFloat(mDetailBtn, "scaleY", 0.f, 1.f);
            AnimatorSet detailSet = new AnimatorSet();
            detailSet.setStartDelay(50);
            detailSet.setDuration(200);
            detailSet.playTogether(detailTrans, detailAlpha, detailScaleX, detailScaleY);
            detailSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mDetailBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDetailBtn.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            detailSet.start();

        }
    }

    /**
     * Shares the isAniming guard with the other bars. On the show path the timer buttons are
     * reset, and isTTSShow is set immediately rather than at the end of the animation.
     */
    private void toggleTTS() {
        if (isAniming) {
            return;
        }
        if (isTTSShow) {
            ObjectAnimator exit = ObjectAnimator.ofFloat(mTTSBar, "translationY", -mTTSBarHeight, 0f);
            exit.setDuration(200);
            exit.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAniming = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                    isTTSShow = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            exit.start();
        } else {
            updateTTSTime(0);
            ObjectAnimator enter = ObjectAnimator.ofFloat(mTTSBar, "translationY", 0f, -mTTSBarHeight);
            enter.setDuration(200);
            enter.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAniming = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                    isTTSShow = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            enter.start();
            isTTSShow = true;
        }

    }

    /**
     * The disabled button marks the chosen sleep time. A time of 0 or any unlisted value enables
     * all four buttons.
     */
    private void updateTTSTime(int time) {
        switch (time) {
            case 0:
                mTTSTime30.setEnabled(true);
                mTTSTime60.setEnabled(true);
                mTTSTime120.setEnabled(true);
                mTTSTime300.setEnabled(true);
                break;
            case 30:
                mTTSTime30.setEnabled(false);
                mTTSTime60.setEnabled(true);
                mTTSTime120.setEnabled(true);
                mTTSTime300.setEnabled(true);
                break;
            case 60:
                mTTSTime30.setEnabled(true);
                mTTSTime60.setEnabled(false);
                mTTSTime120.setEnabled(true);
                mTTSTime300.setEnabled(true);
                break;
            case 120:
                mTTSTime30.setEnabled(true);
                mTTSTime60.setEnabled(true);
                mTTSTime120.setEnabled(false);
                mTTSTime300.setEnabled(true);
                break;
            case 300:
                mTTSTime30.setEnabled(true);
                mTTSTime60.setEnabled(true);
                mTTSTime120.setEnabled(true);
                mTTSTime300.setEnabled(false);
                break;
            default:
                mTTSTime30.setEnabled(true);
                mTTSTime60.setEnabled(true);
                mTTSTime120.setEnabled(true);
                mTTSTime300.setEnabled(true);
                break;
        }
    }

    /**
     * The show path rebuilds the swatch list before sliding in, so the checked swatch follows the
     * current theme. As with toggleTTS, the shown flag is set right away.
     */
    private void toggleSetting() {
        if (isAniming) {
            return;
        }
        if (isSettingShow) {
            ObjectAnimator hide = ObjectAnimator.ofFloat(mSettingBar, "translationY", -mSettingHeight, 0f);
            hide.setDuration(200);
            hide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAniming = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                    isSettingShow = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hide.start();
        } else {
            initBgAdapter();
            ObjectAnimator show = ObjectAnimator.ofFloat(mSettingBar, "translationY", 0f, -mSettingHeight);
            show.setDuration(200);
            show.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAniming = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                    isSettingShow = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            show.start();
            isSettingShow = true;
        }
    }

    /**
     * The list is cleared and refilled rather than replaced, because the adapter keeps the same
     * list. The adapter, layout manager, decoration and click listener are set up only once.
     */
    private void initBgAdapter() {
        if (mBgList == null) {
            mBgList = new ArrayList<>();
        } else {
            mBgList.clear();
        }
        generateData2();
        if (mBgAdapter == null) {
            mBgAdapter = new PageBgAdapter(mBgList);
            mBgRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            mBgRecycler.addItemDecoration(new HorizontalSpaceDecoration(DensityUtils.dp2px(context, 10)));
            mBgRecycler.setAdapter(mBgAdapter);
            mBgAdapter.setListener(new OnItemClickListener() {
                // Unchecks the swatch recorded by setView, checks the tapped one and applies theme
                // position + 1 in day mode. For example, tapping the third swatch gives theme 3,
                // which changeMode turns into night mode.
                @Override
                public void onItemClick(int position) {
                    int selected = mBgAdapter.getCurrentSelected();
                    PageBgModel model = mBgAdapter.getModel(selected);
                    if (model != null) {
                        model.checked = false;
                    }
                    model = mBgAdapter.getModel(position);
                    if (model != null) {
                        model.checked = true;
                    }
                    changeMode(false, position + 1);
                    mBgAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mBgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds 15 swatches. Indices 0 to 7 are colour resources (type 1) and the rest are drawables
     * (type 2). The swatch at index currentTheme - 1 is checked, so theme 8 checks index 7.
     */
    private void generateData2() {
        int[] RES_IDS = new int[]{
                R.color.read_theme1, R.color.read_theme2,
                R.color.read_theme3, R.color.read_theme4,
                R.color.read_theme5, R.color.read_theme6,
                R.color.read_theme7, R.color.read_theme8,
                R.drawable.ic_theme9, R.drawable.ic_theme10,
                R.drawable.ic_theme11, R.drawable.ic_theme12,
                R.drawable.ic_theme13, R.drawable.ic_theme14,
                R.drawable.ic_theme15
        };
        for (int i = 0; i < RES_IDS.length; i++) {
            PageBgModel model = new PageBgModel(i < 8 ? 1 : 2, RES_IDS[i]);
            model.checked = i == (currentTheme - 1);
            mBgList.add(model);
        }
    }

    @OnClick(R.id.activity_read_detail)
    public void bookDetail(View v) {
        ParamsUtils.Builder builder = ParamsUtils.newBuilder().addParam("book", book);
        route(BookDetailActivity.class, builder.build());
    }

    /**
     * Steps by 2 only when auto brightness is off. Since progress must exceed 2, the level never
     * drops below 1; for example, 3 becomes 1. Setting the bar progress also fires
     * onProgressChanged, which applies and saves the same value again.
     */
    @OnClick(R.id.setting_brightdown_btn)
    public void brightDown(View v) {
        int progress = SettingManager.getInstance().getReadBrightness();
        if (progress > 2 && !SettingManager.getInstance().isAutoBrightness()) {
            mBrightBar.setProgress(progress - 2);
            ScreenUtils.setScreenBrightness(progress - 2, this);
            SettingManager.getInstance().saveReadBrightness(progress - 2);
        }
    }

    /**
     * Steps up by 2 while progress is below 99, so 98 becomes 100, the highest level reached.
     */
    @OnClick(R.id.setting_brightup_btn)
    public void brightUp(View v) {
        int progress = SettingManager.getInstance().getReadBrightness();
        if (progress < 99 && !SettingManager.getInstance().isAutoBrightness()) {
            mBrightBar.setProgress(progress + 2);
            ScreenUtils.setScreenBrightness(progress + 2, this);
            SettingManager.getInstance().saveReadBrightness(progress + 2);
        }
    }

    /**
     * Steps by 1 dp and clamps at 12, then passes the pixel size to the widget. This assumes the
     * widget exists.
     */
    @OnClick(R.id.setting_font_down)
    public void fontDown(View v) {
        fontSize--;
        if (fontSize < 12) {
            fontSize = 12;
        }
        mPageWidget.setFontSize(DensityUtils.dp2px(context, fontSize));
    }

    @OnClick(R.id.setting_font_up)
    public void fontUp(View v) {
        fontSize++;
        if (fontSize > 20) {
            fontSize = 20;
        }
        mPageWidget.setFontSize(DensityUtils.dp2px(context, fontSize));
    }

    /**
     * The result arrives under REQUEST_CODE_SET_FONT, where a change rebuilds the widget.
     */
    @OnClick(R.id.setting_font_type)
    public void setFont(View v) {
        route(FontListActivity.class, REQUEST_CODE_SET_FONT);
    }

    /**
     * The settings panel is closed while the flip chooser opens. A change returns under
     * REQUEST_CODE_SET_FLIP.
     */
    @OnClick(R.id.setting_flip_type)
    public void setFlip(View v) {
        route(SetFlipActivity.class, REQUEST_CODE_SET_FLIP);
        if (isSettingShow) {
            toggleSetting();
        }
    }

    /**
     * Line spacing steps by 1 and is kept between 8 and 28.
     */
    @OnClick(R.id.setting_space_down)
    public void spaceDown(View v) {
        int lineSpace = mPageWidget.getSpaceSize();
        if (--lineSpace < 8) {
            lineSpace = 8;
        }
        mPageWidget.setSpaceSize(lineSpace);
    }

    @OnClick(R.id.setting_space_up)
    public void spaceUp(View v) {
        int lineSpace = mPageWidget.getSpaceSize();
        if (++lineSpace > 28) {
            lineSpace = 28;
        }
        mPageWidget.setSpaceSize(lineSpace);
    }

    /**
     * Toggles between sensor rotation and a fixed orientation. Above Jelly Bean MR2 the current
     * orientation is locked directly. Older versions map the current configuration to a fixed
     * orientation constant.
     */
    @OnClick(R.id.setting_orient)
    public void lockOrient(View v) {
        if (isOrientLocked) {
            mBtnOrient.setImageResource(R.drawable.ic_setting_sensor);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            isOrientLocked = false;
        } else {
            mBtnOrient.setImageResource(R.drawable.ic_setting_locked);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }
            }
            isOrientLocked = true;
        }
    }

    /**
     * The empty handler makes the TTS bar clickable, so taps on its blank areas are consumed by
     * the bar.
     */
    @OnClick(R.id.activity_read_tts)
    public void onTTSClick(View v) {
    }

    /**
     * The tapped button is disabled to mark it selected and the other is re-enabled. Woman maps to
     * voicer 1 and man to voicer 2, matching the check in initView.
     */
    @OnClick({R.id.read_tts_voicer_man, R.id.read_tts_voicer_woman})
    public void onTTSVoicerClick(View v) {
        if (ttsPresenter != null) {
            int id = v.getId();
            v.setEnabled(false);
            if (id == R.id.read_tts_voicer_woman) {
                mVoicerMan.setEnabled(true);
                ttsPresenter.setVoicer(1);
            } else if (id == R.id.read_tts_voicer_man) {
                mVoicerWoman.setEnabled(true);
                ttsPresenter.setVoicer(2);
            }
        }
    }

    /**
     * Maps the tapped button to 30, 60, 120 or 300. The close time is sent to the presenter only
     * when one was matched.
     */
    @OnClick({R.id.read_tts_time_30, R.id.read_tts_time_60, R.id.read_tts_time_120, R.id.read_tts_time_300})
    public void onTTSTimeClick(View v) {
        int id = v.getId();
        int select = 0;
        switch (id) {
            case R.id.read_tts_time_30:
                select = 30;
                break;
            case R.id.read_tts_time_60:
                select = 60;
                break;
            case R.id.read_tts_time_120:
                select = 120;
                break;
            case R.id.read_tts_time_300:
                select = 300;
                break;
        }
        updateTTSTime(select);
        if (select > 0 && ttsPresenter != null) {
            ttsPresenter.setCloseTime(select);
        }
    }

    /**
     * Exit stops any playback, hides the TTS bar and re-enables page touches. Pause toggles
     * between paused and resumed and swaps the label text.
     */
    @OnClick({R.id.read_tts_pause, R.id.read_tts_exit})
    public void onTTSExitClick(View v) {
        if (ttsPresenter != null) {
            int id = v.getId();
            if (id == R.id.read_tts_exit) {
                if (ttsPresenter.isPlaying()) {
                    ttsPresenter.stopReading();
                }
                toggleTTS();
                mFrame.setTouchEnabled(true);
            } else if (id == R.id.read_tts_pause) {
                TextView pause = (TextView) v;
                if (ttsPresenter.isPaused()) {
                    ttsPresenter.resumeReading();
                    pause.setText("\u6682\u505c");
                } else {
                    ttsPresenter.pauseReading();
                    pause.setText("\u7ee7\u7eed");
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null && sensor != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Saves the reading position every time the activity stops, including when another screen
     * opens on top, but only after both models have loaded.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (chapterModel != null && bookMarkModel != null) {
            updateBookLog();
            uploadBookLog();
            saveBookLog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (ttsPresenter != null) {
            ttsPresenter.detachView();
        }
    }

    /**
     * All closes requested through this class pass through this override. A book not on the shelf
     * gets the add dialog, and any other book gets the exit confirmation. The real close is
     * ReadActivity.super.finish inside the dialog handlers.
     */
    @Override
    public void finish() {

        if (book != null && !book.isInShelf && !isAddingShow) {
            showAddShelf();
        } else if (!isExitShow) {
            showExitMsg();
        }

    }

    /**
     * The dialog cannot be cancelled. Its negative button clears the open flag and its positive
     * button closes the activity.
     */
    private void showExitMsg() {
        AlertDialog dialog = new AlertDialog(context).builder().setTitle("\u63d0\u793a")
                .setMsg("\u786e\u8ba4\u9000\u51fa\u9605\u8bfb\uff1f")
                .setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isExitShow = false;
                    }
                }).setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReadActivity.super.finish();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
        isExitShow = true;
    }

    /**
     * In this dialog the negative-slot button adds the book to the shelf and the positive-slot
     * button closes without adding.
     */
    private void showAddShelf() {
        AlertDialog dialog = new AlertDialog(context).builder()
                .setMsg("\u662f\u5426\u52a0\u5165\u6211\u7684\u4e66\u67b6")
                .setNegativeButton("\u662f", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAddingShow = false;
                        addShelf();
                    }
                }).setPositiveButton("\u5426", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAddingShow = false;
                        ReadActivity.super.finish();
                    }
                }).setCancelable(false);
        dialog.show();
        isAddingShow = true;
    }

    /**
     * Without a service or logged-in member, the activity closes without adding. On a server
     * result in the range 1000 to 1999, addDB stores the shelf row and then closes. A failure
     * closes through onFinish.
     */
    private void addShelf() {
        if (service != null && member != null) {
            Call<String> call = service.addShelf(API.BASE_URL, "customNovel", "novel",
                    member.auth, book.id, "add");
            call.enqueue(new StringCallBack<CommonModel>(call, this, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> response) {
                    boolean success = false;
                    if (response.code >= 1000 && response.code < 2000) {
                        addDB();
                        success = true;
                    }
                    return success;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    if (!success) {
                        ReadActivity.super.finish();
                    }
                }
            });
        } else {
            super.finish();
        }
    }

    private void addDB() {
        // Inserts the shelf row on io. On completion it posts ShelfUpdateEvent so shelf screens
        // refresh, then closes. An error leaves the activity open.
        Observable.create(new Observable.OnSubscribe<Shelf>() {
            @Override
            public void call(Subscriber<? super Shelf> subscriber) {
                Shelf shelf = new Shelf();
                shelf.setId(book.id);
                shelf.setName(book.name);
                shelf.setCover(book.cover);
                shelf.setAuthor(book.author);
                shelf.setState(book.state);
                shelf.setSourceID(book.record);
                shelf.setTime(TimeUtils.getCurrentTime());
                App.getDB().shelfDao().insert(shelf);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Shelf>() {
                    @Override
                    public void onCompleted() {
                        EventBus.getDefault().post(new ShelfUpdateEvent());
                        ReadActivity.super.finish();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Shelf shelf) {

                    }
                });
    }

    /**
     * Only the brightness bar reacts while dragging. The chapter and speed bars act in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.setting_bright_bar:
                ScreenUtils.setScreenBrightness(progress, this);
                SettingManager.getInstance().saveReadBrightness(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The bar is disabled for 200 ms after release. Progress maps to a chapter as progress / 100
     * times the chapter count, so 50 of 120 chapters gives chapter 60, 0 gives chapter 1 and 100
     * gives chapter 120.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        int id = seekBar.getId();
        seekBar.setEnabled(false);
        int progress = seekBar.getProgress();
        switch (id) {
            case R.id.toolbar_seek_chapter:
                int chapter = (int) (progress * 1.0 / 100 * chapterModel.data_count);
                if (chapter <= 1) {
                    chapter = 1;
                } else if (chapter >= chapterModel.data_count) {
                    chapter = chapterModel.data_count;
                }
                setPositionAndRead(chapter, 0, 0);
                break;
            case R.id.read_tts_speed_bar:
                if (ttsPresenter != null) {
                    ttsPresenter.setSpeed(progress);
                }
                break;

        }
        HandlerUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                seekBar.setEnabled(true);
            }
        }, 200);
    }


    /**
     * With the permission, it saves the auto flag, turns system auto brightness on and disables
     * the manual bar. Without it, it requests the permission, and the annotation reruns this
     * method after the grant.
     */
    @SuppressWarnings("all")
    @AfterPermissionGranted(REQUEST_PERMISSION_WRITE_SETTINGS)
    private void startAutoLightness() {
        boolean has = EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_SETTINGS);
        if (has) {
            SettingManager.getInstance().saveAutoBrightness(true);
            ScreenUtils.startAutoBrightness(ReadActivity.this);
            mBrightBar.setEnabled(false);
        } else {
            EasyPermissions.requestPermissions(this, "\u4eae\u5ea6\u8c03\u8282\u9700\u8981\u7cfb\u7edf\u8bbe\u7f6e\u6743\u9650", REQUEST_PERMISSION_WRITE_SETTINGS, Manifest.permission.WRITE_SETTINGS);
        }
    }

    /**
     * The manual counterpart: it turns system auto brightness off and restores the saved level to
     * both the bar and the screen.
     */
    @SuppressWarnings("all")
    @AfterPermissionGranted(REQUEST_PERMISSION_WRITE_SETTINGS2)
    private void stopAutoLightness() {
        boolean has = EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_SETTINGS);
        if (has) {
            SettingManager.getInstance().saveAutoBrightness(false);
            ScreenUtils.stopAutoBrightness(ReadActivity.this);
            int progress = SettingManager.getInstance().getReadBrightness();
            mBrightBar.setProgress(progress);
            ScreenUtils.setScreenBrightness(progress, ReadActivity.this);
            mBrightBar.setEnabled(true);
        } else {
            EasyPermissions.requestPermissions(this, "\u4eae\u5ea6\u8c03\u8282\u9700\u8981\u7cfb\u7edf\u8bbe\u7f6e\u6743\u9650", REQUEST_PERMISSION_WRITE_SETTINGS2, Manifest.permission.WRITE_SETTINGS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here jumpBy defaults to a chapter jump, unlike the -1 in initData. Bookmark offsets are
        // read only for bookmark jumps. After a source change everything reloads through loadData;
        // otherwise only the position and chapter are reset.
        Bundle params = intent.getExtras();
        if (params != null) {
            currentChapter = params.getInt(PARAM_KEY_CHAPTER, currentChapter);
            jumpBy = params.getInt(PARAM_KEY_JUMPBY, JUMP_BY_CHAPTER);
            if (jumpBy == JUMP_BY_BOOKMARK) {
                beginPos = params.getInt(PARAM_KEY_BEGIN_POS, 0);
                endPos = params.getInt(PARAM_KEY_END_POS, 0);
                chapterPercent = params.getDouble(PARAM_KEY_PERCENT, -1);
            }
            if (isSourceChanged) {
                loadData();
            } else {
                prepareRead();
                resetReader();
                checkChapter();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Index and download results are re-routed with the book added to the returned extras, but
        // only when the chapter list is loaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_INDEX) {
                Bundle params = data.getExtras();
                if (book != null && chapterModel != null && chapterModel.dataList != null) {
                    params.putInt("type", BookIndexActivity.TYPE_INDEX);
                    params.putString("title", book.name);
                    params.putSerializable("book", book);
                    route(BookIndexActivity.class, params);
                }
            } else if (requestCode == REQUEST_CODE_SOURCE) {
                Bundle params = data.getExtras();
                String sid = params.getString("sourceid", book.record);
                if (!sid.equals(book.record)) {
                    EventBus.getDefault().post(new SourceChangeEvent(book.id, book.record));
                    book.record = sid;
                    chapterModel = null;
                    bookMarkModel = null;
                    isSourceChanged = true;
                    openIndex(null);
                }
            } else if (requestCode == REQUEST_CODE_DOWNLOAD) {
                Bundle params = data.getExtras();
                if (book != null && chapterModel != null && chapterModel.dataList != null) {
                    params.putSerializable("book", book);
                    route(DownloadActivity.class, params);
                }
            } else if (requestCode == REQUEST_CODE_SET_FLIP) {
                boolean changed = data.getBooleanExtra("has_changed", false);
                if (changed) {
                    isFlipChanged = true;
                    initReader();
                    resetReader();
                    startRead();
                }
            } else if (requestCode == REQUEST_CODE_SET_FONT) {
                boolean changed = data.getBooleanExtra("has_changed", false);
                if (changed) {
                    isFontChanged = true;
                    initReader();
                    resetReader();
                    startRead();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: " + isReaderInited);
        // Rebuilds the widget only when it has been built before and both models are present.
        // Before that, afterLoaded will build it with the new configuration anyway.
        if (isReaderInited && chapterModel != null && bookMarkModel != null) {
            isConfigChanged = true;
            initReader();
            resetReader();
            startRead();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of a light sensor is ambient light in lux. Bright light selects the stored day
        // theme and dim light the stored night theme, applied without persisting. This runs on
        // every sensor event.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            if (event.values[0] > LIGHT_CRITICAL_VALUE) {
                int theme = SettingManager.getInstance().getReadTheme(false);
                autoChange(false, theme);
            } else {
                int theme = SettingManager.getInstance().getReadTheme(true);
                autoChange(true, theme);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onTTSInitError() {
        if (isTTSShow) {
            toggleTTS();
        }
    }

    /**
     * When speech of a page finishes, the page advances. onPageChanged then feeds the new page to
     * TTS while it is playing but not speaking.
     */
    @Override
    public void onReadComplete() {
        if (mPageWidget != null && isReading) {
            mPageWidget.nextPage();
        }
    }

    @Override
    public void onReadError() {
        if (isTTSShow) {
            toggleTTS();
        }
    }

    /**
     * Forwards taps on the swatch image to the listener held by BaseViewHolder, passing the
     * holder's adapter position.
     */
    static class ItemViewHolder extends BaseViewHolder {

        @BindView(R.id.pagebg_item_image)
        CircleImageView mImage;

        @SuppressWarnings("deprecation")
        public ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }


    }

    private class PageBgAdapter extends BaseAdapter<PageBgModel, ItemViewHolder> {

        /**
         * Recorded by setView whenever a checked swatch is bound. The click handler reads it to
         * find the swatch to uncheck.
         */
        private int currentSelected;

        PageBgAdapter(List<PageBgModel> list) {
            super(list);
        }

        int getCurrentSelected() {
            return currentSelected;
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_pagebg_item, parent, false);
            return new ItemViewHolder(view, listener);
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public void setView(ItemViewHolder holder, int position) {
            PageBgModel model = getModel(position);
            if (model != null) {
                Drawable drawable;
                if (model.type == 1) {
                    drawable = new ColorDrawable(ContextCompat.getColor(context, model.resId));
                } else {
                    drawable = ContextCompat.getDrawable(context, model.resId);
                }
                holder.mImage.setImageDrawable(drawable);
                if (model.checked) {
                    currentSelected = position;
                    holder.mImage.setBorderWidth(DensityUtils.dp2px(context, 1));
                } else {
                    holder.mImage.setBorderWidth(DensityUtils.dp2px(context, 0));
                }
            }
        }
    }

    /**
     * The battery broadcast is sticky, so registering in initReader delivers the current level
     * straight away. The battery level falls back to 0 when the extra is missing. Broadcasts that
     * arrive before the widget exists are ignored.
     */
    class ReaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPageWidget != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra("level", 0);
                    mPageWidget.setBattery(level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    mPageWidget.updateTime(); // time tick, once a minute
                }
            }

        }
    }

    private class ReadListener implements OnReadStateChangeListener {

        /**
         * Per-chapter counts of failed loads, kept for the life of this listener, which means
         * until the widget is rebuilt.
         */
        private SparseIntArray failure = new SparseIntArray();

        @Override
        public void onChapterChanged(int chapter) {
            Log.d(TAG, "onChapterChanged: chapter: " + chapter + " current chapter: " + currentChapter);
            currentChapter = chapter;
            if (chapterModel != null) {
                int progress = (int) (currentChapter * 1.0 / chapterModel.data_count * 100);
                mChapterBar.setProgress(progress);
            }
            List<ChapterCall> calls = null;
            for (int i = chapter - 1; i < chapter + 3; i++) { // previous chapter and next two
                if (i > 0 && i != chapter && DownloadManager.getInstance()
                        .getChapterFile(book.id, book.record, i) == null) {
                    Call<String> call = buildCall(i);
                    if (call != null) {
                        ChapterCall chapterCall = new ChapterCall(call, book.id, book.record, i);
                        if (calls == null) {
                            calls = new ArrayList<>();
                        }
                        calls.add(chapterCall);
                    }
                }
            }
            if (calls != null && !calls.isEmpty()) {
                doCalls(calls);
            }
        }

        /**
         * Refreshes the bookmark icon for the new page and, during playback, starts speaking the
         * new page if the presenter is not already speaking.
         */
        @Override
        public void onPageChanged(int chapter, int page) {
            checkBookMark();
            Log.d(TAG, "onPageChanged: chapter: " + chapter + " page: " + page);
            String content = mPageWidget.getPageContent();
            Log.d(TAG, "onPageChanged: content: " + content);
            if (ttsPresenter != null && ttsPresenter.isPlaying() && !ttsPresenter.isSpeaking()) {
                ttsPresenter.startReading(content);
            }
        }

        @Override
        public void onLoadChapterFailure(int chapter) {
            Log.e(TAG, "onLoadChapterFailure:" + chapter);
            // The first failure records 1, and later ones increment the count. A retry runs while
            // the count is below 3, so the third failure shows a toast instead. A retry only
            // downloads, and only when the file is still missing.
            int count = failure.get(chapter, -1);
            if (count == -1) {
                failure.put(chapter, 1);
            } else {
                count = failure.get(chapter);
                count++;
                failure.put(chapter, count);
            }
            if (failure.get(chapter) < 3) {
                if (Network.isConnected(context)) {
                    checkChapter(chapter);
                } else {
                    showToast("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528");
                }
            } else {
                showToast("\u7ae0\u8282\u5185\u5bb9\u8bfb\u53d6\u5931\u8d25");
            }
        }

        /**
         * A centre tap closes the settings panel when it is open and otherwise toggles the bars.
         */
        @Override
        public void onCenterClick() {
            if (isSettingShow) {
                toggleSetting();
            } else {
                toggleBar(0);
            }
        }

        /**
         * Any page flip hides whichever overlays are open.
         */
        @Override
        public void onFlip() {
            if (isBarShow) {
                toggleBar(0);
            }
            if (isSettingShow) {
                toggleSetting();
            }
        }
    }

}
