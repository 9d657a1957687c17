/*
 * Combines the first track of a video file and the first track of an audio file into one MP4 at
 * savePath. Both extractors select track 0 and each track's format is added to the muxer. All
 * video samples are then copied, followed by all audio samples, through fixed 256 KiB buffers. On
 * success the muxer is stopped and released and videoPath is passed to LgFile.deleteFile. Any
 * exception abandons the merge.
 */
package com.cybeRel;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class Muxrecord {

    public static void muxVideoAudio(String videoPath, String audioPath, String savePath) {
        try {
            MediaExtractor Video_extractor = new MediaExtractor();//MediaExtractor,该类用来分离视频和音频
            Video_extractor.setDataSource(videoPath);//设置视频源

            MediaExtractor Audio_extractor = new MediaExtractor();//MediaExtractor,该类用来分离视频和音频
            Audio_extractor.setDataSource(audioPath);//设置音频源
            // Every addTrack call must happen before mediaMuxer.start(), which is why both formats
            // are registered right after the muxer is created.
            MediaMuxer mediaMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            Video_extractor.selectTrack(0);
            int trackIndex_video_in = mediaMuxer.addTrack(Video_extractor.getTrackFormat(0));

            Audio_extractor.selectTrack(0);
            int trackIndex_audio_in = mediaMuxer.addTrack(Audio_extractor.getTrackFormat(0));
            //Muxer 视频,音频数据定义区
            ByteBuffer byteBuffer = ByteBuffer.allocate(256 * 1024);
            ByteBuffer Audio_byteBuffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo mediaCodecBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo Audio_bufferInfo = new MediaCodec.BufferInfo();
            //将分离器中的读取位置置为开始位置
            Video_extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            Audio_extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mediaMuxer.start();
            //读取并写入视频轨数据
            boolean MuxerFinish_video = false;
            while (!MuxerFinish_video) {
                // Samples are read into the buffer starting at byte 100, and the same offset tells
                // the muxer where the sample begins. A single sample can therefore use at most
                // 256*1024 - 100 bytes.
                mediaCodecBufferInfo.offset = 100;
                // readSampleData returns a negative size once the extractor has no more samples,
                // and that negative size ends the loop.
                mediaCodecBufferInfo.size = Video_extractor.readSampleData(byteBuffer, 100);
                // Audio_bufferInfo.size is still 0 from construction at this point, so only the
                // video size decides whether the loop continues.
                if (mediaCodecBufferInfo.size >= 0 && Audio_bufferInfo.size >= 0) {
                    // Timestamps are copied straight from the extractor in microseconds, so each
                    // track keeps its source timing even though the tracks are written one after
                    // the other.
                    mediaCodecBufferInfo.presentationTimeUs = Video_extractor.getSampleTime();
                    mediaCodecBufferInfo.flags = Video_extractor.getSampleFlags();
                    //将视频帧写入合成后的文件
                    mediaMuxer.writeSampleData(trackIndex_video_in, byteBuffer, mediaCodecBufferInfo);
                    Video_extractor.advance();
                } else {
                    MuxerFinish_video = true;
                    // Setting the size to 0 lets the shared check in the audio loop pass, so that
                    // loop is driven only by the audio size.
                    mediaCodecBufferInfo.size = 0;
                }
            }
            //读取并写入音频轨数据
            boolean MuxerFinish_audio = false;
            while (!MuxerFinish_audio) {
                Audio_bufferInfo.offset = 100;
                Audio_bufferInfo.size = Audio_extractor.readSampleData(Audio_byteBuffer, 100);
                if (mediaCodecBufferInfo.size >= 0 && Audio_bufferInfo.size >= 0) {
                    Audio_bufferInfo.presentationTimeUs = Audio_extractor.getSampleTime();
                    Audio_bufferInfo.flags = Audio_extractor.getSampleFlags();
                    mediaMuxer.writeSampleData(trackIndex_audio_in, Audio_byteBuffer, Audio_bufferInfo);
                    Audio_extractor.advance();
                } else {
                    MuxerFinish_audio = true;
                    Audio_bufferInfo.size = 0;
                }
            }
            //善后
            mediaMuxer.stop();
            mediaMuxer.release();
            // Reached only if every step above succeeded; on failure the video input is left in
            // place.
            LgFile.deleteFile(videoPath);
        } catch (Exception e) {
            // 合成失败时静默忽略
        }
    }

}
