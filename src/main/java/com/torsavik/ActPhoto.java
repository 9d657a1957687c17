/*
 * Shows a swipeable full-screen viewer over the image and video paths passed in the launching
 * intent, with a top bar for delete, file info, share and return. onCreate reads the extras,
 * builds the pager and selects the requested item, and page changes and deletions keep the
 * "n/total" title in step. Deletions are confirmed through the lxDialog callbacks and only
 * collected into a list, which onReturnBtn hands back as the activity result. Sharing is gated on
 * a reachability flag that a background worker refreshes while the activity is resumed and that a
 * Wi-Fi broadcast receiver clears on connect or disconnect.
 */
package com.torsavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.ActBasic;
import com.activity.lgApplication;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgUtil;
import com.cybeRel.lxWiFiUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import com.symax30.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActPhoto extends ActBasic implements lxDialog.Callback {
    private static final String TAG = "ActPhoto";
    /**
     * Extra keys a caller uses to pass the path array, the two boolean flags and the path to open
     * first; onCreate reads all four.
     */
    public static final String  ePathListKey = "ePathListKey";
    public static final String  eIsLocadFile = "eIsLocadFile";
    public static final String  eHasBtmBtnKey = "eHasBtmBtnKey";
    public static final String  eCurSelItem = "eCurSelItem";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Copied from the intent in onCreate; false when the extra or the whole intent is missing.
     */
    private boolean HasBtmBtn = false;
    /**
     * Path to show first; onCreate looks it up in the adapter and clamps the result to a valid
     * page.
     */
    private String CurSelItem = null;
    private String[] PathList = null;
    /**
     * Defaults to true when the extra is absent, but becomes false when there is no intent at all.
     */
    private boolean IsLocadFile = true;

    private FrameLayout mMainView = null;
    private FrameLayout TopView = null;
    private TextView TopTitle = null;
    private lxImg mDelBtn;
    private lxImg mFinfoBtn;
    private lxImg mShareBtn;
    private lxImg mReturnBtn;
    private lgPicViewPager  mViewPager = null;
    private lgPhotoAdapter mAdapter = null;
    /**
     * Paths the user confirmed for deletion, kept without duplicates and handed back to the caller
     * as "DelPaths".
     */
    private final List<String> mDelList = new ArrayList<>();

    private WifiManager mWifiManager = null;
    BroadcastReceiver broadcastReceiver;
    private PlyaViedo mp4;
    /**
     * Reachability result written by the worker thread and cleared by the receiver on connect or
     * disconnect; the share button accepts either this or lxWiFiUtil.Haveshare.
     */
    private boolean haveshare;
    /**
     * Last Wi-Fi state seen; it starts at -1, which matches none of the WifiManager state values,
     * so the first state broadcast is always handled.
     */
    private int WiFiActinState = -1;
    private PopupWindow mFileInFoWindow = null;
    /**
     * Top bar height, recomputed by onUpdataLayout from the smaller of Vx and Vy.
     */
    private float mTvH = 0.0f;
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            if( mAdapter == null ) {
                return;
            }

            // Pager positions are zero-based; adding one gives the 1-based number shown, so the
            // first of five pages reads "1/5", and the log line below subtracts it again to index
            // the list.
            i ++;
            String title = String.format(Locale.ENGLISH, "%d/%d", i, mAdapter.getCount());
            TopTitle.setText(title);
            Log.w(TAG, "onPageSelected: " + mAdapter.getList().get(i-1));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    /**
     * Current worker; the worker loop compares itself with this field, so clearing or replacing it
     * ends the old worker.
     */
    private MyThread mThread = null;
    private lxDialog mDialog = lxDialog.getInstance();
    private boolean isRun = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the size calculation so the bar, buttons and pager follow the new configuration.
        onUpdataLayout();
        Log.i(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if( intent != null ) {
            // Later getIntent calls see the new intent, but the values onCreate already copied
            // into fields stay as they were.
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps the display on and lets the viewer appear over the lock screen and wake the
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.act_photo);
        Intent intent  = getIntent();
        HasBtmBtn = intent != null && intent.getBooleanExtra(eHasBtmBtnKey, false);
        CurSelItem = intent == null ? null : intent.getStringExtra(eCurSelItem);
        PathList = intent == null ? null : intent.getStringArrayExtra(ePathListKey);
        // Unlike the other flag, this one defaults to true when only the extra is missing.
        IsLocadFile = intent != null && intent.getBooleanExtra(eIsLocadFile, true);
        // Views must be found and the adapter created before onUpdataLayout and the code below
        // dereference them.
        lgFindView();
        onUpdataLayout();

        // 开始初始化功能参数，并显示
        mDelList.clear();
        Log.i(TAG, "CurSelItem:" + CurSelItem + "  " + (PathList == null ? 0 : PathList.length) );
        if( PathList != null && PathList.length > 0 ) {
            mAdapter.setList(Arrays.asList(PathList), null);

            // A missing or out-of-range index is clamped: with three paths, -1 becomes page 0
            // ("1/3") and 5 becomes page 2 ("3/3").
            int nIndex = mAdapter.getIndex(CurSelItem);
            nIndex = nIndex < 0 ? 0 :
                    (nIndex >= PathList.length ? PathList.length - 1 : nIndex);
            String title = String.format(Locale.ENGLISH, "%d/%d", nIndex + 1, PathList.length);
            TopTitle.setText(title);
            mViewPager.setCurrentItem(nIndex);
        }

        // With no paths the delete, info and share buttons start disabled, since each of them
        // reads the current adapter item.
        setBtmViewEnable(mAdapter.getCount() > 0);

        mp4 = new PlyaViedo();

        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        register();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the return button, so the deletion list is always
        // delivered as the result.
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reachability worker runs only between onResume and onPause.
        startMThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        mDialog.close();
        lgUtil.lgMsgCancel();
        // Only the adapter click callback checks mp4 for null; the other handlers assume it is
        // still set.
        mp4 = null;
        lgApplication.getInstance().finishActivity(this);
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The Wi-Fi on/off state is only logged, and a repeat of the last state is
                // ignored.
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    if( WiFiActinState == state ) {
                        return;
                    }
                    WiFiActinState = state;
                    switch (state) {
                        case WifiManager.WIFI_STATE_DISABLING: {
                            Log.i(TAG, "正在关闭");
                            break;
                        }
                        case WifiManager.WIFI_STATE_DISABLED: {
                            Log.i(TAG, "已经关闭");
                            break;
                        }
                        case WifiManager.WIFI_STATE_ENABLING: {
                            Log.i(TAG, "正在打开");
                            break;
                        }
                        case WifiManager.WIFI_STATE_ENABLED: {
                            Log.i(TAG, "已经打开");
                            break;
                        }
                        case WifiManager.WIFI_STATE_UNKNOWN: {
                            Log.i(TAG, "未知状态");
                            break;
                        }
                        default:
                            break;
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {//网络状态发生变化
                    // Both a disconnect and a new connection clear haveshare, so the worker stops
                    // skipping and probes reachability again.
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    switch (info.getState()) {
                        case DISCONNECTED: { // 已断开
                            Log.i(TAG, "wifi 已断开连接");
                            haveshare = false;
                            break;
                        }
                        case CONNECTED: { // 已连接
                            Log.d(TAG, "WIFI已连接上---");
                            haveshare = false;
                            break;
                        }
                        case CONNECTING: { // 正在链接
                            Log.i(TAG, "wifi 正在连接");
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    private void lgFindView() {
        mMainView = findViewById(R.id.ActPhotoMainView);
        TopView = findViewById(R.id.ActPhotoTopView);
        TopTitle = findViewById(R.id.ActPhotoTitleText);
        mDelBtn = findViewById(R.id.ActPhotoDelBtn);
        mDelBtn.Init(false, R.mipmap.file_delete_nor, R.mipmap.file_delete_sel);
        mFinfoBtn = findViewById(R.id.ActPhotoFileInFoBtn);
        mFinfoBtn.Init( false,R.mipmap.fileinfor_nor, R.mipmap.fileinfor_sel);
        mShareBtn = findViewById(R.id.ActPhotoShareBtn);
        mShareBtn.Init(false,R.mipmap.setup_shear_nor, R.mipmap.setup_shear_sel);
        mReturnBtn = findViewById(R.id.ActPhotoReturnBtn);
        mReturnBtn.Init( false,R.mipmap.folderbackbtn_nor1, R.mipmap.folderbackbtn_sel);
        mViewPager = findViewById(R.id.ActPhotoViewPager);

        // The adapter is attached to the pager before any item is selected, and its click callback
        // toggles the top bar on each tap of the picture.
        mAdapter = new lgPhotoAdapter(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mAdapter.mClickCbk = str -> {
            if (mp4 != null) {
                mp4.play(R.raw.btnclick,ActPhoto.this);
            }
            TopView.setVisibility(TopView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        };

        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick,ActPhoto.this);
                // eDialogMsgDel is the key the confirmation comes back with in onlxDialogCommit;
                // nothing is removed until then.
                mDialog.showPrompt(ActPhoto.this, ActPhoto.this, eDialogMsgDel, getString(R.string.lgDPrompt_MakeSureDelFile));
            }
        });
        mFinfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick,ActPhoto.this);
                int nItem = mViewPager.getCurrentItem();
                String strPath = mAdapter.GetItem(nItem);
                showFileInFoWindow(strPath);
            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick,ActPhoto.this);
                // Sharing proceeds when either the shared static flag or this activity's flag
                // reports the probe succeeded; otherwise only a message is shown.
                if (lxWiFiUtil.Haveshare || haveshare) {
                    int nItem = mViewPager.getCurrentItem();
                    String strPath = mAdapter.GetItem(nItem);
                    Log.d(TAG, "分享路径--" + strPath);
                    onShareBtn(strPath);
                } else {
                    lgUtil.lgShowMsg(ActPhoto.this, "请切换有效网络");
                }
            }
        });
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp4.play(R.raw.btnclick,ActPhoto.this);
                onReturnBtn();      // 返回
            }
        });
    }

    /**
     * Returns without showing anything when the main view is missing, the path is empty or it does
     * not name an existing regular file.
     */
    private void showFileInFoWindow( final String strPath ) {
        File file = TextUtils.isEmpty(strPath) ? null : new File(strPath);
        if( mMainView == null || file == null || !file.isFile() || !file.exists()) {
            return;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float scrW = (float) displayMetrics.widthPixels;
        float scrH = (float) displayMetrics.heightPixels;
        // The popup is half the screen height and twice as wide as high: on a 1920x1080 screen
        // MenuH is 540, MenuW 1080 and the padding unit PandW 54.
        float MenuH = scrH * 0.5f;
        float MenuW = MenuH * 1000 / 500;
        float PandW = MenuH * 0.1f;

        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        TextView mTextView = new TextView(this);
        layout.addView(mTextView);
        mTextView.setVerticalScrollBarEnabled(true);
        mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        mTextView.setTextColor(Color.WHITE);                                                //设置字体颜色
        // The single-argument setTextSize takes scaled pixels, so 54 * 0.33 gives about 17.8 sp.
        mTextView.setTextSize(PandW * 0.33f);                                                  //设置字体大小
        mTextView.setPadding((int) PandW, (int) (PandW / 2), (int) PandW, (int) (PandW / 2));           //设置填充内容
        mTextView.setLineSpacing(PandW, 0.25f);                                             // 设置 行间距
        lgUtil.setViewFLayout(0, 0, MenuW, MenuH, mTextView);
        lgUtil.setRadius(Integer.MIN_VALUE, 2, Color.WHITE, MenuH * 0.05f, mTextView);

        try {
            boolean isP = lgUtil.checkFType(strPath, "jpg", "png", "jpeg");
            // Video metadata is read only when the extension is not one of the picture types.
            boolean isV = !isP && lgUtil.checkFType(strPath,"mov", "avi", "mp4");
            String sW = "0", sH = "0", sM = null;
            if( isP ) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only the header is parsed, so width and height are
                // filled in without allocating the bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile( strPath, options );
                sW = "" + options.outWidth;
                sH = "" + options.outHeight;
            } else if( isV ) {
                String sDur = null, sRate = null, sMime = null;
                try {
                    MediaMetadataRetriever mMR = new MediaMetadataRetriever();
                    mMR.setDataSource(file.getAbsolutePath());
                    sW = mMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String sVH = mMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (sVH != null) {
                        sH = sVH;
                    }
                    sDur = mMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    sRate = mMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    sMime = mMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    mMR.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A failed or missing width lookup falls back to "0", the same default the height
                // keeps.
                if (sW == null) {
                    sW = "0";
                }
                // Duration arrives in milliseconds: 125000 becomes 125 seconds and is printed as
                // "02:05".
                int nDur = sDur == null ? 0 : Integer.parseInt(sDur) / 1000;    // 获取到的为 ms
                int nRate = sRate == null ? 0 : Integer.parseInt(sRate);
                sM = String.format(Locale.ENGLISH, "%02d:%02d", nDur / 60, nDur % 60);  // 格式化：分秒
                sM = getString(R.string.album_file_info_videoDur) + sM + "\n";  // 合并为综合
                sM += getString(R.string.album_file_info_bitrate) + lgUtil.getSizeStr(nRate) + "/s\n";
                sM += getString(R.string.album_file_info_mimetype) + (sMime == null ? "*" : sMime) + "\n";
                Log.d(TAG, "showFileInFoWindow: " + sM);
            }

            String ctime = null, mtime, endStr = "\n";

            // File creation time needs the java.nio file API from Android O on; older devices get
            // only the modification time, and the creation line is then omitted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path path = file.toPath();
                BasicFileAttributeView basicView = Files.getFileAttributeView(path, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
                BasicFileAttributes attributes = basicView.readAttributes();
                ctime = lgUtil.TimeLong2Str(null, attributes.creationTime().toMillis());
                mtime = lgUtil.TimeLong2Str(null, attributes.lastModifiedTime().toMillis());
            } else {
                mtime = lgUtil.TimeLong2Str(null, file.lastModified());
            }

            // Lines in order: name, width x height, size, creation time if known, modification
            // time, the video block if any, and the parent directory.
            mTextView.setText(
                    getString(R.string.album_file_info_fname) + file.getName() + "\n" +
                    getString(R.string.album_file_info_fwh) + sW + "x" + sH + "\n" +
                    getString(R.string.album_file_info_fsize) + (lgUtil.getSizeStr(file.length())) + endStr +
                    (ctime != null ? getString(R.string.album_file_info_fctime) + ctime + endStr : "") +
                    getString(R.string.album_file_info_fmtime) + mtime + endStr +
                    (sM == null ? "" : sM) +
                    getString(R.string.album_file_info_fpath) + (file.getParent()) + endStr
            );
        } catch (Exception ex) {
            // A failure here only leaves the text unfilled; the popup below is still created and
            // shown.
            ex.printStackTrace();
        }


        mFileInFoWindow = new PopupWindow(layout, (int) MenuW, (int) MenuH);
        mFileInFoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // A focusable, outside-touchable popup with a transparent background closes when the user
        // taps outside it.
        mFileInFoWindow.setFocusable(true);
        mFileInFoWindow.setOutsideTouchable(true);
        mFileInFoWindow.update();
        mFileInFoWindow.setOnDismissListener( ()->{} );

        // The offsets centre the popup on the screen relative to the anchor: at 1920x1080 with a
        // 1080x540 popup, x is 420 and y is -810.
        mFileInFoWindow.showAsDropDown(mMainView, (int) (scrW-MenuW) / 2, (int) (-scrH + (scrH - MenuH) / 2));
    }

    private void onUpdataLayout() {
        // Four square buttons sit flush at the right of the top bar; with Vx 1920 and Vy 1080 the
        // bar is 118.8 high and the buttons start at 1444.8, 1563.6, 1682.4 and 1801.2.
        float mW = Vx;
        float mH = Vy;
        float mHeight = Math.min(mW, mH);
        mTvH = mHeight * 0.11f;
        float bw = mTvH;
        float bh = bw;

        float mtw = mW - bw * 4;

        lgUtil.setViewFLayout(0, 0, mW, mTvH, TopView);
        lgUtil.setViewFLayout(0, 0, mW, mTvH, TopTitle);
        lgUtil.setViewFLayout(mtw, 0, bw, bh, mDelBtn);
        lgUtil.setViewFLayout(mtw+=bw, 0, bw, bh, mFinfoBtn);
        lgUtil.setViewFLayout(mtw+=bw, 0, bw, bh, mShareBtn);
        lgUtil.setViewFLayout(mtw+=bw, 0, bw, bh, mReturnBtn);

        Log.d(TAG, "onUpdataLayout: " + mTvH +" "+ mHeight +" "+ getBarH());
        lgUtil.setViewFLayout(0, 0, mW, mH, mViewPager);
        // The title text is half the bar height, given in raw pixels so it scales with the
        // computed bar.
        TopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTvH * 0.5f);
    }

    /**
     * The return button is left out so the user can always leave, even after deleting every item.
     */
    private void setBtmViewEnable(boolean enable) {
        mDelBtn.setEnable(enable);
        mFinfoBtn.setEnable(enable);
        mShareBtn.setEnable(enable);
    }

    private void onReturnBtn() {
        Intent intent = new Intent();
        // The result is RESULT_OK even when nothing was deleted, in which case the array is empty.
        intent.putExtra("DelPaths", mDelList.toArray(new String[0]));
        this.setResult(RESULT_OK, intent);
        finish();
    }

    private void onShareBtn(String strPath) {
        // strPath comes from the share button; the current pager index here is only logged.
        if( mAdapter == null || (mViewPager == null) ) {
            return;
        }

        int nItem = mViewPager.getCurrentItem();
        Log.i(TAG, "分享: " + nItem + "  " + strPath);
        // From Android 11 on, a content URI is built through FileProvider with the fixed
        // authority; earlier versions ask lgUtil for a URI and stop with a failure message if none
        // comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// android 11 以上版本
            Uri uri = FileProvider.getUriForFile(ActPhoto.this, "com.mydomain.fileproviders", new File(strPath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Only the listed picture and video extensions start a chooser; any other file is
            // silently ignored.
            if (lgUtil.checkFType(strPath, "jpeg", "jpg", "png", "gif")) {
                //有分享的目的类型
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                this.startActivity(Intent.createChooser(shareIntent, getString(R.string.AlbumChooserTitle_ShareImg)));
            } else if (lgUtil.checkFType(strPath, "mov", "mp4", "avi", "3gp")) {
                // The video intent carries read and write URI grants, the image intent none.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//读写Uri权限
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                this.startActivity(Intent.createChooser(shareIntent, getString(R.string.AlbumChooserTitle_ShareRec)));
            }
        } else {
            //Android 11以下仍使用原来的方式~
            Uri uri = lgUtil.getPathOfSystem(ActPhoto.this, strPath);
            if (uri == null) {
                lgUtil.lgShowMsg(ActPhoto.this, getString(R.string.ShowMsg_Fail));
                return;
            }
            //android 11以下
            if (lgUtil.checkFType(strPath, "jpeg", "jpg", "png", "gif")) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                this.startActivity(Intent.createChooser(shareIntent, getString(R.string.AlbumChooserTitle_ShareImg)));
            } else if (lgUtil.checkFType(strPath, "mov", "mp4", "avi", "3gp")) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//读写Uri权限
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                this .startActivity(Intent.createChooser(shareIntent, getString(R.string.AlbumChooserTitle_ShareRec)));
            }
        }
    }

    private void startMThread() {
        // Stopping first clears mThread, so the old worker sees it is no longer current and exits
        // even though isRun is set back to true.
        stopMThread();
        isRun = true;
        if ( mThread == null ) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        if ( mThread != null ) {
            // Clearing isRun and mThread is what ends the loop; the interrupt alone would not.
            isRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Key tying the delete prompt to its confirmation in onlxDialogCommit.
     */
    private static final int eDialogMsgDel = 101;
    @Override
    public void onlxDialotChose(int nKey, Map.Entry<String, Integer> val) {

    }

    @Override
    public void onlxDialogTimeOut(int nKey) {
        // A prompt that times out is closed without deleting anything.
        mDialog.close();
    }

    @Override
    public void onlxDialogCancel(int nKey) {
        mp4.play(R.raw.btnclick,ActPhoto.this);                      // 取消
    }

    @Override
    public void onlxDialogDismiss(int nKey) {
    }

    @Override
    public void onlxDialogCommit(int nKey) {
        switch ( nKey ) {
            case eDialogMsgDel : {
                mp4.play(R.raw.btnclick,ActPhoto.this);            // 确定删除
                if (mViewPager == null) {
                    break;
                }
                int nItem = mViewPager.getCurrentItem();
                String path = mAdapter.GetItem(nItem);
                // The path is recorded once even if the same path appears again and gets deleted
                // twice.
                if (!mDelList.contains(path)) {
                    mDelList.add(path);
                }
                // Resetting the adapter after removal makes the pager rebuild its pages from the
                // shortened list.
                mAdapter.delItem(nItem);
                mViewPager.setAdapter(mAdapter);
                int count = mAdapter.getCount();
                if( count > 0  ) {
                    // The index is clamped to the new end: deleting the last of three items (index
                    // 2) leaves two, selects index 1 and shows "2/2".
                    nItem = nItem < count ? nItem : (count - 1);
                    mViewPager.setCurrentItem(nItem);
                    if( TopTitle != null ) {
                        TopTitle.setText((nItem+1)+"/"+count);
                    }
                } else {
                    if( TopTitle != null ) {
                        TopTitle.setText( "0/0");
                    }
                }

                setBtmViewEnable(count > 0);

                mDialog.close();
                break;
            }
        }
    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Runs until stopMThread clears isRun or starts another worker; interrupt alone does
            // not end this loop, because the loop body never checks the interrupted flag.
            while ( isRun && mThread == this ) {
                // Once both flags are true the worker keeps looping without probing until the
                // receiver clears haveshare.
                if (lxWiFiUtil.Haveshare && haveshare) {
                    continue;
                }
                // The probe result is written both here and to the shared static flag, so both
                // share checks see it.
                haveshare = ActPhoto.isOnline();
                lxWiFiUtil.Haveshare = haveshare;
            }
        }
    }

    /**
     * Returns true only if opening a stream to the URL succeeds; any IOException, such as no route
     * or a timeout, counts as offline. The stream is opened and closed at once, never read.
     */
    public static  boolean isOnline() {
        try {
            URL url = new URL("https://www.baidu.com");//URL对象
            url.openStream().close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
