/*
 * Collects image and video paths from folders, reads a video's length and size, formats durations
 * and writes bitmaps as JPEG files. The four list methods share one pattern: create the folder and
 * return an empty list if it is missing, sort the entries newest first by lastModified, then
 * filter by type and, in the two seven-day methods, by age. Each list method replaces its own
 * static list field on every call and returns that same object. getVideoDuration stores the video
 * size in the static width and height fields as a side effect, and savePicture picks a folder by
 * platform level before handing off to write_bitmap.
 */
package com.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileManageSys {
    public static final String VIDEO_PATH = "/NORTHWIND KIT/NORTHWIND KIT_VIDEO/";
    public static final String DCIM_PATH = "/NORTHWIND KIT/NORTHWIND KIT_PHOTO/";
    private static ArrayList<String> phone_Photos,latest_Videos,latest_Photos,phone_Videos,compotion_Video;
    public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private static String last_time = null;
    public static int width, height;
    /**
     * snapshot_path and record_path are fixed when the class loads and end in the same text as
     * DCIM_PATH and VIDEO_PATH.
     */
    public static String snapshot_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NORTHWIND KIT/NORTHWIND KIT_PHOTO/";
    public static String record_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NORTHWIND KIT/NORTHWIND KIT_VIDEO/";
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int.
     */
    private static int week = 7*24*60*60*1000;

    // 获取手机相册的照片List列表
    public static List<String> getPhone_Photos(String path) {
        phone_Photos = new ArrayList<>();
        File file = new File(path);
        // A missing folder is created and an empty list is returned at once, so the first call on
        // a new path never scans.
        if (!file.exists()) {
            file.mkdirs();
            return phone_Photos;
        }
        // 根据最近创建文件进行排序
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory, and the empty list is
        // returned then.
        if (files == null)return phone_Photos;
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                // Returns the sign of the long difference rather than casting it to int, which
                // could lose the sign for large gaps; newer files sort first.
                long diff = o2.lastModified() - o1.lastModified();
                if(diff > 0L)return 1;
                else if(diff == 0L)return 0;
                else return -1;
            }
        });

        // Unlike the other list methods, this adds every entry, including subfolders and files of
        // any type.
        for (int i = 0; i < files.length; i++) {
            phone_Photos.add(files[i].getAbsolutePath());
        }

        return phone_Photos;
    }
    // 获取7天内的拍摄视频List列表
    public static List<String> getLatestSevenDayVideos(String path) {
        latest_Videos = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            return latest_Videos;
        }
        // 根据最近创建文件进行排序
        File[] files = file.listFiles();
        if (files == null)return latest_Videos;
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                long diff = o2.lastModified() - o1.lastModified();
                if(diff > 0L)return 1;
                else if(diff == 0L)return 0;
                else return -1;
            }
        });
        long now = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            // Age test: a file modified 3 days ago has an age of 259,200,000, which is at most
            // week, so it is kept; a timestamp later than now gives a negative age and also
            // passes.
            if ((now-files[i].lastModified()) <= week){
                if (files[i].isFile()){
                    String file_name = files[i].getAbsolutePath();
                    // The extension check is case sensitive, so a name ending in .MP4 is skipped.
                    if (file_name.endsWith(".mp4"))latest_Videos.add(file_name);
                }
            }
        }
        return latest_Videos;
    }

    // 获取7天内的已保存照片List列表
    public static List<String> getLatestSevenDayPhotos(String path) {
        latest_Photos = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            return latest_Photos;
        }
        // 根据最近创建文件进行排序
        File[] files = file.listFiles();
        if (files == null)return latest_Photos;
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                long diff = o2.lastModified() - o1.lastModified();
                if(diff > 0L)return 1;
                else if(diff == 0L)return 0;
                else return -1;
            }
        });
        long now = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            // Same seven-day window as the video method; only names ending in lower-case .jpg are
            // kept.
            if ((now-files[i].lastModified()) <= week){
                if (files[i].isFile()){
                    String file_name = files[i].getAbsolutePath();
                    Log.e(" filename","filename "+file_name);
                    if (file_name.endsWith(".jpg"))latest_Photos.add(file_name);
                }
            }
        }
        return latest_Photos;
    }


    // 获取手机相册的视频List列表
    public static List<String> getPhone_Videos(String path) {
        phone_Videos = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            return phone_Videos;
        }
        // 根据最近创建文件进行排序
        File[] files = file.listFiles();
        if (files == null)return phone_Videos;
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                long diff = o2.lastModified() - o1.lastModified();
                if(diff > 0L)return 1;
                else if(diff == 0L)return 0;
                else return -1;
            }
        });

        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()){
                String file_name = files[i].getAbsolutePath();
                // Keeps three lower-case extensions, skips subfolders and applies no age limit.
                if (file_name.endsWith(".mp4") || file_name.endsWith(".avi") || file_name.endsWith(".mov"))
                    phone_Videos.add(file_name);
            }
        }

        return phone_Videos;
    }

    // 获取合成视频视频List列表
    public static List<String> getComposition_Videos(String path) {
        compotion_Video = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            return compotion_Video;
        }
        // 根据最近创建文件进行排序
        File[] files = file.listFiles();
        if (files == null)return compotion_Video;
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                long diff = o2.lastModified() - o1.lastModified();
                if(diff > 0L)return 1;
                else if(diff == 0L)return 0;
                else return -1;
            }
        });

        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()){
                String file_name = files[i].getAbsolutePath();
                if (file_name.endsWith(".mp4"))compotion_Video.add(file_name);
            }
        }

        return compotion_Video;
    }

    public static long getVideoDuration(Context context, String path){
        long vid_time=0;
        try {
            File file2 = new File(path);
            Uri uri = Uri.fromFile(file2);
            // MediaPlayer.create returns null when the file cannot be opened, and then duration,
            // width and height are all set to 0.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
            vid_time = (mediaPlayer == null) ? 0 : mediaPlayer.getDuration();
            width = (mediaPlayer == null) ? 0 : mediaPlayer.getVideoWidth();
            height = (mediaPlayer == null) ? 0 : mediaPlayer.getVideoHeight();
            if (mediaPlayer != null) mediaPlayer.release();
        }  catch (Exception e) {
            // On an exception 0 is returned, and width and height may still hold values from an
            // earlier call.
            Log.e("", "getVideoDuration: " + e.getMessage());
            return 0;
        }
        return vid_time;
    }

    public static String durationLongToString(long duration) {
        // Splits milliseconds into whole minutes and rounded seconds: 125,600 gives mm = 2 and ss
        // = round(5.6) = 6, so "02:06"; minutes of 100 or more print all their digits.
        long mm = duration / (60 * 1000);
        long ss = Math.round((duration % (60 * 1000)) * 1f / 1000);
        return (mm < 10 ? "0" + mm + ":" : mm + ":") + (ss < 10 ? "0" + ss : ss);
    }

    public static String get_snapshot_path(){
        return snapshot_path;
    }

    public static String get_record_path(){
        return record_path;
    }

    /**
     * Returns write_bitmap's result: false for a null bitmap, an unavailable folder or a failed
     * write.
     */
    public static boolean savePicture(Context context, Bitmap bm, boolean pic, String time) {
        if (bm == null) {
            return false;
        }
        boolean saved;
        if (pic) {
            // Below Android 10 the shared external folders are used; from Android 10 on, the app's
            // own pictures folder from getExternalFilesDir, which is null when that storage is
            // unavailable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // write_bitmap adds no separator between dir and name, so "Picture" becomes the
                // start of the file name: time "123" gives .../NORTHWIND KIT_PHOTO/Picture123.jpg.
                saved = write_bitmap(get_snapshot_path() + "Picture", context, bm, time + ".jpg");
            } else {
                File appDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);;
                if (appDir == null) return false;
                saved = write_bitmap(appDir.getAbsolutePath() + "/Picture", context, bm, time + ".jpg");
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // This branch also writes a .jpg, here with a "Video" prefix in the video folder
                // or the app's pictures folder.
                saved = write_bitmap(get_record_path() + "Video", context, bm, time + ".jpg");
            } else {
                File appDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String dir0;
                if (appDir != null) dir0 = appDir.getAbsolutePath() + "/Video";
                else return false;
                saved = write_bitmap(dir0, context, bm, time + ".jpg");
            }
        }
        return saved;
    }

    public static boolean write_bitmap(String dir, Context context, Bitmap bitmap, String name) {
        // dir and name are joined as plain text, so dir must end with a separator if the file is
        // meant to sit inside it.
        File file = new File(dir + name);
        boolean exist = false;
        try {
            // createNewFile returns false when the file already exists and throws when the parent
            // folder is missing; in both cases no stream is opened and false is returned.
            exist = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            if (exist) {
                out = new FileOutputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean result = false;
        if (out != null) {
            try {
                // Quality 100 is the highest JPEG setting; result records only that compress did
                // not throw.
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Flush and close each run in their own try, so a failed flush still lets the stream
        // close.
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike write_bitmap, this writes even over an existing file; if the stream cannot be opened,
     * nothing is written.
     */
    public static void write_cover(String dir, Context context, Bitmap bitmap, String name) {
        File file = new File(dir + name);
        System.out.println("------------save: "+file.getPath());
        try {
            // An IOException here is ignored; opening the stream below creates or truncates the
            // file anyway, and its failure is the only early return.
            file.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The method returns nothing, so a caller cannot tell whether the JPEG was written.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one file to the media store: the constructor connects, onMediaScannerConnected starts
     * the scan once the service is bound, and onScanCompleted closes the connection.
     */
    public static class MediaScannerNotifier implements
            MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private String path;

        public MediaScannerNotifier(Context cxt, String filePath) {
            path = filePath;
            connection = new MediaScannerConnection(cxt, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }
}
