/*
 * Connects a ReadActivity to the views of its window: the constructor looks up each required view
 * by id, stores typed references in the activity's fields, and attaches click listeners that
 * forward to the activity's handler methods. Every view that gets a listener is also kept in a
 * private field of this object, so that unbind can later detach that listener. The activity's view
 * fields and click handlers are only wired between construction and unbind, and unbind may run
 * only once. Construction must happen after the activity's layout exists, because a missing id or
 * a wrong view type makes the lookup throw IllegalStateException.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;
import com.dalnevo.reader.widget.MyFrameLayout;

/**
 * Implements ButterKnife's Unbinder, so code that holds this object as an Unbinder can release all
 * bindings through unbind without knowing the activity's fields.
 */
public class ReadActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. It is set in the constructor and cleared in unbind, and a
   * null value means the bindings have already been released.
   */
  private ReadActivity target;

  /**
   * Each view field declared below holds one view that received a click listener, so that unbind
   * can remove that listener later. Views bound only to an activity field have no such holder,
   * because there is no listener to remove.
   */
  private View view2131624429;

  private View view2131624432;

  private View view2131624433;

  private View view2131624434;

  private View view2131624200;

  private View view2131624441;

  private View view2131624414;

  private View view2131624421;

  private View view2131624427;

  private View view2131624443;

  private View view2131624449;

  private View view2131624450;

  private View view2131624452;

  private View view2131624453;

  private View view2131624454;

  private View view2131624455;

  private View view2131624430;

  private View view2131624435;

  private View view2131624437;

  private View view2131624438;

  private View view2131624439;

  private View view2131624440;

  private View view2131624442;

  private View view2131624415;

  private View view2131624417;

  private View view2131624418;

  private View view2131624419;

  private View view2131624422;

  private View view2131624424;

  private View view2131624423;

  private View view2131624456;

  private View view2131624457;

  /**
   * Uses the window's decor view as the search root, so views anywhere in the activity's content
   * are found. Call this only after the layout has been set on the activity; otherwise the first
   * required lookup throws.
   */
  @UiThread
  public ReadActivity_ViewBinding(ReadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against an explicit root view and captures target as final so the anonymous listeners
   * can call back into it. The steps run in a fixed order, and a failure partway through leaves
   * the earlier activity fields and listeners in place.
   */
  @UiThread
  public ReadActivity_ViewBinding(final ReadActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a typed field and a listener, so the same instance is
    // cast into the activity field, remembered for unbind and given its listener.
    View view;
    // The quoted label only feeds the exception message when the id is missing or the view has the
    // wrong type. It does not affect the binding itself.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.activity_read_container, "field 'mContainer'", RelativeLayout.class);
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.activity_read_frame, "field 'mFrame'", MyFrameLayout.class);
    // Looked up once as a plain View and then cast separately, because the same object must also
    // be stored in a holder and given a listener. The label names both uses so that an error
    // points to either of them.
    view = Utils.findRequiredView(source, R.id.activity_read_titlebar, "field 'mTitleBar' and method 'titlebarClick'");
    target.mTitleBar = Utils.castView(view, R.id.activity_read_titlebar, "field 'mTitleBar'", RelativeLayout.class);
    view2131624429 = view;
    // DebouncingOnClickListener drops a further click that arrives before the main thread has
    // handled the previous one. This guard is shared by all debouncing listeners, so two very
    // quick taps on different buttons also produce only one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // A click on the title bar container itself goes to a handler with no argument. Most
        // buttons below instead pass the clicked view as p0.
        target.titlebarClick();
      }
    });
    // Bound only as a field: this view gets no listener here, so it has no holder field, and
    // unbind only clears the activity's reference to it.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.titlebar_listen, "field 'mListen' and method 'listenBook'");
    target.mListen = Utils.castView(view, R.id.titlebar_listen, "field 'mListen'", ImageButton.class);
    view2131624432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.listenBook(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.titlebar_mark, "field 'mMark' and method 'bookMark'");
    target.mMark = Utils.castView(view, R.id.titlebar_mark, "field 'mMark'", ImageButton.class);
    view2131624433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookMark(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_read_toolbar, "field 'mToolBar' and method 'toolbarClick'");
    target.mToolBar = Utils.castView(view, R.id.activity_read_toolbar, "field 'mToolBar'", LinearLayout.class);
    view2131624434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // A click on the toolbar container reaches toolbarClick with no view argument, just as the
        // title bar does.
        target.toolbarClick();
      }
    });
    // The chapter SeekBar is only assigned here, and no seek or click listener is attached to it
    // in this class.
    target.mChapterBar = Utils.findRequiredViewAsType(source, R.id.toolbar_seek_chapter, "field 'mChapterBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.activity_read_detail, "field 'mDetailBtn' and method 'bookDetail'");
    target.mDetailBtn = Utils.castView(view, R.id.activity_read_detail, "field 'mDetailBtn'", ImageButton.class);
    view2131624200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookDetail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_daynight, "field 'mNight' and method 'switchNight'");
    target.mNight = Utils.castView(view, R.id.toolbar_daynight, "field 'mNight'", ImageView.class);
    view2131624441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchNight(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_read_setting, "field 'mSettingBar' and method 'settingbarClick'");
    target.mSettingBar = Utils.castView(view, R.id.activity_read_setting, "field 'mSettingBar'", LinearLayout.class);
    view2131624414 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // A click on the setting bar container reaches settingbarClick with no argument.
        target.settingbarClick();
      }
    });
    // mBrightBar, mBtnCustom, mBtnSearch and mBtnPlay are assigned without any listener in this
    // class, so none of them has a holder field.
    target.mBrightBar = Utils.findRequiredViewAsType(source, R.id.setting_bright_bar, "field 'mBrightBar'", SeekBar.class);
    target.mBtnCustom = Utils.findRequiredViewAsType(source, R.id.setting_custom_btn, "field 'mBtnCustom'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.setting_font_type, "field 'mBtnFont' and method 'setFont'");
    target.mBtnFont = Utils.castView(view, R.id.setting_font_type, "field 'mBtnFont'", ImageView.class);
    view2131624421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setFont(p0);
      }
    });
    target.mBtnSearch = Utils.findRequiredViewAsType(source, R.id.setting_search_btn, "field 'mBtnSearch'", ImageView.class);
    target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.setting_auto_play, "field 'mBtnPlay'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.setting_orient, "field 'mBtnOrient' and method 'lockOrient'");
    target.mBtnOrient = Utils.castView(view, R.id.setting_orient, "field 'mBtnOrient'", ImageView.class);
    view2131624427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lockOrient(p0);
      }
    });
    // The background RecyclerView is only assigned here; its adapter and layout manager are not
    // set by this class.
    target.mBgRecycler = Utils.findRequiredViewAsType(source, R.id.setting_bg_recycler, "field 'mBgRecycler'", RecyclerView.class);
    // The TTS bar container passes itself as p0 to onTTSClick, unlike the title, tool and setting
    // bars, whose handlers take no argument.
    view = Utils.findRequiredView(source, R.id.activity_read_tts, "field 'mTTSBar' and method 'onTTSClick'");
    target.mTTSBar = Utils.castView(view, R.id.activity_read_tts, "field 'mTTSBar'", LinearLayout.class);
    view2131624443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSClick(p0);
      }
    });
    target.mSpeedBar = Utils.findRequiredViewAsType(source, R.id.read_tts_speed_bar, "field 'mSpeedBar'", SeekBar.class);
    // The two voicer views share onTTSVoicerClick. The handler receives the clicked view as p0 and
    // can tell the two apart by comparing it with mVoicerWoman or mVoicerMan, both of which are
    // assigned before any click can arrive.
    view = Utils.findRequiredView(source, R.id.read_tts_voicer_woman, "field 'mVoicerWoman' and method 'onTTSVoicerClick'");
    target.mVoicerWoman = Utils.castView(view, R.id.read_tts_voicer_woman, "field 'mVoicerWoman'", TextView.class);
    view2131624449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSVoicerClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_tts_voicer_man, "field 'mVoicerMan' and method 'onTTSVoicerClick'");
    target.mVoicerMan = Utils.castView(view, R.id.read_tts_voicer_man, "field 'mVoicerMan'", TextView.class);
    view2131624450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSVoicerClick(p0);
      }
    });
    // Four timer views share onTTSTimeClick. For example, tapping the view bound to mTTSTime60
    // calls onTTSTimeClick with p0 equal to mTTSTime60, so the handler has to tell the options
    // apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.read_tts_time_30, "field 'mTTSTime30' and method 'onTTSTimeClick'");
    target.mTTSTime30 = Utils.castView(view, R.id.read_tts_time_30, "field 'mTTSTime30'", TextView.class);
    view2131624452 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_tts_time_60, "field 'mTTSTime60' and method 'onTTSTimeClick'");
    target.mTTSTime60 = Utils.castView(view, R.id.read_tts_time_60, "field 'mTTSTime60'", TextView.class);
    view2131624453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_tts_time_120, "field 'mTTSTime120' and method 'onTTSTimeClick'");
    target.mTTSTime120 = Utils.castView(view, R.id.read_tts_time_120, "field 'mTTSTime120'", TextView.class);
    view2131624454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_tts_time_300, "field 'mTTSTime300' and method 'onTTSTimeClick'");
    target.mTTSTime300 = Utils.castView(view, R.id.read_tts_time_300, "field 'mTTSTime300'", TextView.class);
    view2131624455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSTimeClick(p0);
      }
    });
    // From here on, views are bound only for their listeners and have no activity field. The
    // holder field is the only reference this class keeps to each of them.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "method 'onBackClick'");
    view2131624430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    // Previous and next chapter are separate views with separate handlers. Each handler receives
    // its own view as p0.
    view = Utils.findRequiredView(source, R.id.toolbar_last_chapter, "method 'lastChapter'");
    view2131624435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lastChapter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_next_chapter, "method 'nextChapter'");
    view2131624437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextChapter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_index, "method 'openIndex'");
    view2131624438 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openIndex(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_download, "method 'openDownload'");
    view2131624439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDownload(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_source, "method 'openSource'");
    view2131624440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSource(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_setting, "method 'settings'");
    view2131624442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settings(p0);
      }
    });
    // Brightness, font and spacing each use a down/up pair of views wired to two distinct
    // handlers, so the direction is fixed by which method runs, not by p0.
    view = Utils.findRequiredView(source, R.id.setting_bright_down, "method 'brightDown'");
    view2131624415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.brightDown(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_bright_up, "method 'brightUp'");
    view2131624417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.brightUp(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_font_down, "method 'fontDown'");
    view2131624418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fontDown(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_font_up, "method 'fontUp'");
    view2131624419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fontUp(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_flip_btn, "method 'setFlip'");
    view2131624422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setFlip(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_space_down, "method 'spaceDown'");
    view2131624424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaceDown(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_space_up, "method 'spaceUp'");
    view2131624423 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaceUp(p0);
      }
    });
    // The exit view forwards its click, with itself as p0, to onTTSExitClick.
    view = Utils.findRequiredView(source, R.id.read_tts_exit, "method 'onTTSExitClick'");
    view2131624456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSExitClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_tts_pause, "method 'onTTSExitClick'");
    view2131624457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTTSExitClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and then cleared first, so the null check also rejects
    // repeated calls, and this object stops referring to the activity before the rest of the
    // cleanup runs.
    ReadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, code that reads the activity's view fields finds null instead of
    // views that may no longer be on screen. The ten fields that have no listener get only this
    // step.
    target.mContainer = null;
    target.mFrame = null;
    target.mTitleBar = null;
    target.mTitle = null;
    target.mListen = null;
    target.mMark = null;
    target.mToolBar = null;
    target.mChapterBar = null;
    target.mDetailBtn = null;
    target.mNight = null;
    target.mSettingBar = null;
    target.mBrightBar = null;
    target.mBtnCustom = null;
    target.mBtnFont = null;
    target.mBtnSearch = null;
    target.mBtnPlay = null;
    target.mBtnOrient = null;
    target.mBgRecycler = null;
    target.mTTSBar = null;
    target.mSpeedBar = null;
    target.mVoicerWoman = null;
    target.mVoicerMan = null;
    target.mTTSTime30 = null;
    target.mTTSTime60 = null;
    target.mTTSTime120 = null;
    target.mTTSTime300 = null;

    // Removing each listener lets the views drop the anonymous listener objects, which capture the
    // activity. Clearing each holder afterwards stops this object from referencing the view, and
    // later clicks on that view call nothing.
    view2131624429.setOnClickListener(null);
    view2131624429 = null;
    view2131624432.setOnClickListener(null);
    view2131624432 = null;
    view2131624433.setOnClickListener(null);
    view2131624433 = null;
    view2131624434.setOnClickListener(null);
    view2131624434 = null;
    view2131624200.setOnClickListener(null);
    view2131624200 = null;
    view2131624441.setOnClickListener(null);
    view2131624441 = null;
    view2131624414.setOnClickListener(null);
    view2131624414 = null;
    view2131624421.setOnClickListener(null);
    view2131624421 = null;
    view2131624427.setOnClickListener(null);
    view2131624427 = null;
    view2131624443.setOnClickListener(null);
    view2131624443 = null;
    view2131624449.setOnClickListener(null);
    view2131624449 = null;
    view2131624450.setOnClickListener(null);
    view2131624450 = null;
    view2131624452.setOnClickListener(null);
    view2131624452 = null;
    view2131624453.setOnClickListener(null);
    view2131624453 = null;
    view2131624454.setOnClickListener(null);
    view2131624454 = null;
    view2131624455.setOnClickListener(null);
    view2131624455 = null;
    // The listener-only views are released in the same way. Because they have no activity field,
    // removing the listener and clearing the holder is all the cleanup they need.
    view2131624430.setOnClickListener(null);
    view2131624430 = null;
    view2131624435.setOnClickListener(null);
    view2131624435 = null;
    view2131624437.setOnClickListener(null);
    view2131624437 = null;
    view2131624438.setOnClickListener(null);
    view2131624438 = null;
    view2131624439.setOnClickListener(null);
    view2131624439 = null;
    view2131624440.setOnClickListener(null);
    view2131624440 = null;
    view2131624442.setOnClickListener(null);
    view2131624442 = null;
    view2131624415.setOnClickListener(null);
    view2131624415 = null;
    view2131624417.setOnClickListener(null);
    view2131624417 = null;
    view2131624418.setOnClickListener(null);
    view2131624418 = null;
    view2131624419.setOnClickListener(null);
    view2131624419 = null;
    view2131624422.setOnClickListener(null);
    view2131624422 = null;
    view2131624424.setOnClickListener(null);
    view2131624424 = null;
    view2131624423.setOnClickListener(null);
    view2131624423 = null;
    view2131624456.setOnClickListener(null);
    view2131624456 = null;
    view2131624457.setOnClickListener(null);
    view2131624457 = null;
  }
}
