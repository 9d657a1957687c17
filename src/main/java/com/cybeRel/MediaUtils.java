/*
 * Puts local video and image files into the Android media store. From API 29 (Q),
 * saveVideoToAlbumIfNeed and saveImageToGallery insert a row into the external collection, stream
 * the file into it through copyFile, delete the row if the copy fails, and then broadcast a
 * media-scanner intent for the new content URI. Below Q, they construct
 * FileManageSys.MediaScannerNotifier with the path instead. getVideoContentUri turns a file path
 * into the URI of a matching video row, inserting a row when none matches. Failures are reported
 * through null or false results.
 */
package com.cybeRel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.activity.FileManageSys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaUtils {
    private static String TAG = "MediaUtils";

    /**
     * Unlike the LgFile version, a missing row is not reported as null: a new row is inserted for
     * the path and its URI returned.
     */
    public static Uri getVideoContentUri(Context context, String videoAbsolutePath, Uri uri) {
        if(context == null || videoAbsolutePath ==null || videoAbsolutePath.equals("")||uri==null){
            return null;
        }
        File videoFile = new File(videoAbsolutePath);
        if(!videoFile.exists()){
            return null;
        }
        String filePath = videoFile.getAbsolutePath();
        Log.e("filePath","filePath "+filePath);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
        Log.e("filePath","cursor "+(cursor==null));
        // A matching row yields uri with its _ID appended, for example uri + "/42".
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        }else{
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            Uri uriTest = null;
            // Below API 29 the row goes into the caller's uri; from 29 it always goes into the
            // external video collection, whatever uri was passed.
            if (Build.VERSION.SDK_INT < 29) {
                 uriTest = context.getContentResolver().insert(uri, values);
            } else {
                 uriTest = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            // insert returns null when the row cannot be created, and that null is passed on.
            return uriTest;
        }
    }

    public static boolean saveVideoToAlbumIfNeed(Context context, String path) {
        File src = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues videoContentValues = new ContentValues();
            // Title and display name come from the file name: "/sdcard/a.mp4" gives "a.mp4".
            videoContentValues.put(MediaStore.Video.Media.TITLE, src.getName());
            videoContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, src.getName());
            // The MIME type is fixed at video/mp4 whatever the file's extension.
            videoContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

            Uri videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
            if (videoUri == null) {
                Log.d(TAG, "Insert file to resolver failed.");
                return false;
            }

            boolean copied = false;
            try {
                OutputStream output = context.getContentResolver().openOutputStream(videoUri);
                // A failed copy removes the row it would have filled.
                copied = MediaUtils.copyFile(path, output);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!copied) {
                // The inserted row is deleted when the copy fails, so no empty entry is left in
                // the store.
                context.getContentResolver().delete(videoUri, null, null);
                return false;
            }
            Log.e(TAG, " uri " + videoUri);
            // The scan broadcast carries the content URI with read permission granted.
            Intent intent= new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(videoUri);
            context.sendBroadcast(intent);
        }else{
            // Below Q the notifier is only constructed, and the method returns true without
            // checking a result.
            FileManageSys.MediaScannerNotifier media=new FileManageSys.MediaScannerNotifier(context,path);
        }

        return true;
    }

    /**
     * 拷贝单个文件
     */
    public static boolean copyFile(String srcPath, OutputStream output) {
        try {
            File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                Log.w(TAG, String.format("文件(%s)不存在。", srcPath));
                return false;
            }
            InputStream input = new FileInputStream(srcPath);
            int byteread = 0; // 读取的字节数
            // The copy reads 1444 bytes at a time.
            byte[] buffer = new byte[1444];
            while ((byteread = input.read(buffer)) != -1) {
                output.write(buffer, 0, byteread);
            }
            input.close();

            // Closing the output lets the content provider complete the write before the scan
            // broadcast.
            output.close();

            return true;

        } catch (Exception e) {
            Log.e(TAG, "复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveImageToGallery(Context context, String imagePath) {
        File src=new File(imagePath);
        Log.d(TAG,"MEDIAUTILS=="+Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ContentValues videoContentValues = new ContentValues();
        videoContentValues.put(MediaStore.Images.Media.TITLE, src.getName());
        videoContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, src.getName());
        // The MIME type is fixed at image/png whatever the file's extension.
        videoContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videoContentValues);
        if (imageUri == null) {
            Log.d(TAG, "Insert file to resolver failed.");
            return false;
        }

            boolean copied = false;
            try {
                OutputStream output = context.getContentResolver().openOutputStream(imageUri);
                // As with video, a failed copy removes its row.
                copied = MediaUtils.copyFile(imagePath, output);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!copied) {
                // As in the video path, a failed copy deletes the inserted row and returns false.
                context.getContentResolver().delete(imageUri, null, null);
                return false;
            }
        Log.e(TAG, " uri " + imageUri);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(imageUri);
        context.sendBroadcast(intent);
       } else {
            // Below Q the notifier is only constructed, and true is returned unconditionally.
            FileManageSys.MediaScannerNotifier scannerNotifier = new FileManageSys.MediaScannerNotifier(
                    context, imagePath);
        }
       return true;
    }
}
