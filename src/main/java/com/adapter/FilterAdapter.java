/*
 * Shows a strip of filter tiles from a list of FilterBean, with at most one selected through
 * selectPos and each bean's select flag. A click on a tile's image reads the position stored in
 * its tag, moves the selection, rebinds only the old and new tiles, then passes the position to
 * OnItemClickListener. The list is held by reference, so selection changes are written into the
 * caller's beans.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    /**
     * Labels for tiles from position 6 onward. Position 6 uses the first entry, position 7 the
     * second, and so on.
     */
    private int[] textId = {R.string.nature, R.string.beauty, R.string.naughty, R.string.active,
            R.string.grace, R.string.cold};

    private List<FilterBean> mList;
    private int selectPos = -1;
    private Context mContext;

    public FilterAdapter(Context context, List<FilterBean> list) {
        mContext = context;
        mList = list;
        // If several beans are flagged the last one wins. With none flagged, selectPos stays -1
        // and no tile is highlighted.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelect()) {
                selectPos = i;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        FilterItemHolder holder = new FilterItemHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.layout_filter_item, parent, false));

        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is reset in every onBindViewHolder, so it reflects the holder's current
                // position rather than the one it was created for.
                int index = (int) v.getTag();
                Log.d("视频编辑", "index: " + index + "   selectPos:" + selectPos);
                // Clicking the tile that is already selected leaves the selection as it is but
                // still reaches the click listener below.
                if (selectPos != index) {
                    if (selectPos != -1) {
                        //setSelect 表示是否被选中
                        mList.get(selectPos).setSelect(false);
                        //只更新当前 item
                        notifyItemChanged(selectPos);
                    }
                    selectPos = index;
                    mList.get(selectPos).setSelect(true);
                    notifyItemChanged(selectPos);
                }

                if (mClickListener != null) {
                    mClickListener.onItemClick(index);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FilterItemHolder myholder = (FilterItemHolder) holder;
        myholder.mImage.setBackgroundResource(mList.get(position).getImgeId());
        Log.d("视频编辑", "onBindViewHolder: " + position);
        // Tiles 0 to 5 have no label. From 6 on, the label is textId[position - 6], e.g. position
        // 7 shows R.string.beauty.
        if (position > 5) {
            myholder.mText.setVisibility(View.VISIBLE);
            myholder.mText.setText(lgUtil.getString(mContext, textId[position - 6]));
        } else
            myholder.mText.setVisibility(View.GONE);

        // The background is the filter image, and the image resource drawn over it is the selected
        // or the normal frame.
        myholder.mImage.setTag(position);
        if (selectPos == position) {
            myholder.mImage.setImageResource(R.drawable.filterbntbg);
        } else {
            myholder.mImage.setImageResource(R.drawable.filterbntnorbg);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size() > 0 ? mList.size() : 0;
    }

    public OnItemClickListener mClickListener;

    public void setOnItemClick(OnItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }


    static class FilterItemHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mText;

        FilterItemHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.filterImage);
            mText = (TextView) itemView.findViewById(R.id.filterText);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
