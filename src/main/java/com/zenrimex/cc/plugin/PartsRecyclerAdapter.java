package com.zenrimex.cc.plugin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.rtc.JRTCRoomParticipant;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the participants a remote-control request can go to, one row each with the display name
 * (the user id when the name is empty). A tap reports the row's user id.
 */
public class PartsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<JRTCRoomParticipant> mParticipants;
    private OnClickListener onClickListener;

    public PartsRecyclerAdapter(Context context, List<JRTCRoomParticipant> participants) {
        mContext = context;
        // The caller's list is kept by reference, like SvcRecyclerAdapter; null means no rows.
        mParticipants = participants != null ? participants : new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.plugin_item_parts_layout, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        JRTCRoomParticipant participant = mParticipants.get(position);
        String name = participant.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = participant.getUserId();
        }
        itemViewHolder.mItemTvName.setText(name);
        itemViewHolder.itemView.setOnClickListener(v -> {
            // The adapter position is read at tap time, so a rebound row reports its current
            // participant.
            int current = itemViewHolder.getAdapterPosition();
            if (onClickListener != null && current != RecyclerView.NO_POSITION && current < mParticipants.size()) {
                onClickListener.onClickButton(mParticipants.get(current).getUserId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mParticipants.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView mItemTvName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mItemTvName = itemView.findViewById(R.id.item_part_name);
        }
    }

    public interface OnClickListener {
        void onClickButton(String userId);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
