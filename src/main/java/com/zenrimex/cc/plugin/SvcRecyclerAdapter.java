/*
 * Lists video resolutions as rows labeled by height, so a size with height 720 shows "720P"; the
 * selected row has blue text and a check mark. The selection is set when a bound row's size equals
 * CommonManager's current video size, or by a tap. A tap rebinds the old and new rows and passes
 * the tapped size to the listener given through setOnClickListener.
 */
package com.zenrimex.cc.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.rtc.JRTCVideoSize;

import java.util.List;

public class SvcRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<JRTCVideoSize> mVideoSizes;
    /**
     * Position of the highlighted row, shared by all rows, so each bind or tap can move it.
     */
    private int selectedPosition = -1;   // -1 表示没有选中项
    private OnClickListener onClickListener;

    /**
     * Keeps the given list itself as its data. getItemCount calls size on it, so it must not be
     * null.
     */
    public SvcRecyclerAdapter(Context mContext, List<JRTCVideoSize> videoSizes) {
        if (mVideoSizes != null) {
            mVideoSizes.clear();
        }
        this.mContext = mContext;
        mVideoSizes = videoSizes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.plugin_item_svc_layout, viewGroup, false);
        return new SvcRecyclerAdapter.ItemViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        itemViewHolder.mItemTvSize.setText(mVideoSizes.get(position).getHeight() + "P");
        // A row whose size equals the manager's current size claims the selection as it is bound.
        if (CommonManager.getInstance().getVideoSize() != null) {
            if (CommonManager.getInstance().getVideoSize().equals(mVideoSizes.get(position))) {
                selectedPosition = position;
            }
        }
        if (selectedPosition == position) {
            // Opaque blue, written as ARGB.
            itemViewHolder.mItemTvSize.setTextColor(0xFF3C84FE);
            itemViewHolder.mItemImg.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.mItemTvSize.setTextColor(Color.BLACK);
            itemViewHolder.mItemImg.setVisibility(View.GONE);
        }
        // A tap rebinds the previously selected row to clear its highlight and the tapped row to
        // show it, then reports the size. A listener must be set before the first tap, since it is
        // called without a check.
        itemViewHolder.mItemTvSize.setOnClickListener(v -> {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            onClickListener.onClickButton(mVideoSizes.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return mVideoSizes.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView mItemTvSize;
        public ImageView mItemImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mItemTvSize = itemView.findViewById(R.id.item_size);
            mItemImg = itemView.findViewById(R.id.item_img_check);
        }
    }

    public interface OnClickListener {
        void onClickButton(JRTCVideoSize videoSize);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
