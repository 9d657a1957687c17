package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeRel.LgFile;
import com.cybeRel.lgUtil;
import com.squareup.picasso.Picasso;
import com.symax30.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Album grid adapter. It keeps the screen's list (setList; the screen changes it only inside
 * synchronized on it) and shows the entries of one type (upFilter: 0 pictures, 1 videos) as
 * cells: thumbnail, name and size, download progress of card files, and the selection mark in
 * edit mode. The shown entries (mShow) are a copy made on the UI thread, so the grid never sees
 * the list change under it.
 *
 * Locking: the download thread holds the list's monitor and then the screen's DlLock; the
 * screen's download callbacks hold DlLock. So the members called under DlLock (getDlItem,
 * updataRlvItem, resetStopingItem, getPathArray, delSelItem) never wait for the list's monitor
 * from the UI thread, and the list is filtered again when edit mode ends, while the download
 * thread still keeps off it.
 */
public class lgGridApt extends BaseAdapter {

    public interface DlBtnClick {
        void onlgGridAptDlBtnClick(lgGridApt grid, lxFileItem item);

        /** A card file finished downloading (name as on the card). */
        void ondown(String name);
    }

    public interface FilterCbk {
        void onFilterResults(int count);
    }

    /** 1 while a card download runs, 0 when it ended; the screen sets -1 when it is shown. */
    public static int downstate = -1;

    public DlBtnClick mDlBtnCbk = null;
    private FilterCbk mFilterCbk = null;

    private final Context mContext;
    private final GridView mGridView;
    private List<lxFileItem> mList = new ArrayList<>();
    private volatile List<lxFileItem> mShow = new ArrayList<>();
    private volatile int mFilter = 0;
    private boolean mEdit = false;
    private lxFileItem mDlItem = null;          // the item being downloaded
    private float mCellW = 0, mCellH = 0;

    /**
     * One thread makes the video thumbnails, one after another. As a daemon, it does not keep the
     * JVM alive.
     */
    private final ExecutorService mThumbWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lgGridAptThumb");
        t.setDaemon(true);
        return t;
    });
    /**
     * This holds the phone videos whose thumbnail was already tried. A path is tried once per
     * adapter, even when making the thumbnail failed. It is only touched from bind, on the UI
     * thread.
     */
    private final Set<String> mThumbTried = new HashSet<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public lgGridApt(Context context, GridView gridView) {
        mContext = context;
        mGridView = gridView;
    }

    public void setFilterCbk(FilterCbk cbk) {
        mFilterCbk = cbk;
    }

    /** Keeps list itself (not a copy); isUpdate filters and refreshes at once. */
    public void setList(List<lxFileItem> list, boolean isUpdate) {
        mList = list;
        if (isUpdate) {
            upFilter(mFilter);
        }
    }

    private boolean inFilter(lxFileItem f) {
        // Any filter value other than 0 shows videos.
        return (mFilter == 0) ? f.isPic() == 1 : f.isRec() == 1;
    }

    private void doFilter() {
        ArrayList<lxFileItem> show = new ArrayList<>();
        synchronized (mList) {
            for (lxFileItem f : mList) {
                if (inFilter(f)) {
                    show.add(f);
                }
            }
        }
        // The new copy replaces mShow in one assignment, so readers get either the old list or the
        // new one, each whole.
        mShow = show;
    }

    /** Shows pictures (0) or videos (1) and reports how many there are. */
    public void upFilter(int type) {
        mFilter = type;
        doFilter();
        notifyDataSetChanged();
        if (mFilterCbk != null) {
            mFilterCbk.onFilterResults(mShow.size());
        }
    }

    public boolean isEdit() {
        return mEdit;
    }

    /**
     * Entering or leaving edit mode clears the selection. Leaving it filters the list again,
     * which drops the entries delSelItem removed.
     */
    public void setEdit(boolean edit) {
        // Filter first, so the selection below is cleared on the entries that stay shown.
        if (mEdit && !edit) {
            doFilter();
        }
        // The selection is cleared only on a change; calling setEdit(true) while already editing
        // keeps it.
        if (mEdit != edit) {
            for (lxFileItem f : mShow) {
                f.IsSel = false;
            }
        }
        mEdit = edit;
        notifyDataSetChanged();
    }

    public boolean hasSel() {
        for (lxFileItem f : mShow) {
            if (f.IsSel) {
                return true;
            }
        }
        return false;
    }

    /** 0 selects none, 1 all; 3 selects all, or none when all are selected already. */
    public void setAllSel(int mode) {
        // An empty list counts as all selected, so mode 3 then selects none.
        boolean all = true;
        for (lxFileItem f : mShow) {
            all &= f.IsSel;
        }
        // Mode 3 with 5 of 6 selected selects all 6; with 6 of 6 it clears them. Any other mode
        // value selects none.
        boolean sel = (mode == 1) || (mode == 3 && !all);
        for (lxFileItem f : mShow) {
            f.IsSel = sel;
        }
        notifyDataSetChanged();
    }

    /** Paths of the selected files on the phone: pictures into img, videos into rec. */
    public void getSelPath(ArrayList<String> img, ArrayList<String> rec) {
        for (lxFileItem f : mShow) {
            // Selected files still on the card give no path.
            if (f.IsSel && f.IsLcd) {
                if (f.isPic() == 1) {
                    img.add(f.fPath);
                } else if (f.isRec() == 1) {
                    rec.add(f.fPath);
                }
            }
        }
    }

    /** Paths of the shown files that are on the phone, for the photo viewer. */
    public String[] getPathArray() {
        ArrayList<String> paths = new ArrayList<>();
        for (lxFileItem f : mShow) {
            if (f.IsLcd) {
                paths.add(f.fPath);
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * The next card file of the shown type to fetch: thumbnails of all videos first, then the
     * files, in list order; null while one is being fetched. The caller holds the list's monitor.
     */
    public lxFileItem getNeedDlItem() {
        lxFileItem th = null, fl = null;
        // This reads mList, not mShow, so items the edit mode has not yet dropped still count.
        for (lxFileItem f : mList) {
            if (!inFilter(f)) {
                continue;
            }
            // While any item of the shown type is fetching, nothing else starts, so only one fetch
            // runs at a time.
            if (f.DlState == 1 || f.ThumState == 1) {
                return null;
            }
            if (th == null && f.checkThDl()) {
                th = f;
            }
            if (fl == null && f.checkFlDl()) {
                fl = f;
            }
        }
        // For example, a video missing its thumbnail beats an earlier picture waiting for
        // download.
        return (th != null) ? th : fl;
    }

    /** The card file a download report names; a report without a name is the current download's. */
    public lxFileItem getDlItem(String name) {
        // If nothing is downloading, a report without a name gives null.
        if (name == null || (mDlItem != null && name.equals(mDlItem.fName))) {
            return mDlItem;
        }
        for (lxFileItem f : mList) {
            // Only card entries match, so a phone file with the same name is skipped.
            if (!f.IsLcd && name.equals(f.fName)) {
                return f;
            }
        }
        return null;
    }

    /** The card confirmed a stop: the stopped items may be fetched again when picked. */
    public void resetStopingItem() {
        for (lxFileItem f : mList) {
            if (f.IsStopDl) {
                f.IsStopDl = false;
                // Only the thumbnail state is reset; DlState is left as the stop set it.
                if (f.ThumState == 1) {
                    f.ThumState = 0;
                }
                updataRlvItem(f);
            }
        }
    }

    /**
     * Follows item's download state (downstate, ondown when it completed) and redraws its cell if
     * it is on screen. UI thread.
     */
    public void updataRlvItem(lxFileItem f) {
        if (f == null) {
            return;
        }
        // A fetching item becomes the current download. When the current one stops fetching, the
        // download has ended.
        if (f.DlState == 1 || f.ThumState == 1) {
            mDlItem = f;
            downstate = 1;
        } else if (f == mDlItem) {
            mDlItem = null;
            downstate = 0;
            // ondown reports only a completed download (DlState 2).
            if (f.DlState == 2 && mDlBtnCbk != null) {
                mDlBtnCbk.ondown(f.fName);
            }
        }
        int first = mGridView.getFirstVisiblePosition();
        // The child index is the position minus the first visible one: item 14 with first 12 is
        // child 2. An item that is not shown gives -1 from indexOf, so it is skipped.
        int idx = mShow.indexOf(f) - first;
        if (idx >= 0 && idx < mGridView.getChildCount()) {
            Object h = mGridView.getChildAt(idx).getTag();
            if (h instanceof Cell) {
                // The cell is redrawn in place, without notifyDataSetChanged rebuilding the grid.
                bind((Cell) h, f);
            }
        }
    }

    /** Removes the entries of files deleted elsewhere (paths may be null). */
    public void delItem(String[] paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        synchronized (mList) {
            for (String p : paths) {
                // Going backwards, so a removal does not skip the next entry. Every entry with the
                // path goes, and TextUtils.equals treats two nulls as equal.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(p, mList.get(i).fPath)) {
                        mList.remove(i);
                    }
                }
            }
        }
        upFilter(mFilter);
    }

    /**
     * Deletes the selected files on the phone (with their thumbnails) and removes the selected
     * entries from the list. Worker thread: the grid shows the change when edit mode ends.
     */
    public void delSelItem() {
        // Only selected entries of the shown type are taken.
        ArrayList<lxFileItem> sel = new ArrayList<>();
        for (lxFileItem f : mShow) {
            if (f.IsSel) {
                sel.add(f);
            }
        }
        for (lxFileItem f : sel) {
            if (f.IsLcd) {
                LgFile.deleteFileUp(mContext, f.fPath);
            }
            // The thumbnail is removed for card entries too, since a card video's thumbnail is
            // stored on the phone.
            LgFile.deleteFile(f.fPath + LgFile.ePicSuffix);
        }
        synchronized (mList) {
            // mShow still holds these entries until setEdit(false) filters again.
            mList.removeAll(sel);
        }
    }

    /**
     * Cell size from the grid's width: 3 columns, 4 on a pad, as the screen sets them, with the
     * grid's spacing between them.
     */
    public void setVw(float gridWidth) {
        int cols = lgUtil.isPad(mContext) ? 4 : 3;
        // For example, width 1000, spacing 10 and 3 columns give (1000 - 20) / 3 ≈ 326.7 wide and
        // 245 high.
        mCellW = (gridWidth - mGridView.getRequestedHorizontalSpacing() * (cols - 1)) / cols;
        mCellH = mCellW * 0.75f;
        notifyDataSetChanged();
    }

    /** Thumbnails load again once the grid stops scrolling. */
    public void resume() {
        Picasso.with(mContext).resumeTag(this);
    }

    public void pause() {
        Picasso.with(mContext).pauseTag(this);
    }

    @Override
    public int getCount() {
        return mShow.size();
    }

    @Override
    public Object getItem(int position) {
        return mShow.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Cell {
        ImageView img, sel;
        TextView name, state;
        ProgressBar bar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell h;
        if (convertView == null) {
            convertView = newCell();
        }
        // The Cell tag is set in newCell, also for recycled views.
        h = (Cell) convertView.getTag();
        bind(h, mShow.get(position));
        return convertView;
    }

    /** Thumbnail on top, name and size under it; state, progress and mark over the thumbnail. */
    private View newCell() {
        // Before setVw, a cell is 240 wide and 180 high.
        float w = (mCellW > 0) ? mCellW : 240, ih = (mCellH > 0) ? mCellH : w * 0.75f;
        // th is the height of the name strip, and the other sizes derive from it. With w 240, th
        // is 52.8 and the cell is 232 high.
        float th = w * 0.22f;
        Cell h = new Cell();
        FrameLayout v = new FrameLayout(mContext);
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ih + th)));

        h.img = new ImageView(mContext);
        h.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        h.img.setBackgroundColor(0xFF333333);
        v.addView(h.img, new FrameLayout.LayoutParams((int) w, (int) ih));

        h.state = new TextView(mContext);
        h.state.setTextColor(Color.WHITE);
        h.state.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.5f);
        h.state.setGravity(Gravity.CENTER);
        v.addView(h.state, new FrameLayout.LayoutParams((int) w, (int) ih));

        h.bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        h.bar.setMax(100);
        v.addView(h.bar);
        // The bar runs along the bottom of the thumbnail, 0.3 th high.
        lgUtil.setViewFLayout(0, ih - th * 0.3f, w, th * 0.3f, h.bar);

        h.sel = new ImageView(mContext);
        v.addView(h.sel);
        // The mark is a th square at the top right, inset 0.2 th from the top.
        lgUtil.setViewFLayout(w - th * 1.2f, th * 0.2f, th, th, h.sel);

        h.name = new TextView(mContext);
        h.name.setTextColor(Color.WHITE);
        h.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.36f);
        h.name.setGravity(Gravity.CENTER);
        h.name.setMaxLines(2);
        v.addView(h.name);
        lgUtil.setViewFLayout(0, ih, w, th, h.name);

        v.setTag(h);
        return v;
    }

    private void bind(Cell h, lxFileItem f) {
        h.name.setText(f.fName + "\n" + f.SizeStr);

        boolean card = !f.IsLcd;
        h.bar.setVisibility(card ? View.VISIBLE : View.GONE);
        h.bar.setProgress((int) f.DlPercent);
        // Phone files show no percent.
        h.state.setText(card ? ((int) f.DlPercent + "%") : "");
        // Card files marked -1 (not downloading, or failed) are dimmed.
        h.img.setAlpha((card && f.DlState == -1) ? 0.4f : 1f);

        h.sel.setVisibility(mEdit ? View.VISIBLE : View.GONE);
        h.sel.setImageResource(f.IsSel ? R.mipmap.agree_sel : R.mipmap.agree_nor);

        String th = thumbPath(f);
        if (th == null) {
            // Cancelling keeps an earlier load from landing in this recycled view.
            Picasso.with(mContext).cancelRequest(h.img);
            h.img.setImageDrawable(null);
        } else if (mCellW > 0) {
            // tag(this) lets pause and resume act only on this grid's loads.
            Picasso.with(mContext).load(new File(th)).resize((int) mCellW, (int) mCellH).centerCrop().tag(this).into(h.img);
        } else {
            Picasso.with(mContext).load(new File(th)).fit().centerCrop().tag(this).into(h.img);
        }
    }

    /**
     * The image shown for an item: a picture on the phone itself; a video's .pic thumbnail,
     * which is made here (once, off the UI thread) for a video on the phone that has none.
     */
    private String thumbPath(final lxFileItem f) {
        if (f.isPic() == 1) {
            // A picture still on the card shows no image.
            return f.IsLcd ? f.fPath : null;
        }
        final String pic = f.fPath + LgFile.ePicSuffix;
        if (LgFile.IsExists(pic)) {
            return pic;
        }
        // add returns false for a path already tried, so each video gets one attempt.
        if (f.IsLcd && mThumbTried.add(f.fPath)) {
            mThumbWorker.execute(new Runnable() {
                @Override
                public void run() {
                    if (LgFile.CreateRecThumb(f.fPath)) {
                        // A thumbnail made on the worker is redrawn on the UI thread, and only
                        // when creation succeeded.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updataRlvItem(f);
                            }
                        });
                    }
                }
            });
        }
        return null;
    }
}
