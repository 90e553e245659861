/*
 * Fills a RecyclerView with live classes: configData gives the row order as a list of ids and a
 * map from id to LiveInfoEntity, and each bind looks its row's id up in that map, blanking every
 * text when the map has no entry. The state text is worked out at bind time against the device
 * clock, so it only changes when a row is bound again. A tap sends the listener the minute count
 * the state text uses, or 0 when the entry is missing.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live class rows in the order of the given ids: title, teacher, time, audio or video, and ended,
 * live now or the minutes until the start.
 */
public class LiveClassAdapter extends RecyclerView.Adapter<LiveClassAdapter.Holder> {

    private final Context mContext;
    /**
     * ids sets the row count and order; map may lack some ids, and those rows bind blank.
     */
    private List<Integer> ids = new ArrayList<>();
    private Map<Integer, LiveInfoEntity> map = new HashMap<>();
    private OnClickListener listener;

    public interface OnClickListener {
        /** differentTime: whole minutes, rounded up, until the class starts (0 or less once started). */
        void onClick(View view, int position, long differentTime);
    }

    public LiveClassAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list and map themselves rather than copies, so later edits to them show
     * on the next bind.
     */
    public void configData(List<Integer> ids, HashMap<Integer, LiveInfoEntity> map) {
        this.ids = ids;
        this.map = map;
        notifyDataSetChanged();
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds the time to start up to whole minutes: 90 s ahead gives ceil(1.5) = 2, and 30 s past
     * gives ceil(-0.5), which casts to 0 and so reads as started.
     */
    static long minutesUntil(long startTime) {
        return (long) Math.ceil((startTime - System.currentTimeMillis()) / 60000.0);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_liveclass_layout, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than at creation, since a holder is reused for different
            // rows.
            int position = holder.getAdapterPosition();
            LiveInfoEntity info = map.get(ids.get(position));
            listener.onClick(v, position, info == null ? 0 : minutesUntil(info.getStartTime()));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LiveInfoEntity info = map.get(ids.get(position));
        if (info == null) {
            holder.name.setText("");
            holder.teacher.setText("");
            holder.time.setText("");
            holder.media.setText("");
            holder.state.setText("");
            return;
        }
        holder.name.setText(info.getName());
        holder.teacher.setText(info.getTeacherName());
        holder.time.setText(TimeUtil.format(info.getStartTime(), "MM-dd HH:mm") + " - " + TimeUtil.format(info.getEndTime(), "HH:mm"));
        // A media type of 1 shows the video string; any other value shows audio.
        holder.media.setText(info.getMediaType() == 1 ? R.string.video : R.string.audio);
        long minutes = minutesUntil(info.getStartTime());
        // The end time is tested first, so a finished class reads as over, not live; e.g. start
        // 10:00, end 11:00 and now 10:30 give minutes -30 and the live text.
        holder.state.setText(info.getEndTime() < System.currentTimeMillis() ? mContext.getString(R.string.liveclass_over)
                : minutes <= 0 ? mContext.getString(R.string.liveclass_living)
                : mContext.getString(R.string.liveclass_coming, minutes));
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, teacher, time, media, state;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_liveclass_name);
            teacher = view.findViewById(R.id.tv_liveclass_teacher);
            time = view.findViewById(R.id.tv_liveclass_time);
            media = view.findViewById(R.id.tv_liveclass_media);
            state = view.findViewById(R.id.tv_liveclass_state);
        }
    }
}
