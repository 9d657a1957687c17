/*
 * Shows a list of WifiChannelBean entries as rows labelled with each entry's Country, with one row
 * marked as checked. The caller supplies data through addAdapterList and picks the checked row
 * with SetCheckedPosition. Every row is sized from the height and width given to the constructor.
 * Clicks go to OnItemCLickLitener along with the row's holder, and each bound holder is remembered
 * by position so the caller can reach a row's views through getViewHolder.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandListAdapter extends RecyclerView.Adapter<BandListAdapter.ListViewHolder> {

    private static final String TAG = "BandListAdapter";

    private Context context;
    private List<WifiChannelBean> datas;
    private float height, width;
    /**
     * Keyed by the last position each holder was bound to. Recycled holders are never removed, so
     * an old key can still point at a holder that now shows another row. A position that was never
     * bound gives null.
     */
    private Map<Integer, ListViewHolder> viewHolderMap = new HashMap<>();

    public BandListAdapter(Context context, float height, float width) {
        this.context = context;
        this.height = height;
        this.width = width;
    }

    public ListViewHolder getViewHolder(int position) {
        return viewHolderMap.get(position);
    }

    public OnItemCLickLitener listener = null;

    public void setOnItemClickListener(OnItemCLickLitener listener) {
        this.listener = listener;
    }

    public interface OnItemCLickLitener {
        void OnItemClick(int position, BandListAdapter.ListViewHolder holder);
    }

    public void addAdapterList(List<WifiChannelBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.band_list, parent, false);
        Log.d(TAG, "onBindViewHolder: ");
        ListViewHolder mHolder = new ListViewHolder(v);

        // Each row is a tenth of the constructor height, and padding is half of that. For height
        // 800, rows are 80 px and padding is 40. The checkmark square is then 40 by 40 at offsets
        // width - 120 and (80 - 40) / 2 = 20, and the label text is 40 px.
        float height = this.height / 10f;
        float padding = height / 2f;

        lgUtil.setViewFLayout(0, 0, width, height, v);
        lgUtil.setViewFLayout(padding, 0, width, height, mHolder.tv_area);

        lgUtil.setViewFLayout(width - 3 * padding, (height - padding) / 2f, padding, padding, mHolder.btn_checked);

        mHolder.tv_area.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.5f);

        return mHolder;
    }

    /**
     * Defaults to 0, so the first row shows the checkmark until SetCheckedPosition is called.
     */
    public int CheckedPosition;

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // The handler captures the position at bind time, so the reported position is only current
        // until the adapter is notified of changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnItemClick(position, holder);
                }
            }
        });

        Log.d(TAG, "onBindViewHolder: " + position);
        if (CheckedPosition == position) {
            holder.btn_checked.setVisibility(View.VISIBLE);
        } else {
            holder.btn_checked.setVisibility(View.GONE);
        }
        viewHolderMap.put(position, holder);

        holder.tv_area.setText(datas.get(position).Country);
    }

    /**
     * Only stores the value. Checkmark visibility changes on the next bind, so the caller must
     * notify the adapter afterwards.
     */
    public void SetCheckedPosition(int position) {
        CheckedPosition = position;
    }

    @Override
    public int getItemCount() {
        // datas starts null, so addAdapterList must run before the RecyclerView asks for the
        // count.
        return datas.isEmpty() ? 0 : datas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_area;
        public ImageView btn_checked;

        public ListViewHolder(View itemView) {
            super(itemView);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);

            btn_checked = (ImageView) itemView.findViewById(R.id.btn_check);
            btn_checked.setVisibility(View.GONE);

        }
    }

}
