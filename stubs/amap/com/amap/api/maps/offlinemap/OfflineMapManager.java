// Stand-in for the AMap map SDK: offline maps; with no map server, a download records the city as a file under MapsInitializer.sdcardDir.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OfflineMapManager {
    // onDownload 的状态：0 完成，-1 失败；completecode 为完成百分比
    private static final int DONE = 0, FAILED = -1;

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completecode, String downName);
        void onCheckUpdate(boolean hasNew, String name);
        void onRemove(boolean success, String name, String describe);
    }

    private final OfflineMapDownloadListener listener;
    private final ArrayList<OfflineMapCity> downloading = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OfflineMapManager(Context ctx, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    private static File dir() {
        return new File(MapsInitializer.sdcardDir, "offlinemap");
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<>();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File f : files) {
                list.add(new OfflineMapCity(f.getName()));
            }
        }
        return list;
    }

    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        return downloading;
    }

    // 下载在主线程下一轮完成
    public void downloadByCityCode(String code) throws AMapException {
        if (TextUtils.isEmpty(code)) throw new AMapException("no city code");
        OfflineMapCity city = new OfflineMapCity(code);
        downloading.add(city);
        handler.post(() -> {
            boolean ok;
            try {
                File d = dir();
                ok = (d.isDirectory() || d.mkdirs()) && (new File(d, code).exists() || new File(d, code).createNewFile());
            } catch (IOException e) {
                ok = false;
            }
            downloading.remove(city);
            if (listener != null) listener.onDownload(ok ? DONE : FAILED, ok ? 100 : 0, code);
        });
    }
}
