/*
 * Records microphone audio as AAC in a 3GPP file under the app's external Pictures directory,
 * holding one static MediaRecorder between startRecord and stopRecord. isPrepared becomes true
 * only after recording has actually started, and getVoiceLevel reads the live amplitude while it
 * is set. stopRecord releases the recorder and deletes the file when stopping fails.
 */
package com.cybeRel;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class RecorderUtil {

    private static MediaRecorder mMediaRecorder;

    private static boolean isPrepared;// 是否准备好了

    private static String filePath;

    public static void startRecord(Context context, String fileName) {

        isPrepared = false;

        // getExternalFilesDir can return null when external storage is unavailable, and this line
        // then throws before the recorder is touched.
        filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + fileName;

        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + fileName);
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            // Source, format, encoder and output must be set in this order before prepare(), as
            // MediaRecorder requires.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            mMediaRecorder.setOutputFile(filePath);
            // The File overload of setOutputFile exists only from API 26, so older versions keep
            // the path string.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mMediaRecorder.setOutputFile(filePath);
            } else {
                mMediaRecorder.setOutputFile(file);
            }
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;
        } catch (IllegalStateException e) {
            Log.d("failed11!", e.getMessage());
        } catch (IOException e) {
            Log.d("failed11!", e.getMessage());
        }

    }

    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // getMaxAmplitude returns 0 to 32767, so the result spans 1 to maxLevel. For
                // example, maxLevel 7 and amplitude 16384 give 7*16384/32768 = 3, plus 1 = 4.
                // After stopRecord the recorder is null, so the exception is caught and 1 is
                // returned.
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                return 1;
            }

        }
        return 1;
    }


    public static void stopRecord() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (RuntimeException e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            File recordFile = filePath == null ? null : new File(filePath);
            if (recordFile != null && recordFile.exists()) {
                recordFile.delete();
            }
        }
    }
}
