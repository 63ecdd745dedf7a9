/*
 * Lists fonts the reader can use: two system entries plus a server list sorted by order. The user
 * picks one, and any font not yet on disk is fetched through Android's DownloadManager. Each
 * FontModel's status drives both click handling and row display. Downloads in progress live in
 * downloads, which is saved to the App cache on destroy and reloaded in handleData. A
 * single-thread executor calls queryDownloads every five seconds to refresh statuses, drop
 * finished entries and stop itself once none remain. On finish, the chosen font name is saved to
 * SettingManager and reported back as has_changed.
 */
package com.dalnevo.reader.view.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.manager.SettingManager;
import com.dalnevo.reader.model.FontModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.FileUtils;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class FontListActivity extends BaseActivity {

    @BindView(R.id.font_list_recycler)
    RecyclerView mRecycler;

    private FontsAdapter mAdapter;
    private List<FontModel> list;
    /**
     * Font name saved in settings when the screen opened. It is used to preselect a row and, in
     * finish, to detect a change.
     */
    private String readFont;
    /**
     * Index into list of the checked row. Positions 0 and 1 are always the two system entries, so
     * 0 is the fallback.
     */
    private int selected = 0;

    private ExecutorService executorService;
    private List<FontModel> downloads;
    /**
     * Loop flag for QueryRunnable. Setting it to false ends polling after the current sleep.
     */
    private boolean isRunning = false;
    private DownloadManager downloadManager;
    private DownloadManager.Query query;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_font_list, container, false);
    }

    @Override
    public void initView() {
        setTitle("字体");
    }

    @Override
    public void initData() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        readFont = SettingManager.getInstance().getReadFont();
        if (list == null) {
            list = new ArrayList<>();
        }
        // A new adapter is created on every initData call, while list is reused if it already
        // exists.
        mAdapter = new FontsAdapter(list);
        mRecycler.setLayoutManager(new LinearLayoutManager(context));
        int space = DensityUtils.dp2px(context, 1);
        mRecycler.addItemDecoration(new VerticalSpaceDecoration(space, false));
        mRecycler.setAdapter(mAdapter);

        mAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FontModel model = mAdapter.getModel(position);
                if (model == null) return;
                // status: 0 built-in, 1 downloaded, 2 downloading, -1 not downloaded
                if (model.status == 1 || model.status == 0) {
                    // Built-in and downloaded fonts can be chosen at once. A font with status 2 is
                    // ignored, so tapping a row mid-download does nothing.
                    selected = position;
                    mAdapter.notifyDataSetChanged();
                } else if (model.status == -1) {
                    requestDownload(model);
                }
            }
        });

        loadData();
    }

    private void loadData() {
        if (service != null) {
            Call<String> call = service.fontList(API.BASE_URL, "androidttflist", App.versionName);
            call.enqueue(new StringCallBack<FontModel>(call, this, FontModel.class) {
                @Override
                public boolean onParsed(BaseResponse<FontModel> parsed) {
                    boolean result = false;
                    // Only code 1001 counts as success. Returning true after handleData reports
                    // the parse as handled to StringCallBack.
                    if (parsed.code == 1001) {
                        handleData(parsed.list);
                        result = true;
                    }

                    return result;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    if (!success) {
                        // On failure the screen still gets the two system entries, because
                        // handleData(null) adds them and skips the server part.
                        handleData(null);
                    }
                }
            });
        }
    }

    /**
     * Synchronized with requestDownload, queryDownloads and onDestroy because the polling thread
     * reads and edits the same downloads and list fields.
     */
    private synchronized void handleData(List<FontModel> fonts) {
        FontModel font0 = new FontModel("系统", 0);
        list.add(0, font0);
        FontModel font1 = new FontModel("系统（加粗）", 0);
        list.add(1, font1);
        // Only the bold system entry needs a name check, since selected already defaults to 0, the
        // plain system entry.
        if (font1.name.equals(readFont)) {
            selected = 1;
        }
        if (fonts != null) {
            // Compares order values directly instead of subtracting them, so very large or
            // negative values cannot overflow the result.
            Collections.sort(fonts, new Comparator<FontModel>() {
                @Override
                public int compare(FontModel o1, FontModel o2) {
                    int result = 0;
                    if (o1.order < o2.order) {
                        result = -1;
                    } else if (o1.order > o2.order) {
                        result = 1;
                    }
                    return result;
                }
            });
            downloads = (List<FontModel>) App.getCache().getAsObject("font_downloads");
            // Runs before the server fonts join list, so here it only refreshes and prunes the
            // cached downloads. For example, a font that finished while the screen was closed
            // leaves downloads and is then given status 1 below, because its file exists.
            queryDownloads();
            // Starts at 2 because the sorted fonts are appended after the two system entries, so i
            // follows each font's position in list.
            int i = 2;
            for (FontModel font : fonts) {
                boolean exists = FileUtils.isFileExists(font.getFilePath());
                if (exists) {
                    if (downloads != null && !downloads.isEmpty()) {
                        boolean isDownloading = false;
                        for (FontModel download : downloads) {
                            if (download.id.equals(font.id)) {
                                isDownloading = true;
                                break;
                            }
                        }

                        // A file that exists but is still tracked in downloads is treated as an
                        // unfinished download rather than a usable font.
                        if (isDownloading) {
                            font.status = 2;
                        } else {
                            font.status = 1;
                        }
                    } else {
                        font.status = 1;
                    }
                } else {
                    font.status = -1;
                }

                if (font.name.equals(readFont)) {
                    selected = i;
                }
                i++;
            }
            list.addAll(fonts);
        }

        // Checks that a preselected index still falls inside the list.
        if (selected >= list.size()) {
            selected = 0;
        }
        // A saved server font counts only when its status is 1. For example, if readFont matches
        // the font at index 4 but its file is missing (status -1), the check falls back to index
        // 0.
        if (selected > 1) {
            FontModel fontModel = list.get(selected);
            if (fontModel.status != 1) {
                selected = 0;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private synchronized void requestDownload(FontModel model) {
        if (downloads != null) {
            boolean isDownloading = false;
            // Blocks a second enqueue of a font whose id is already tracked, which would start a
            // duplicate download to the same path.
            for (FontModel download : downloads) {
                if (model.id.equals(download.id)) {
                    isDownloading = true;
                }
            }
            if (isDownloading) {
                showToast("正在下载，请勿重复下载");
                return;
            }
        }
        Uri uri = Uri.parse(model.file);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(model.name);
        request.setDescription("下载中");
        // Saves to the font's own file path, the same path handleData checks with isFileExists, so
        // a finished download is found on the next load.
        request.setDestinationUri(Uri.parse("file://" + model.getFilePath()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // enqueue returns the download's id. queryDownloads filters on downloadID to read this
        // download's status.
        model.downloadID = downloadManager.enqueue(request);
        model.status = 2;
        mAdapter.notifyDataSetChanged();
        if (downloads == null) {
            downloads = new ArrayList<>();
        }
        downloads.add(model);

        // Starts the poller only when none exists, so at most one QueryRunnable runs at a time.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            isRunning = true;
            executorService.submit(new QueryRunnable());
        }
    }

    /**
     * Polls download progress on the executor thread every 5000 ms until isRunning is cleared by
     * queryDownloads or onDestroy.
     */
    private class QueryRunnable implements Runnable {

        @Override
        public void run() {
            while (isRunning) {
                Log.d(TAG, "run: queryDownloads");
                queryDownloads();
                SystemClock.sleep(5000);
            }
        }
    }

    /**
     * Maps each tracked download's DownloadManager status onto the status codes, copies it to the
     * matching list row, drops entries that are done, and then refreshes the UI. Polling starts
     * while entries remain and stops once none do.
     */
    private synchronized void queryDownloads() {
        if (downloads != null && !downloads.isEmpty()) {
            if (query == null) {
                query = new DownloadManager.Query();
            }
            for (FontModel download : downloads) {
                query.setFilterById(download.downloadID);
                Cursor cursor = downloadManager.query(query);
                // If the cursor has no row for the id, the download's status is left as it was.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(index);
                    // Successful maps to 1, failed to -1, and every other state, such as pending,
                    // running or paused, maps to 2.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            download.status = 1;
                            break;
                        case DownloadManager.STATUS_FAILED:
                            download.status = -1;
                            break;
                        default:
                            download.status = 2;
                    }
                }
                // Each cursor is closed on every pass, including empty ones, so the five-second
                // loop does not hold open cursors.
                if (cursor != null) {
                    cursor.close();
                }
            }
            Iterator<FontModel> iterator = downloads.iterator();
            while (iterator.hasNext()) {
                FontModel next = iterator.next();
                // The labelled break leaves the whole if block at the first list entry with the
                // same id, so only that row's status is updated.
                scan:
                if (list != null) {
                    for (FontModel font : list) {
                        if (next.id.equals(font.id)) {
                            font.status = next.status;
                            break scan;
                        }
                    }
                }

                // finished, failed or never enqueued downloads are no longer tracked
                if (next.status == 1 || next.status == -1 || next.downloadID == -1 || next.downloadID == 0) {
                    iterator.remove();
                }
            }

            // This method also runs on the executor thread, so the adapter refresh is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });

            // Starts polling when tracked downloads exist but no poller runs, as happens after
            // handleData restores them from the cache.
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
                isRunning = true;
                executorService.submit(new QueryRunnable());
            }
        } else {
            if (executorService != null) {
                // No tracked downloads remain: clearing the flag ends the loop, and nulling the
                // executor lets the next requestDownload start a new one.
                isRunning = false;
                executorService.shutdown();
                executorService = null;
            }
        }
    }

    @Override
    public void finish() {
        boolean hasChanged = false;
        // getModel can return null, for example while the list is still empty. In that case
        // hasChanged stays false and nothing is saved.
        FontModel model = mAdapter.getModel(selected);
        if (model != null) {
            if (model.name.equals(readFont)) {
                hasChanged = false;
            } else {
                hasChanged = true;
                SettingManager.getInstance().setReadFont(model.name);
            }
        }
        Intent data = new Intent();
        data.putExtra("has_changed", hasChanged);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        if (downloads != null && !downloads.isEmpty()) {
            // Keeping unfinished downloads in the cache lets the next visit resume tracking them
            // by downloadID. An empty list removes the key instead.
            App.getCache().put("font_downloads", (Serializable) downloads);
        } else {
            App.getCache().remove("font_downloads");
        }

        // Stops the poller so no queryDownloads call runs after the activity is destroyed.
        if (executorService != null) {
            isRunning = false;
            executorService.shutdown();
            executorService = null;
        }
    }

    static class ViewHolder extends BaseViewHolder {

        @BindView(R.id.font_name)
        TextView mFontName;
        @BindView(R.id.font_checked)
        ImageView mFontCheck;
        @BindView(R.id.font_status)
        TextView mFontStatus;

        ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    private class FontsAdapter extends BaseAdapter<FontModel, ViewHolder> {

        FontsAdapter(List<FontModel> list) {
            super(list);
        }

        @Override
        public ViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_font_item, parent, false);
            return new ViewHolder(view, listener);
        }

        @Override
        public void setView(ViewHolder holder, int position) {
            // The checked row is not clickable and shows only the check icon. Other rows show
            // nothing for built-in fonts, a download icon for status -1, and a status label for
            // status 2 or any other value.
            FontModel model = getModel(position);
            holder.mFontName.setText(model.name);
            if (selected == position) {
                holder.itemView.setClickable(false);
                holder.mFontCheck.setVisibility(View.VISIBLE);
                holder.mFontCheck.setImageResource(R.drawable.ic_checked);
                holder.mFontStatus.setVisibility(View.GONE);
            } else {
                holder.itemView.setClickable(true);
                if (model.status == 0) {
                    holder.mFontCheck.setVisibility(View.GONE);
                    holder.mFontStatus.setVisibility(View.GONE);
                } else if (model.status == -1) {
                    holder.mFontStatus.setVisibility(View.GONE);
                    holder.mFontCheck.setVisibility(View.VISIBLE);
                    holder.mFontCheck.setImageResource(R.drawable.ic_download2);
                } else if (model.status == 2) {
                    holder.mFontCheck.setVisibility(View.GONE);
                    holder.mFontStatus.setVisibility(View.VISIBLE);
                    holder.mFontStatus.setText("下载中");
                } else {
                    holder.mFontCheck.setVisibility(View.GONE);
                    holder.mFontStatus.setVisibility(View.VISIBLE);
                    holder.mFontStatus.setText("已下载");
                }
            }
        }
    }
}
