/*
 * Describes one music track: display strings, a cover resource, and a raw resource id from which a
 * playable path is built. MusicAdapter reads these fields to fill its rows and passes getPath to
 * its listener.
 */
package com.adapter;

public class Music {
    private String time;// "2:26" -- 音乐时长
    private String singer;// 歌手
    private String name;// -- 歌名
    private String path;// -- 本地路径
    private int bg;// -- 封面
    private int id;// -- 音乐资源 id


    public Music() {

    }

    public Music(String singer, String name, int musicId, int resId) {
        this.singer = singer;
        this.name = name;
        this.path = "android.resource://com.symax30/" + musicId;
        this.bg = resId;
        this.id = musicId;
    }

    public String gettime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getsinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getid() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getbg() {
        return bg;
    }

    public void setbg(int bg) {
        this.bg = bg;
    }

}
