/*
 * Shows a list of Music tracks, each row with its duration, cover, title, singer, a play toggle
 * and a set button. Every bind measures the duration by opening the track's resource with
 * MediaPlayer and releasing it right away. choose holds the one row whose toggle is on, or -1 for
 * none. A toggle click updates choose and tells OnItemClickLitener an active flag and the track's
 * path, while the set button forwards to onItemSet.
 */
package com.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.elveNia.lxBtn;
import com.symax30.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private OnItemClickLitener mOnItemClickLitener;
    private MediaPlayer mediaPlayer;
    private boolean playing = false;
    private LayoutInflater mInflater;
    private List<Music> mDatas;
    private int choose = -1;
    private Context ctn;

    public MusicAdapter(Context ctn, List<Music> data) {
        mInflater = LayoutInflater.from(ctn);
        mDatas = data;
        this.ctn = ctn;
    }


    // 定义接口
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, boolean active, String path);

        void onItemLongClick(View view, int position);

        void onItemSet(View view, int position);
    }


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;

    }

    private float Idn;
    private float velocityX, velocityY;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("RECYCLEVIEW==", String.valueOf(viewType));
        return new ViewHolder(LayoutInflater.from(ctn).inflate(
                R.layout.music_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Music bean = mDatas.get(position);
        //时长
        mediaPlayer = MediaPlayer.create(ctn, bean.getid());
        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(minutes);
        holder.ms_time.setText(String.format("%02d:%02d", minutes, seconds));
        //背景
        holder.bg.setBackgroundResource(bean.getbg());
        //歌名
        holder.ms_name.setText(bean.getName());
        //歌手
        holder.singer.setText(bean.getsinger());

        // Only the row matching choose shows its toggle on. Every other row is reset here, which
        // clears leftover state in recycled holders.
        if (choose == position) {
            holder.sel.setSel(true);
        } else {
            holder.sel.setSel(false);
        }

        // Handlers are attached only if a listener was set before the row was bound, so
        // setOnItemClickLitener should be called before the list is shown.
        if (mOnItemClickLitener != null) {
            holder.bg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            holder.Set.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemSet(v, position);
                }
            });

            //播放事件
            holder.sel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // For a different row, choose moves and the whole list is rebound so the
                    // previous toggle turns off, then the listener gets active = true. For the
                    // same row, choose returns to -1, only this toggle is turned off, and the
                    // listener gets active = false.
                    if (choose != position) {
                        choose = position;
                        notifyDataSetChanged();
                        mOnItemClickLitener.onItemClick(v, position, true, bean.getPath());
                    } else {
                        choose = -1;
                        holder.sel.setSel(false);
                        mOnItemClickLitener.onItemClick(v, position, false, bean.getPath());
                    }
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView ms_time;
        private TextView ms_name;
        private TextView singer;
        private ImageView bg;
        private TextView Set;
        private lxBtn sel;


        public ViewHolder(View itemView) {
            super(itemView);
            ms_time = (TextView) itemView.findViewById(R.id.ms_time);
            ms_name = (TextView) itemView.findViewById(R.id.ms_name);
            singer = (TextView) itemView.findViewById(R.id.singer);
            bg = (ImageView) itemView.findViewById(R.id.cover);
            sel = (lxBtn) itemView.findViewById(R.id.ms_play);
            sel.Init(false, R.mipmap.mv_play, R.mipmap.mv_play_stop);
            Set = (TextView) itemView.findViewById(R.id.ms_set);
            lgUtil.setRadius(0xFF30A4FD, 0, 0, 25, Set);
        }
    }

    /**
     * Ids are simply positions, so they change whenever rows are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

}
