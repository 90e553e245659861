/*
 * Shows recently browsed classes in a RecyclerView, one row per RecentBrowseBean. A row holds the
 * class name, teacher, a relative browse time, an invalid marker and a label colored by type.
 * setData appends and clearData empties, and each then notifies the whole set. The adapter is
 * itself the click listener of every row: binding stores the row position as a view tag, and
 * onClick reads it back and passes it to the single public listener as an ITEM_CLICK.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{


    /**
     * Public and mutable, so outside code can change rows directly; such changes appear only after
     * the adapter is notified.
     */
    public List<RecentBrowseBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public RecentBrowseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }


    /**
     * Appends instead of replacing, so callers clear first when they want to show a new list.
     */
    public void setData(List<RecentBrowseBean> dataList){
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public List<RecentBrowseBean> getData(){
        return dataList;
    }

    /**
     * Notifies at once, so the list never binds a row that is gone.
     */
    public void clearData(){
        this.dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recent_browse, parent, false);
        return new RecentBrowseAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecentBrowseBean bean = dataList.get(position);
        // The cast holds because onCreateViewHolder builds only ItemViewHolder instances.
        RecentBrowseAdapter.ItemViewHolder itemViewHolder = (RecentBrowseAdapter.ItemViewHolder) holder;
        itemViewHolder.tv_class_name.setText(bean.getClassName());
        // TimeUtil turns the stored creation time into text relative to now, so the text reflects
        // the moment of binding and stays as it is until the row is bound again.
        itemViewHolder.tv_browse_time.setText(TimeUtil.getRelativeTime(mContext,bean.getCreateTime()));
        // Any validState other than 1 shows the invalid marker; both branches are set so a
        // recycled row drops the previous entry's state.
        if(bean.getValidState() != 1){
            itemViewHolder.tv_invalid.setVisibility(View.VISIBLE);
        }else{
            itemViewHolder.tv_invalid.setVisibility(View.GONE);
        }
        itemViewHolder.tv_class_teacher.setText(bean.getTeacher());
        // Same mapping as the collection list: types 8, 2, 7 and 1 each have their own string and
        // colors, and otherwise sourceWay 3 picks the history_module_name look while every other
        // value gets less_title. The type must parse as an integer.
        switch (Integer.parseInt(bean.getType())) {
            case 8:
                itemViewHolder.tv_class_label.setText(mContext.getResources().getString(R.string.audio));
                itemViewHolder.tv_class_label.setTextColor(Color.rgb(88, 144, 255));
                itemViewHolder.rl_browse_label.setBackgroundColor(Color.rgb(228, 237, 255));
                break;
            case 2:
                itemViewHolder.tv_class_label.setText(mContext.getResources().getString(R.string.video));
                itemViewHolder.tv_class_label.setTextColor(Color.rgb(255, 151, 91));
                itemViewHolder.rl_browse_label.setBackgroundColor(Color.rgb(255, 243, 232));
                break;
            case 7:
                itemViewHolder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
                itemViewHolder.tv_class_label.setTextColor(Color.rgb(255,188,22));
                itemViewHolder.rl_browse_label.setBackgroundColor(Color.rgb(255,246,218));
                break;
            case 1:
                itemViewHolder.tv_class_label.setText(mContext.getResources().getString(R.string.class_file));
                itemViewHolder.tv_class_label.setTextColor(Color.rgb(255,91,173));
                itemViewHolder.rl_browse_label.setBackgroundColor(Color.rgb(255,232,241));
                break;
            default:
                if(bean.getSourceWay() == 3){
                    itemViewHolder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
                    itemViewHolder.tv_class_label.setTextColor(Color.rgb(255,188,22));
                    itemViewHolder.rl_browse_label.setBackgroundColor(Color.rgb(255,246,218));
                }else{
                    itemViewHolder.tv_class_label.setText(mContext.getResources().getString(R.string.less_title));
                    itemViewHolder.tv_class_label.setTextColor(Color.rgb(54,190,135));
                    itemViewHolder.rl_browse_label.setBackgroundColor(Color.rgb(225,245,237));
                }
                break;

        }
        // A single listener serves all rows, and the position tag is rewritten on every bind, so a
        // recycled view reports the row it currently shows.
        itemViewHolder.itemView.setOnClickListener(this);
        itemViewHolder.itemView.setTag(R.id.tag_position, position);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    @Override
    public void onClick(View v) {
        // Unboxes the position stored by onBindViewHolder under the same tag key.
        int position = (int) v.getTag(R.id.tag_position);
        listener.onClick(position, ITEM_CLICK, v);

    }


    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Click kinds passed to the listener as clickId.
     */
    public static final int ITEM_CLICK = 0;
    public static final int MORE_IMAGE = 1;
    public static final int COLLECTION = 2;
    public OnClickListener listener;
    public interface OnClickListener {

        void onClick(int position, int clickId, View view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_browse_label;
        TextView tv_class_name,tv_class_label,tv_class_teacher,tv_invalid,tv_browse_time;

        ItemViewHolder(View view) {
            super(view);
            tv_class_name = view.findViewById(R.id.tv_class_name);
            tv_class_label = view.findViewById(R.id.tv_browse_label);
            tv_class_teacher = view.findViewById(R.id.tv_class_teacher);
            tv_browse_time = view.findViewById(R.id.browse_time);
            tv_invalid = view.findViewById(R.id.tv_invalid);
            rl_browse_label = view.findViewById(R.id.rl_browse_label);
        }

    }
}
