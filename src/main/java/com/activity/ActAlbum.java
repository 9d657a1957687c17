/*
 * Album screen that merges files found in local folders with the file list reported by a connected
 * device's storage card. It shows them in a grid filtered to photos or videos, and lets the user
 * open, select, share, delete or download items. onCreate reads the intent extras, builds and lays
 * out the views, starts the MyThread poller and registers itself as mPro's callback. A loader
 * thread fills mLcList and mSdList and merges them into mAllList, and onFileListCbk later rebuilds
 * mAllList with the device entries added. MyThread starts downloads and onDlStateCbk applies their
 * progress; mAllList's monitor and DlLock guard the list and item state shared by the UI thread,
 * workers, poller and callbacks.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.lgGridApt;
import com.adapter.lxFileItem;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.cybeRel.LgFile;
import com.cybeRel.MediaUtils;
import com.cybeRel.PlyaViedo;
import com.cybeRel.lgUtil;
import com.torsavik.ActPhoto;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own grid click, long-click and scroll listener, the adapter's
 * download-button and filter callback, the dialog callback and mPro's callback, so every one of
 * those events lands in the methods below.
 */
public class ActAlbum extends ActBasic implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, lgGridApt.DlBtnClick, lxDialog.Callback, lgGridApt.FilterCbk, lgPro.Callback {

    private static final String TAG = "ActAlbum";

    /**
     * Dialog ids passed to mDialog and switched on in onlxDialogCommit. The two stop-download ids
     * differ only in the result code, 1 or 0, that is set before finishing.
     */
    private static final int eDialogMsgDel = 300;
    private static final int eDialogWaitDel = 301;
    public static final int eDialogStopDown = 302;
    public static final int eDialogStopDown1 = 303;


    /**
     * Chooses which part of mAllList the grid shows: upFilter receives 0 for Pic and 1 for Rec.
     * MyThread also picks its download branch by this value.
     */
    public enum AlbumModel {
        Pic,
        Rec,
    }

    public AlbumModel mAlbumModel = AlbumModel.Pic;
    /**
     * Intent extra read in onCreate: any value other than eAlbumModelPic (0) selects Rec, and a
     * missing extra leaves Pic.
     */
    public static final String eAlbumModelKey = "AlbumTypeKey";
    public static final int eAlbumModelPic = 0;
    public static final int eAlbumModelRec = 1;

    /**
     * Activity 从那个页面过来的  Key
     */
    private int AlbumFromAct = -1;
    /**
     * Read into AlbumFromAct in onCreate, which stays -1 when the extra is absent.
     */
    public static final String eAlbumFromKey = "AlbumFromAct";
    public static final int eAlbumFromMain = 0;
    public static final int eAlbumFromPlay = 1;


    private lxImg mBackBtn;
    private lxImg mReturnBtn;

    private lxHTextBtn mPicBtn;
    private lxHTextBtn mRecBtn;
    private View mLine;

    //gridView
    public GridView mGridView = null;
    private lgGridApt mGridApt = null;

    /**
     * mLcList holds files from the local folders and mSdList the files already in the SD download
     * folder. mAllList is their merge plus device-only entries and is the list the adapter is
     * given. Code that rebuilds or appends to mAllList holds its monitor.
     */
    private final List<lxFileItem> mLcList = new ArrayList<>();
    private final List<lxFileItem> mSdList = new ArrayList<>();
    private final List<lxFileItem> mAllList = new ArrayList<>();
    /**
     * Request codes switched on in onActivityResult; only ActPhotoRequestCode acts on the returned
     * data.
     */
    public static final int GotoCntWiFiRequestCode = 108;
    public static final int ShareRequestCode = 200;
    public static final int ShareLogRequestCode = 201;
    public static final int ActPhotoRequestCode = 202;

    /**
     * onCreate sets this object's Interface to the activity, which routes its callbacks (file
     * list, download state, connection state, ondown) into this class.
     */
    private lgPro mPro = lxSigPro.getLogicInstance();

    private lxImg mDeleteBtn;
    private lxImg mShareBtn;
    private lxImg mEditBtn;

    /**
     * imgPaths and recPaths are emptied and refilled by getSelPath on each share click, then read
     * by onShareFile.
     */
    private final ArrayList<String> avEditPaths = new ArrayList<>();
    private final ArrayList<String> imgPaths = new ArrayList<>();
    private final ArrayList<String> recPaths = new ArrayList<>();
    /**
     * Poller created by startMThread. It stays paused until onResume clears isPause, and onDestroy
     * stops it.
     */
    private MyThread mThread = null;
    /**
     * Guards download fields on lxFileItem objects across MyThread, onDlStateCbk, item clicks and
     * deletion of selected items.
     */
    private final Object DlLock = new Object();

    private PlyaViedo mp4;
    /**
     * Name of the last video passed to the media store by ondown; a repeated callback with the
     * same name is dropped.
     */
    private String last_name = "";
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity; ondown
     * posts its delayed media-store work here.
     */
    private Handler UI_Handler = new Handler();
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * The order matters. The extras are read first because InitGridView applies mAlbumModel, and
     * mhandler must exist before onFindView starts the loader thread that posts to it. The views
     * must exist before listeners and layout are set, and the poller is started before mPro's
     * callback is pointed here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_album);

        mp4 = new PlyaViedo();
        mhandler = new LoadHandler();
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            AlbumFromAct = mBundle.getInt(eAlbumFromKey, -1);
            int albumModel = mBundle.getInt(eAlbumModelKey, eAlbumModelPic);
            mAlbumModel = (albumModel == eAlbumModelPic) ? AlbumModel.Pic : AlbumModel.Rec;
        }

        onFindView();
        onSetListenerCbk();
        lgSetLayout();

        startMThread();
        mPro.Interface = this;
        // CntState stays -1 when neither branch runs. When CntState() is 0, Connect is called;
        // when it is 5 and the card is online, GetSdDir(3) asks for the directory, whose answer
        // arrives in onFileListCbk.
        int CntState = -1;
        if (mPro.CntState() == 0) {
            CntState = mPro.Connect("172.16.11.1");
        } else if (mPro.CntState() == 5) {
            if (mPro.sdCarIsOnline()) {
                CntState = mPro.GetSdDir(3);
            }
        }
        Log.i(TAG, "onCreate: " + mPro.CntState() + "   " + CntState);

    }

    /**
     * Resets the adapter's shared downstate to -1 and redraws the grid. onReturn checks downstate
     * for 1 before offering to stop a download. Clearing isPause lets MyThread start downloads
     * again; onPause sets it back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lgGridApt.downstate = -1;
        mGridApt.notifyDataSetChanged();
        onSetEditBtnEnable(mGridApt.getCount() > 0);
        mThread.isPause = false;
    }

    @Override
    protected void onPause() {
        mThread.isPause = true;

        super.onPause();

    }

    /**
     * SdDlStop runs before the poller is told to exit. stopMThread's interrupt ends the thread's
     * sleep in delay, which makes run break or return.
     */
    @Override
    protected void onDestroy() {
        mPro.SdDlStop();
        stopMThread();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onReturn(false);

    }

    /**
     * isLastAlbum is true for the home button and false for the back key and the return button. In
     * edit mode the call only leaves edit mode. When lgGridApt.downstate is 1, a stop-download
     * prompt appears, and its commit finishes with result 1 or 0 to match isLastAlbum. Otherwise
     * the activity finishes at once with that result.
     */
    private void onReturn(boolean isLastAlbum) {
        if (mGridApt.isEdit()) {
            onSetGridAptEditState(false);
        } else {
            if (lgGridApt.downstate == 1 & isLastAlbum) {
                mDialog.showPrompt5(this, this, eDialogStopDown, getString(R.string.stopdown));//停止下载
            } else if (lgGridApt.downstate == 1 & !isLastAlbum) {
                mDialog.showPrompt5(this, this, eDialogStopDown1, getString(R.string.stopdown));//停止下载
            } else {
                setResult((isLastAlbum) ? 1 : 0, null);
                finish();

            }

        }
    }

    /**
     * Looks up the buttons and gives each its normal and selected images. InitGridView comes last
     * because it calls onSetAlbumModel, which selects mPicBtn or mRecBtn and shows or hides the
     * delete, share and edit buttons.
     */
    private void onFindView() {
        mBackBtn = findViewById(R.id.ActLcAlbumBackBtn);
        mBackBtn.Init(false, R.mipmap.home_nor, R.mipmap.home_sel);

        mReturnBtn = findViewById(R.id.ActLcAlbumReturnBtn);
        mReturnBtn.Init(false, R.mipmap.folderbackbtn_nor, R.mipmap.folderbackbtn_sel);

        mPicBtn = findViewById(R.id.ActLcAlbumPicBtn);
        mPicBtn.Set(R.mipmap.pic_h_icon, R.mipmap.pic_l_icon, null, 0x99666666, 0xFFFFFFFF);

        mRecBtn = findViewById(R.id.ActLcAlbumRecBtn);
        mRecBtn.Set(R.mipmap.video_h_icon, R.mipmap.video_l_icon, null, 0x99666666, 0xFFFFFFFF);

        mLine = findViewById(R.id.ActLcAlbumLine);

        mDeleteBtn = findViewById(R.id.ActLcAlbumItemDel);
        mDeleteBtn.Init(false, R.mipmap.file_delete_nor, R.mipmap.file_delete_sel);

        mShareBtn = findViewById(R.id.ActLcAlbumItemShare);
        mShareBtn.Init(false, R.mipmap.setup_shear_nor, R.mipmap.setup_shear_sel);

        mEditBtn = findViewById(R.id.ActLcAlbumItemEdit);
        mEditBtn.Init(false, R.mipmap.file_edit_nor, R.mipmap.file_edit_sel);

        InitGridView();
    }


    /**
     * Wires the grid to this activity and gives the adapter mAllList while it is still empty. It
     * then shows a loading dialog with a 10000 ms timeout while a worker scans the folders.
     */
    private void InitGridView() {
        mGridView = findViewById(R.id.ActLcAlbumGridView);

        mGridView.setOnItemLongClickListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);

        mGridApt = new lgGridApt(this, mGridView);
        mGridApt.mDlBtnCbk = this;
        mGridApt.setFilterCbk(this);
        mGridApt.setList(mAllList, false);
        mGridView.setAdapter(mGridApt);

        Log.w(TAG, "InitGridView: [" + mAlbumModel + "] 加载列表:" + mGridApt.getCount());

        onSetAlbumModel(mAlbumModel);
        onSetEditBtnEnable(false);

        mDialog.showLoad(this, this, eDialogWaitDel, 10000, null);

        // Scans folders off the UI thread. Below Android Q the paths come from lgPro; from Q on
        // they sit under the app's external Pictures directory. The first scan clears mLcList
        // (isClear true) and later scans append to it; mSdList is appended to without clearing.
        // TypeFlag 2 accepts both video and image extensions.
        new Thread(() -> {
            String sd=null;
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // 加载本地文件
                String MVPath = lgPro.getMVPath(ActAlbum.this);
                onLoadLcFile(mLcList, MVPath, true, 2);
                // 加载本地文件
                 sd = lgPro.getSdPath(ActAlbum.this);

                onLoadLcFile(mSdList, sd, false, 2);
                // The extra picture folder is scanned only when sdCarIsFull() returns a value
                // other than 0 or 1.
                if (mPro.sdCarIsFull() != 0 && mPro.sdCarIsFull() != 1) {
                    String PicturePath = lgPro.getLCPath(ActAlbum.this);
                    onLoadLcFile(mLcList, PicturePath, false, 2);

                }


            } else {
                // 加载本地文件
                String path= getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/MV/";  //本地MV
                // getExternalFilesDir may create the folder, but onLoadLcFile returns -2 for a
                // path that LgFile.IsExists rejects and leaves the list untouched.
                onLoadLcFile(mLcList, path, true, 2);


                // 加载本地文件
                 sd = getSDPath(ActAlbum.this);

                onLoadLcFile(mSdList, sd, false, 2);
                if (mPro.sdCarIsFull() != 0 && mPro.sdCarIsFull() != 1) {
                    String PicturePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"; //Picture 照片和录像
                    onLoadLcFile(mLcList, PicturePath, false, 2);
                }

            }
            Log.e(TAG, "getSDPath22：" + sd);
            //相册添加文件列表显示

            synchronized (mAllList) {
                // Appended under mAllList's monitor, which MyThread and onFileListCbk's worker
                // also take before touching the list.
                mAllList.addAll(mLcList);
                mAllList.addAll(mSdList);

            }

            // Message 110 makes LoadHandler close the loading dialog. The UI-thread task below
            // also closes it after handing the list to the adapter.
            mhandler.obtainMessage(110).sendToTarget();


            //读取文件List
            runOnUiThread(() -> {
                onSetAptList();
                mDialog.close();
            });
        }).start();



    }
    /**
     * Assigned in onCreate before onFindView runs, because the loader thread started from
     * InitGridView posts to it.
     */
    LoadHandler mhandler;

    /**
     * Returns the folder in which device downloads are expected, creating it when missing. Below Q
     * it is lgPro's SD path, used only when the external Pictures directory is available;
     * otherwise the result is null. From Q on it is a "Picture_SD" folder in app-specific external
     * storage.
     */
    private String getSDPath(Context context) {
        String LrPath = null;

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //旧版本存入指定SD定位
            if (context.getExternalFilesDir( Environment.DIRECTORY_PICTURES)!=null){
                LrPath= lgPro.getSdPath(this);
           File sdDir=new File(  LrPath);//获取跟目录
           if (!sdDir.exists()){
               sdDir.mkdirs();
           }
            }
        } else {
            //卸载 后台SD卡文件自动消失
            LrPath=getExternalFilesDir("Picture_SD").getAbsolutePath();
            File sdDir=new File(  LrPath);//获取跟目录
            if (!sdDir.exists()){
                sdDir.mkdirs();
            }
        }

        Log.d(TAG, "LU1111"+LrPath);
        return LrPath;
    }

    /**
     * Adds one lxFileItem per directory entry whose name passes the extension test for TypeFlag: 0
     * for images, 1 for .mov/.mp4, and any other value for both. Returns 0 after scanning, -1 for
     * a null or empty path, -2 if LgFile.IsExists rejects it, -3 if it is not a directory and -4
     * if it cannot be listed. The scan holds the activity's monitor.
     */
    public int onLoadLcFile(List<lxFileItem> listItems
            , String path, boolean isClear, int TypeFlag) {
        synchronized (this) {
            //判断路径是否存在
            if (path == null || path.equals("")) {
                return -1;
            }
            // A null list is replaced by a local one, so the scan still runs but the caller never
            // sees what it found.
            if (listItems == null) {
                listItems = new ArrayList<>();
            }
            if (isClear) {
                if (listItems != null) {
                    listItems.clear();
                }
            }
            Log.i(TAG, "路径: " + path + " [" + path + "]");
            if (!LgFile.IsExists(path)) {
                Log.e(TAG, "件夹路径 异常/不存在：" + path);
                return -2;
            }
            File f = new File(path);
            if (!f.isDirectory()) {
                Log.e(TAG, "不是文件夹路径：" + path);
                return -3;
            }
            // File.list returns null when the directory cannot be read, which gives the -4 result.
            String[] fls = f.list();
            if (fls == null) {
                return -4;
            }

            Log.i(TAG, "   文件夹: [" + fls.length + "] : " + path);

            boolean isOk;
            // Each entry name is tested only by lgUtil.checkFType1 against the chosen extensions.
            // For example, with TypeFlag 2 both "a.mp4" and "b.png" pass, while with TypeFlag 0
            // only "b.png" does.
            for (String folderName : fls) {
                //过滤文件夹

                isOk = false;


                if (TypeFlag == 0) {
                    isOk = lgUtil.checkFType1(folderName, ".jpg", ".jpeg", ".png");

                } else if (TypeFlag == 1) {
                    isOk = lgUtil.checkFType1(folderName, ".mov", ".mp4");

                } else {
                    isOk = lgUtil.checkFType1(folderName, ".mov", ".mp4", ".avi", ".jpg", ".jpeg", ".png");
                }
                if (isOk) {

                    Log.i(TAG, String.format(Locale.ENGLISH, "      ++> Name:%s  %s", folderName, LgFile.fileSize(lgUtil.getFolderPath(path, folderName))));

                    lxFileItem fileItem = new lxFileItem(folderName, path);
                    // Duplicates are judged by name alone. If a second folder also holds "x.jpg",
                    // the item from the first folder scanned stays and the second is skipped.
                    if (checkIsExists(listItems, folderName) == 0) {
                        listItems.add(fileItem);
                    }

                }
            }
        }
        Log.i(TAG, "list.size(): " + listItems.size());
        return 0;
    }
    /**
     * Linear search on fName. Returns 1 when found, 0 when absent, and -1 for a null list or an
     * empty name. Callers add only on 0, so an empty name is never added.
     */
    private int checkIsExists(List listItems, String Name) {
        if (listItems == null || TextUtils.isEmpty(Name)) {
            return -1;
        }
        lxFileItem item;
        for (Object o : listItems) {
            item = (lxFileItem) o;
            if (Name.equals(item.fName)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Switches tabs: highlights the matching button, refilters the adapter with 0 for photos or 1
     * for videos, and always leaves edit mode.
     */
    private void onSetAlbumModel(AlbumModel modelType) {
        mAlbumModel	= modelType;
        mPicBtn.Select(mAlbumModel == AlbumModel.Pic);
        mRecBtn.Select(mAlbumModel == AlbumModel.Rec);

        mGridApt.upFilter(mAlbumModel == AlbumModel.Pic ? 0 : 1);

        onSetGridAptEditState(false);

    }


    /**
     * Each handler plays the click sound through mp4 first. The home button calls onReturn(true)
     * and the return button calls onReturn(false). The tab buttons do nothing when their tab is
     * already shown, so no sound plays and no refilter happens.
     */
    private void onSetListenerCbk() {

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                onReturn(true);
            }
        });

        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                onReturn(false);
            }
        });

        mPicBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn Btn) {
                if (mAlbumModel != AlbumModel.Pic) {
                    mp4.play(R.raw.btnclick, ActAlbum.this);
                    onSetAlbumModel(AlbumModel.Pic);
                }
            }
        });
        mRecBtn.setOnClick(new lxHTextBtn.OnClick() {
            @Override
            public void lxHTextBtnOnClick(lxHTextBtn Btn) {
                if (mAlbumModel != AlbumModel.Rec) {
                    mp4.play(R.raw.btnclick, ActAlbum.this);
                    onSetAlbumModel(AlbumModel.Rec);
                }
            }
        });


        // The first press enters edit mode. A press while editing asks for confirmation, and the
        // commit is handled as eDialogMsgDel in onlxDialogCommit.
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                if (mGridApt.isEdit()) {
                    mDialog.showPrompt(ActAlbum.this, ActAlbum.this, eDialogMsgDel, getString(R.string.lgDPrompt_MakeSureDelFile));
                } else {
                    onSetGridAptEditState(true);
                }
            }
        });
        // Returning false leaves the long press unconsumed.
        mDeleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        // Collects the selected image and video paths from the adapter, hands them to onShareFile
        // and then leaves edit mode.
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                Log.d(TAG, "分享");
                imgPaths.clear();
                recPaths.clear();
                mGridApt.getSelPath(imgPaths, recPaths);
                onShareFile();
                onSetGridAptEditState(false);
            }
        });
        // mEditBtn's selected state is kept equal to the edit mode by onSetGridAptEditState, so
        // toggling it flips edit mode.
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp4.play(R.raw.btnclick, ActAlbum.this);
                onSetGridAptEditState(!mEditBtn.getSel());
            }
        });
        // In edit mode a long press calls setAllSel(3) and refreshes which of delete and share are
        // enabled. Outside edit mode it returns false and does nothing.
        mEditBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mGridApt.isEdit()) {
                    mGridApt.setAllSel(3);
                    onSetDelShareBtnState(mGridApt.hasSel());
                    return true;
                } else {
                    return false;
                }
            }
        });

    }
    /**
     * Images take priority. If any image is selected, all of them go to one chooser whose title
     * ends with the count, for example " : 3", and selected videos are not shared. With no images,
     * only the first selected video is shared, titled with its file name. The list that was used
     * is cleared.
     */
    private void onShareFile() {
        if (imgPaths.size() > 0) {
            lgUtil.ShareImages(this, imgPaths, getString(R.string.AlbumChooserTitle_ShareImg) + " : " + imgPaths.size(), ShareRequestCode);
            imgPaths.clear();
        } else if (recPaths.size() > 0) {
            String path = recPaths.get(0);
            try {
                File file = new File(path);
                lgUtil.ShareVideos(this, path, getString(R.string.AlbumChooserTitle_ShareRec) + " : " + file.getName(), ShareRequestCode);
            } catch (Exception ignored) {
            }
            recPaths.clear();
        }
    }

    /**
     * Disabling the edit button also forces edit mode off. Callers pass count > 0, so the grid
     * leaves edit mode whenever it becomes empty.
     */
    private void onSetEditBtnEnable(boolean enable) {
        mEditBtn.setEnable(enable);
        if (!enable) {
            onSetGridAptEditState(false);
        }
    }
    private void onSetDelShareBtnState(boolean enable) {
        mDeleteBtn.setEnable(enable);
        mShareBtn.setEnable(enable);
    }
    /**
     * Applies the edit state in one place. It sets the adapter flag, disables the home button
     * while editing, shows delete and share only in edit mode, mirrors the mode in mEditBtn's
     * selection, and enables delete and share only when something is selected.
     */
    private void onSetGridAptEditState(boolean isEdit) {
        mGridApt.setEdit(isEdit);

        mBackBtn.setEnable(!isEdit);


        mDeleteBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mShareBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mEditBtn.setSel(isEdit);

        onSetDelShareBtnState(mGridApt.hasSel());
    }

    /**
     * Sizes every view from Vx and Vy, with baseSize equal to Vy*0.1. For example, with Vx 2000
     * and Vy 1000: the corner buttons are 130x100, each tab button is (2000-260)*0.6/2 = 522 wide
     * on either side of 1000, and btnMargin is 110. The grid then sits at (110, 210) and measures
     * 1780x680.
     */
    private void lgSetLayout() {
        float baseSize = Vy * 0.1f;
        float btnWidth	= baseSize * 1.3f;
        float btnHeight = baseSize;
        float pRbtnWidth = (Vx - (btnWidth * 2)) * 0.6f / 2;
        float btnMargin			= baseSize * 1.1f;
        float gridViewTop	    = baseSize;
        float gridHeight        = (Vy - baseSize);
        float gridWidth 		= (Vx - (btnMargin * 2));
        float gridMarginTop 	= (btnMargin);
        float mGridMargins  	= (btnMargin * 2);
        lgUtil.setViewFLayout(0,0, btnWidth, btnHeight, mBackBtn);
        lgUtil.setViewFLayout(Vx - btnWidth,0, btnWidth, btnHeight, mReturnBtn);
        lgUtil.setViewFLayout(Vx/2 - pRbtnWidth,0, pRbtnWidth, btnHeight, mRecBtn);
        lgUtil.setViewFLayout(Vx/2,0, pRbtnWidth, btnHeight, mPicBtn);

        lgUtil.setViewFLayout(0,btnHeight-1, Vx, 1, mLine);

        // Centres the square bottom buttons within the width of a top button; with 130 and 100
        // this gives an offset of 15.
        float margBtn =(btnWidth - btnHeight)/2;
        lgUtil.setViewFLayout(margBtn,Vy - btnHeight , btnHeight, btnHeight, mDeleteBtn);
        lgUtil.setViewFLayout(btnMargin,Vy - btnHeight , btnHeight, btnHeight, mShareBtn);
        lgUtil.setViewFLayout(Vx - btnHeight - margBtn,Vy - btnHeight , btnHeight, btnHeight, mEditBtn);

        lgUtil.setViewFLayout(btnMargin,gridViewTop+gridMarginTop, gridWidth, gridHeight - mGridMargins, mGridView);
        // Uses 4 columns when lgUtil.isPad reports true, otherwise 3; the horizontal spacing
        // equals btnMargin.
        mGridView.setNumColumns((lgUtil.isPad(this)) ? 4 : 3);
        mGridView.setHorizontalSpacing((int) btnMargin);
        mGridView.setVerticalSpacing((int) (Idn * 2));
        mGridApt.setVw(gridWidth);

        int paddingBtnValue = (int) (Idn / 2);
        mDeleteBtn.setPadding(paddingBtnValue,paddingBtnValue,paddingBtnValue,paddingBtnValue);
    }
    /**
     * Touches views, so it runs on the UI thread; the loader and onFileListCbk's worker reach it
     * through runOnUiThread. It re-sets mAllList on the adapter, reapplies the current tab's
     * filter, and enables editing only when the adapter's count is above zero.
     */
    private void onSetAptList() {
        synchronized (mAllList) {
            Log.w(TAG, "onFileListCbk: 前" + mAllList.size() + " " + mLcList.size() + " " + mSdList.size());
            mGridApt.setList(mAllList, false);
            mGridApt.upFilter(mAlbumModel == AlbumModel.Pic ? 0 : 1);
            onSetEditBtnEnable(mGridApt.getCount() > 0);
            Log.w(TAG, "onFileListCbk: 后" + mAllList.size() + " " + mLcList.size() + " " + mSdList.size());

        }
    }


    /**
     * stopMThread first signals any previous poller and drops the reference, then a new thread is
     * created and started.
     */
    private void startMThread() {
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    /**
     * IsExit ends the loop at its next check, and interrupt wakes a sleeping delay, which returns
     * true so run breaks out or returns.
     */
    private void stopMThread() {
        if (mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Returns true only when the sleep is interrupted, which the poller treats as a stop request;
     * it returns false after a full sleep.
     */
    private boolean delay(long time) {
        try {
            Thread.sleep(time);
            return false;
        } catch (InterruptedException e) {
            return true;
        }
    }


    /**
     * Loops with a 10 ms sleep. When not paused, with the card online and not in edit mode, it
     * asks the adapter for the next item to download and calls mPro.SdDlStart. The type is 1 for a
     * photo, 0 for a video when checkThDl() is true (result in ThumState) and 2 when checkFlDl()
     * is true (result in DlState). A busy result waits 100 ms and retries on a later pass.
     */
    public class MyThread extends Thread {
        public boolean IsExit = false;
        public boolean HasSdCar = false;
        /**
         * Starts paused, so no download starts before onResume runs.
         */
        public boolean isPause = true;

        private static final long eDlayTime = 100;

        @Override
        public void run() {
            lxFileItem needDlFitem;
            while (!IsExit) {
                if (delay(10)) {
                    break;
                }
                // Refreshed on every pass, so no new download starts once sdCarIsOnline() turns
                // false.
                boolean lastHasSdCar = mPro.sdCarIsOnline();
                if (lastHasSdCar != HasSdCar) {
                    HasSdCar = lastHasSdCar;
                }



                if (!isPause) {
                    if (HasSdCar) {
                        if (mGridApt != null) {
                            // No downloads start while items are being selected; continue returns
                            // to the 10 ms sleep.
                            if (mGridApt.isEdit()) {
                                continue;
                            }

                            // Holds mAllList's monitor while picking and starting a download, so
                            // onFileListCbk's worker cannot rebuild the list in the middle.
                            synchronized (mAllList) {
                                if (mAlbumModel == AlbumModel.Pic) {
                                    lxFileItem Fitem = mGridApt.getNeedDlItem();
                                    if (Fitem != null) {
                                        if (Fitem.isPic() == 1) {
                                            // 图片下载
                                            Fitem.dlRet = mPro.SdDlStart(1, Fitem.fPath, Fitem.fName, Fitem.fOffset);

                                            // When the download is busy, the item's DlState is
                                            // left unchanged, so getNeedDlItem can offer it again
                                            // after the 100 ms wait. An interrupt during the wait
                                            // ends the thread.
                                            if (Fitem.dlRet == lgPro.eidDownloadBusy()) {

                                                if (delay(eDlayTime)) {
                                                    return;
                                                }
                                                continue;
                                            }
                                            // A photo that fails to start goes back to DlState 0,
                                            // whereas a video file that fails to start gets -1.
                                            Fitem.DlState = (Fitem.dlRet >= 0) ? 1 : 0;
                                            Log.i(TAG, "PIC 需下载文件:  " + Fitem.toString());

                                            //下载UI刷新列表
                                            synchronized (DlLock) {
                                                // Only a download that started is pushed to the
                                                // grid; the refresh itself runs later on the UI
                                                // thread.
                                                needDlFitem = (Fitem.dlRet >= 0) ? Fitem : null;
                                                if (needDlFitem != null) {
                                                    lxFileItem finalNeedDlFitem = needDlFitem;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mGridApt.updataRlvItem(finalNeedDlFitem);
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                    }
                                } else if (mAlbumModel == AlbumModel.Rec) {
                                    // Video branch: a pending first part (checkThDl) is started
                                    // before the file itself (checkFlDl), each on its own pass.
                                    needDlFitem = mGridApt.getNeedDlItem();
                                    if (needDlFitem != null) {
                                        if (needDlFitem.isRec() == 1) {
                                            if (needDlFitem.checkThDl()) {
                                                needDlFitem.dlRet = mPro.SdDlStart(0, needDlFitem.fPath, needDlFitem.fName, needDlFitem.fOffset);
                                                if (needDlFitem.dlRet == lgPro.eidDownloadBusy()) {
                                                    if (delay(eDlayTime)) {
                                                        return;
                                                    }
                                                    continue;
                                                }

                                                // Success sets ThumState to 1; onDlStateCbk raises
                                                // it to 2 on completion or drops it back to 0 on
                                                // error.
                                                needDlFitem.ThumState = (needDlFitem.dlRet >= 0) ? 1 : 0;

                                                Log.i(TAG, "THI 需下载文件:  " + needDlFitem.toString());

                                            } else if (needDlFitem.checkFlDl()) {
                                                needDlFitem.dlRet = mPro.SdDlStart(2, needDlFitem.fPath, needDlFitem.fName, needDlFitem.fOffset);
                                                if (needDlFitem.dlRet == lgPro.eidDownloadBusy()) {
                                                    if (delay(eDlayTime)) {
                                                        return;
                                                    }
                                                    continue;
                                                }

                                                // Success sets DlState to 1, which onItemClick
                                                // treats as a running download that a tap stops.
                                                needDlFitem.DlState = (needDlFitem.dlRet >= 0) ? 1 : -1;
                                                Log.i(TAG, "REC 需下载文件:  " + needDlFitem.toString());

                                            }
                                            Log.i(TAG, "下载文件:  " + needDlFitem.toString());
                                            //下载UI刷新列表
                                            synchronized (DlLock) {
                                                // Same rule as the photo branch: an item that failed
                                                // to start is not refreshed.
                                                needDlFitem = (needDlFitem.dlRet >= 0) ? needDlFitem : null;
                                                if (needDlFitem != null) {
                                                    lxFileItem finalNeedDlFitem1 = needDlFitem;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mGridApt.updataRlvItem(finalNeedDlFitem1);

                                                        }
                                                    });

                                                }

                                            }


                                        }

                                    }
                                }

                            }
                        }
                    }
                }

            }

        }
    }





    /**
     * Only logs the item; download starts are driven by MyThread rather than by this button.
     */
    @Override
    public void onlgGridAptDlBtnClick(lgGridApt Grid, lxFileItem fItem) {
        Log.w(TAG, "onlgGridAptDlBtnClick: " + fItem.toString());

    }

    /**
     * Adds a finished download to the gallery: a photo at once, each new video name once. The
     * 1.5 s delay gives the file time to be written before it is added to the media store.
     */
    @Override
    public void ondown(String name) {
        // Only video names update last_name, so the check drops a repeat of the last video name.
        // Image names are passed straight to the gallery each time unless they equal that video
        // name.
        if (!last_name.equals(name)) {
            if (lgUtil.checkFType1(name, ".mov", ".mp4")) {
                last_name = name;

                UI_Handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (name != null) {
                            //通知媒体中心
                            String sdpath = getSDPath(ActAlbum.this);
                            String path = sdpath + "/" + name;
                            Log.d(TAG, "已下载--" + name + "  " + path);
                            MediaUtils.saveVideoToAlbumIfNeed(ActAlbum.this, path);
                        }
                    }
                }, 1500);
            } else if (lgUtil.checkFType1(name, ".jpg", ".jpeg", ".png")) {
                MediaUtils.saveImageToGallery(ActAlbum.this, getSDPath(ActAlbum.this) + "/" + name);
            }
        }

    }

    /**
     * On every state-5 callback with the card online, GetSdDir(2) asks again for the directory,
     * and the answer arrives in onFileListCbk. oldState only limits the log line to actual state
     * changes.
     */
    @Override
    public void onCntStateCbk(lgPro blPro, int cntState) {
        if (5 == cntState) {
            if (mPro.sdCarIsOnline()) {
                mPro.GetSdDir(2);

            }
        }
        if (oldState != cntState) {
            oldState = cntState;
            Log.e(TAG, "onCntStateCbk: " + cntState);
        }
    }
    @Override
    public void onDevInFoCbk(lgPro blPro, lgPro.lgDevInFo blDevInFo) {

    }
    /**
     * Starts at -1, so the first callback is always logged.
     */
    private int oldState = -1;

    @Override
    public void onStreamCbk(lgPro blPro, lgPro.lgFrameInFo blFrameInFo) {

    }

    /**
     * Acts only on blRet 0 with stroType 2 or 3, the two values this class passes to GetSdDir. A
     * worker lists the download folder and rebuilds mAllList as mLcList plus mSdList plus one
     * lxFileItem per entry in mPro.mFileList whose name is not in mSdList. For example, with
     * "a.mp4" already in mSdList and the device reporting "a.mp4" and "b.mp4", only "b.mp4" is
     * added. The adapter is refreshed afterwards on the UI thread.
     */
    @Override
    public void onFileListCbk(lgPro blPro, int blRet, int stroType, lgPro.lgFileItem[] mlgFileItems) {
        if (blPro == null) {
            return;
        }
        if (blRet == 0) {
            if (stroType == 3 || stroType == 2) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The list's monitor first, then DlLock: the download loop's order.
                        synchronized (mAllList) {
                            synchronized (DlLock) {
                                long time = System.currentTimeMillis();
                                List SystemFileName=null;
                                String[] filesGetlist= null;
                                // SystemFileName stays null when the folder is missing, is not a
                                // directory or cannot be listed, and it is passed to each new
                                // lxFileItem as it is.
                                File sdDir= new File(  getSDPath(ActAlbum.this));//获取跟目录
                                if (sdDir.isDirectory()) {
                                     filesGetlist = sdDir.list();
                                    if (filesGetlist!=null){
                                        SystemFileName= Arrays.asList(filesGetlist);
                                    }
                                    Log.d(TAG, "onFileListCbk: "+((SystemFileName==null)?-1:SystemFileName.size()));
                                }
                                else {
                                    Log.e(TAG, "不是文件夹路径："+getSDPath(ActAlbum.this));
                                }
                                // Java monitors are reentrant, so taking mAllList's monitor again
                                // on this thread does not block.
                                synchronized (mAllList) {
                                    long time2 = System.currentTimeMillis();
                                    // Cleared and rebuilt from scratch, so repeated directory
                                    // answers do not pile up device entries.
                                    mAllList.clear();
                                    mAllList.addAll(mLcList);
                                    mAllList.addAll(mSdList);
                                    Log.d(TAG, "onFileListCbk: 添加前：    :"+mAllList.size());
                                    for (lgPro.lgFileItem item : mPro.mFileList) {
                                        String fileName = item.Name;
                                        long flSize = item.Size;
                                        Log.d(TAG, "onFileListCbk:FileName: "+fileName +"   FlSize:"+flSize +"   IsExist:"+checkIsExists(mSdList, item.Name));
                                        if (checkIsExists(mSdList, item.Name) == 0) {

                                            mAllList.add(new lxFileItem(item.Name, item.Size, getSDPath(ActAlbum.this),item,SystemFileName));
                                        }


                                    }
                                    Log.d(TAG, "onFileListCbk: 添加后：    :"+mAllList.size());
                                    long time3 = System.currentTimeMillis();
                                    // Logs three durations: the folder listing, the rebuild, and
                                    // the total, in milliseconds.
                                    Log.d(TAG, "onFileListCbk 0: " + (time2 - time) + "  " + (time3 - time2) + "  " + (time3 - time));
                                }
                                runOnUiThread(() -> {
                                    onSetAptList();
                                });

                            }
                        }
                    }
                }).start();

            }
        }
    }


    /**
     * The adapter reports how many items pass the current filter; the edit button is enabled only
     * when that count is above zero.
     */
    @Override
    public void onFilterResults(int count) {
        onSetEditBtnEnable(count > 0);
    }



    /**
     * Runs under DlLock. An eidStopDownload result only resets the adapter's stopping item. For
     * any other result it finds the item by lgDlState.Name. When the item exists and was not
     * stopped by the user (IsStopDl), it applies the progress, completion or error and refreshes
     * that item.
     */
    @Override
    public void onDlStateCbk(lgPro blPro, int blRet, lgPro.lgDlState lgDlState) {
        if (mGridApt == null) {
            return;
        }
        synchronized (DlLock) {
            String errText=null;
            lxFileItem Fitem;

            if (blRet == lgPro.eidStopDownload()) {
                mGridApt.resetStopingItem();
                errText = String.format(Locale.ENGLISH, "Error:%s", lgPro.GetEidInFo(blRet));
            } else {
                Fitem = mGridApt.getDlItem((lgDlState == null) ? null : lgDlState.Name);

                Log.d(TAG, "onDlStateCbk:  state:"+blRet +"   DlState:"+(lgDlState == null));
                if (Fitem != null && !Fitem.IsStopDl) {
                    if (blRet == 0 && lgDlState != null) {
                        // PkgType 2 or 3 counts as completion: the percentage becomes 100, a
                        // DlState or ThumState of 1 becomes 2, and FType 1 or 2 also calls
                        // updataPath. Any other PkgType is progress; for example, Receive 250 of
                        // Size 1000 gives 25.0.
                        if (lgDlState.PkgType == 2 || lgDlState.PkgType == 3) {
                            if (lgDlState.FType == 1 || lgDlState.FType == 2) {
                                Fitem.updataPath(this);
                            }
                            Fitem.DlPercent = 100.0f;
                            if (Fitem.DlState == 1) {
                                Fitem.DlState = 2;
                            }
                            if (Fitem.ThumState == 1) {
                                Fitem.ThumState = 2;
                            }
                        } else {
                            Fitem.DlPercent = ((lgDlState.Receive * 100.0f) / lgDlState.Size);
                        }

                        // 保存文件大小
                        if (lgDlState.FType == 1 || lgDlState.FType == 2) {
                            // For FType 1 or 2, size and offset are stored. fOffset is the value
                            // MyThread passes to SdDlStart the next time this item is started.
                            Fitem.fSize = lgDlState.Size;
                            Fitem.SizeStr = lgUtil.getSizeStr(Fitem.fSize);
                            Fitem.fOffset = lgDlState.Offset;
                            Fitem.IsContinue = lgDlState.IsContinue;
                        }

                    } else {
                        // On an error, or when no state came with the result, a running item falls
                        // back to the same values MyThread sets when a start fails. With ftype 0,
                        // DlState goes from 1 to 0; with ftype 1, DlState goes from 1 to -1 and
                        // ThumState from 1 to 0.
                        int ftype = Fitem.getFtype();
                        if (ftype == 0) {
                            //下载出错，，下次重新来下载
                            if (Fitem.DlState == 1) {
                                Fitem.DlState = 0;
                            }
                        } else if (ftype == 1) {
                            //上次没有下载成功
                            if (Fitem.DlState == 1) {
                                Fitem.DlState = -1;
                            }
                            if (Fitem.ThumState == 1) {
                                Fitem.ThumState = 0;
                            }
                        }

                        errText = String.format(Locale.ENGLISH, "Error:%s", lgPro.GetEidInFo(blRet));
                    }

                    mGridApt.updataRlvItem(Fitem);
                }
            }
            // The error text is only written to the log.
            if (!TextUtils.isEmpty(errText)) {
                Log.d(TAG, "onDlStateCbk: " + errText);
            }
        }
    }

    @Override
    public void onBroadCastCbk(lgPro blPro, lgPro.lgBroadCast blBroadCast) {

    }

    @Override
    public void onCfgCbk(lgPro blPro, int blRetStroType, int blTitlePathType, String param) {

    }

    @Override
    public void onSrlDataCbk(lgPro blPro, byte[] bytes) {

    }

    @Override
    public void onHwInFoCbk(lgPro blPro, lgPro.lgHwInFo blHwInFo) {

    }

    @Override
    public void onCaptureCbk(lgPro blPro, int blRet, String imgPath) {

    }

    /**
     * Runs under DlLock. In edit mode a tap toggles the item's selection. Otherwise a local item
     * (IsLcd) or a finished download (DlState 2) opens ActPhoto with the adapter's path list and
     * pauses the poller until onResume. Any other tap cycles the download state: -1 becomes 0 with
     * IsStopDl cleared, 0 becomes -1, and 1 becomes -1 with IsStopDl set and SdDlStop called.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        mp4.play(R.raw.btnclick, ActAlbum.this);
        synchronized (DlLock) {

            // The position indexes the adapter, which holds only the items passing the current
            // filter, so the item is fetched through the adapter rather than from mAllList.
            lxFileItem fItem = (lxFileItem) ((adapterView).getAdapter()).getItem(i);

            if (mGridApt.isEdit()) {
                fItem.IsSel = !fItem.IsSel;
                mGridApt.updataRlvItem(fItem);

                onSetDelShareBtnState(mGridApt.hasSel());
                Log.i(TAG, "GridAdp 编辑: " + i + "  " + fItem.toString());

            } else {
                Log.w(TAG, "onItemClick 1: " + fItem.toString());
                if (fItem.IsLcd || (fItem.DlState == 2)) {
                    mThread.isPause = true;

                      Bundle mBundle = null;
                        try {
                            mBundle = new Bundle();
                            mBundle.putBoolean("eHasBtmBtnKey", false);
                            mBundle.putBoolean("eIsLocadFile", true);
                            mBundle.putString("eCurSelItem", fItem.fPath);
                            mBundle.putSerializable("ePathListKey", mGridApt.getPathArray());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        lgUtil.GotoActivityRs(ActAlbum.this, ActPhoto.class, mBundle, ActPhotoRequestCode);

                } else {
                    if (fItem.DlState == -1) {
                        fItem.IsStopDl = false;
                        fItem.DlState = 0;
                        mGridApt.updataRlvItem(fItem);
                    } else if (fItem.DlState == 0) {
                        fItem.DlState = -1;
                        mGridApt.updataRlvItem(fItem);
                    } else if (fItem.DlState == 1) {
                        fItem.IsStopDl = true;
                        fItem.DlState = -1;
                        mPro.SdDlStop();
                        mGridApt.updataRlvItem(fItem);
                    }
                }
                Log.w(TAG, "onItemClick 2: " + fItem.toString());
            }

        }
    }

    /**
     * Walks every item in the adapter. In edit mode each item's selection is flipped, so 2
     * selected out of 5 become the other 3; outside edit mode it only logs. Returning true
     * consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        int count = (adapterView).getAdapter().getCount();
        lxFileItem item;
        for (int pos = 0; pos < count; pos++) {
            item = (lxFileItem) ((adapterView).getAdapter()).getItem(pos);
            Log.w(TAG, "LongClick: " + item.toString());
            if (mGridApt.isEdit()) {
                item.IsSel = !item.IsSel;
                mGridApt.updataRlvItem(item);
                onSetDelShareBtnState(mGridApt.hasSel());

            }

        }


        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {




    }

    /**
     * The adapter is paused while the grid scrolls and resumed once scrolling stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            mGridApt.resume();
        } else {
            mGridApt.pause();
        }

    }


    /**
     * Only ActPhoto's result is acted on: the paths under "DelPaths" go to delItem, which receives
     * null when no data came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult: " + resultCode + "   requestCode:" + requestCode);

        switch (requestCode) {
            case GotoCntWiFiRequestCode:
                break;
            case ShareRequestCode:
                break;
            case ShareLogRequestCode:
                break;
            case ActPhotoRequestCode:
                String[] DelPaths = null;
                if (data != null) {
                    DelPaths = data.getStringArrayExtra("DelPaths");
                }
                mGridApt.delItem(DelPaths);
                break;

            default:
                break;
        }
    }


    /**
     * Deletion of the selected items runs on a worker under DlLock while a loading dialog with a
     * 360 s timeout is shown. The UI-thread follow-up leaves edit mode, updates the edit button
     * from the remaining count and closes the dialog, also under DlLock.
     */
    @Override
    public void onlxDialogCommit(int what) {
        switch (what) {
            case eDialogMsgDel:
                Log.i(TAG, "lxHTextBtnOnClick: 删除");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DlLock) {
                            mGridApt.delSelItem();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (DlLock) {
                                    onSetGridAptEditState(false);
                                    onSetEditBtnEnable(mGridApt.getCount() > 0);
                                    mDialog.close();
                                }
                            }
                        });
                    }
                }).start();

                mDialog.showLoad(this, this, eDialogWaitDel, 360 * 1000, null);


                break;
            // Confirmations of the stop-download prompts from onReturn finish with result 1 for
            // the home button or 0 for back and return.
            case eDialogStopDown:
                mDialog.close();
                setResult(1, null);
                finish();
                break;
            case eDialogStopDown1:
                mDialog.close();
                setResult(0, null);
                finish();
                break;
            // The wait dialog and any unknown id are simply closed.
            case eDialogWaitDel:
            default:
                mDialog.close();
                break;
        }
    }


    @Override
    public void onlxDialotChose(int what, Map.Entry<String, Integer> valuesKV) {

    }




    @Override
    public void onlxDialogDismiss(int what) {

    }

    @Override
    public void onlxDialogCancel(int what) {

    }

    @Override
    public void onlxDialogTimeOut(int what) {

    }
    /**
     * Created in onCreate on the UI thread, so the no-argument Handler runs handleMessage there,
     * and message 110 from the loader closes the dialog on the UI thread.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 110) {
                mDialog.close();
            }


        }
    }

}
