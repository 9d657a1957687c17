package com.adapter;

import android.content.Context;

import com.cybeRel.LgFile;
import com.cybeRel.lgUtil;
import com.ixviVan.lgPro;

import java.util.List;
import java.util.Locale;

/**
 * One album entry: a file on the phone (IsLcd), or a file on the drone's SD card that is
 * downloaded to fPath. A video's thumbnail is fPath + LgFile.ePicSuffix, as the photo pager reads
 * it. The album screen and its download thread change the fields directly.
 */
public class lxFileItem {
    public String fName;            // 文件名
    public String fPath;            // 本地路径（SD 卡文件下载到这里）
    public long fSize;              // 文件大小
    public long fOffset;            // 续传位置
    public String SizeStr;
    public int dlRet;               // 上次 SdDlStart 的返回值
    public int DlState;             // -1 不下载/失败, 0 等待, 1 下载中, 2 完成
    public int ThumState;           // 缩略图: 0 未下载, 1 下载中, 2 完成
    public float DlPercent;         // 0..100
    public boolean IsStopDl;        // 用户停止了下载，等待停止确认
    public boolean IsContinue;      // 可续传
    public boolean IsSel;           // 编辑模式中被选中
    public boolean IsLcd;           // 本地文件

    /** A file already on the phone, in folderPath. */
    public lxFileItem(String fileName, String folderPath) {
        fName = fileName;
        fPath = LgFile.SplicingPath(folderPath, fileName);
        // A phone file counts as downloaded with its thumbnail, so checkFlDl and checkThDl never
        // pick it.
        fSize = LgFile.fileSize(fPath);
        SizeStr = lgUtil.getSizeStr(fSize);
        IsLcd = true;
        DlState = 2;
        ThumState = 2;
        DlPercent = 100.0f;
    }

    /**
     * A file on the drone's SD card (item is its list entry; name and size are taken from it by
     * the caller), to be saved in sdSaveDir. systemFileNames, the names now in sdSaveDir (or
     * null), tells whether the file or its thumbnail was downloaded already; a shorter file there
     * is a download to continue from its length.
     */
    public lxFileItem(String name, long size, String sdSaveDir, lgPro.lgFileItem item, List systemFileNames) {
        fName = name;
        fPath = LgFile.SplicingPath(sdSaveDir, name);
        fSize = size;
        SizeStr = lgUtil.getSizeStr(fSize);
        // The name alone decides whether a file is there; its length is then read from disk.
        if (systemFileNames != null && systemFileNames.contains(name)) {
            long have = LgFile.fileSize(fPath);
            // A file at least as long as the card's counts as done and becomes a phone entry.
            if (have >= size) {
                IsLcd = true;
                DlState = 2;
                DlPercent = 100.0f;
            } else if (have > 0) {
                fOffset = have;
                IsContinue = true;
                DlPercent = have * 100.0f / size;
            }
        }
        // A thumbnail already present is only recognised for videos.
        if (isRec() == 1 && systemFileNames != null && systemFileNames.contains(name + LgFile.ePicSuffix)) {
            ThumState = 2;
        }
    }

    public int isPic() {
        // This returns 1 or 0, not a boolean, and callers compare it with 1.
        return lgUtil.checkFType(fName, "jpg", "jpeg", "png") ? 1 : 0;
    }

    public int isRec() {
        return lgUtil.checkFType(fName, "mov", "mp4", "avi") ? 1 : 0;
    }

    /** 0 picture, 1 video, -1 other. */
    public int getFtype() {
        return (isPic() == 1) ? 0 : ((isRec() == 1) ? 1 : -1);
    }

    /** A video on the card whose thumbnail is not fetched yet. */
    public boolean checkThDl() {
        return !IsLcd && isRec() == 1 && ThumState == 0;
    }

    /** A file on the card waiting to be downloaded. */
    public boolean checkFlDl() {
        return !IsLcd && DlState == 0;
    }

    /** The download to fPath is complete: the entry is now the local file. */
    public void updataPath(Context context) {
        IsLcd = true;
        IsContinue = false;
        fOffset = 0;
        // fSize is now the length of the downloaded file on the phone.
        fSize = LgFile.fileSize(fPath);
        SizeStr = lgUtil.getSizeStr(fSize);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "lxFileItem { %s  %s  Lcd:%b Dl:%d Th:%d %.1f%% Sel:%b Stop:%b Ofst:%d }",
                fName, SizeStr, IsLcd, DlState, ThumState, DlPercent, IsSel, IsStopDl, fOffset);
    }
}
