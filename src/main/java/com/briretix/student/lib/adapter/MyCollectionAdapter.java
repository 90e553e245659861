/*
 * Binds a list of CollectionBean into RecyclerView rows, each wrapped in a SlidingMenu with a menu
 * area behind the content. A row shows name, teacher, a duration as mm:ss or hh:mm:ss, a label
 * whose text and colors come from the bean type and source way, and an invalid marker. Content
 * taps and menu taps are forwarded with the row position to one OnClickListener. The adapter also
 * remembers at most one open SlidingMenu, so that a menu tap can close it first. setData appends
 * and clearData empties, and each then notifies the whole data set.
 */
package com.briretix.student.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.MyViewHolder> {

    private Context mContext;
    private List<CollectionBean> mData = new ArrayList<>();
    private LayoutInflater inflater;
    private OnClickListener mOnClickListener;
    /**
     * The one sliding menu last reported through holdOpenMenu; closeOpenMenu closes it and drops
     * the reference.
     */
    private SlidingMenu mOpenMenu;
    private SlidingMenu mScrollingMenu;

    public MyCollectionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public SlidingMenu getScrollingMenu() {
        return mScrollingMenu;
    }

    public void setScrollingMenu(SlidingMenu scrollingMenu) {
        mScrollingMenu = scrollingMenu;
    }

    public void holdOpenMenu(SlidingMenu menu) {
        mOpenMenu = menu;
    }

    /**
     * Closes the remembered menu only while it is still open, and forgets it only in that case; a
     * remembered menu that has already closed stays referenced until holdOpenMenu replaces it.
     */
    public void closeOpenMenu() {
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }


    /**
     * Appends to the current rows instead of replacing them, so a caller that wants a fresh list
     * calls clearData first; passing null throws NullPointerException from addAll.
     */
    public void setData(List<CollectionBean> dataList){
        mData.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own backing list, so changes made through it appear only after the
     * caller notifies the adapter.
     */
    public List<CollectionBean> getData(){
        return mData;
    }

    /**
     * Notifies at once, so the list never binds a row that is gone.
     */
    public void clearData(){
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_collection, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // position is captured as final by the two click callbacks below, so each tap reports the
        // index from the last bind; setData and clearData both notify the whole set, which rebinds
        // rows and keeps those indices current.
        CollectionBean bean = mData.get(position);
        holder.tv_class_name.setText(bean.getClass_name());
        holder.tv_class_teacher.setText(bean.getClass_teacher());
        // Durations are whole seconds. From one hour up the text is hh:mm:ss: 3725 gives hour 1,
        // minute 62 - 60 = 2 and second 5, so "01:02:05". Hours are padded to two digits but never
        // cut, so 360000 seconds shows "100:00:00".
        if(bean.getClass_duration() >= 3600){
            int allSecond = bean.getClass_duration();
            int hour = allSecond / 3600;
            int minute = allSecond/60 - hour * 60;
            int second = allSecond % 60;
            StringBuilder stringBuilder = new StringBuilder();

            if(hour <= 9){
                stringBuilder.append(0);
            }
            stringBuilder.append(hour).append(":");
            if(minute <= 9){
                stringBuilder.append(0);
            }
            stringBuilder.append(minute).append(":");
            if(second <= 9){
                stringBuilder.append(0);
            }
            stringBuilder.append(second);
            holder.tv_class_duration.setText(stringBuilder.toString());
        }else{
            // Below one hour the minute count is at most 59, so mm:ss has two digits on each side:
            // 125 seconds gives "02:05".
            int minute = bean.getClass_duration() / 60;
            int second = bean.getClass_duration() % 60;
            StringBuilder stringBuilder = new StringBuilder();
            if(minute <= 9){
                stringBuilder.append(0);
            }
            stringBuilder.append(minute).append(":");
            if(second <= 9){
                stringBuilder.append(0);
            }
            stringBuilder.append(second);
            holder.tv_class_duration.setText(stringBuilder.toString());
        }
        // The remembered menu is closed before the callback runs, so the listener acts on a row
        // whose menu this adapter has already shut.
        holder.rl_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenMenu();
                if (mOnClickListener != null) {
                    mOnClickListener.onMenuClick(position);
                }
            }
        });

        // Content taps arrive through the SlidingMenu's own callback instead of a plain view
        // listener; nothing is reported while no OnClickListener is set.
        holder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {
            @Override
            public void onClick() {
                if (mOnClickListener != null) {
                    mOnClickListener.onContentClick(position);
                }
            }
        });

        // The type string must parse as an integer. Types 8, 2, 7 and 1 each get their own string
        // resource and fixed text and background colors. Any other type falls back to sourceWay: 3
        // reuses the history_module_name look of type 7, and every other value gets less_title.
        switch (Integer.parseInt(bean.getType())) {
            case 8:
                holder.tv_class_label.setText(mContext.getResources().getString(R.string.audio));
                holder.tv_class_label.setTextColor(Color.rgb(88, 144, 255));
                holder.rl_class_label.setBackgroundColor(Color.rgb(228, 237, 255));
                break;
            case 2:
                holder.tv_class_label.setText(mContext.getResources().getString(R.string.video));
                holder.tv_class_label.setTextColor(Color.rgb(255, 151, 91));
                holder.rl_class_label.setBackgroundColor(Color.rgb(255, 243, 232));
                break;
            case 7:
                holder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
                holder.tv_class_label.setTextColor(Color.rgb(255,188,22));
                holder.rl_class_label.setBackgroundColor(Color.rgb(255,246,218));
                break;
            case 1:
                holder.tv_class_label.setText(mContext.getResources().getString(R.string.class_file));
                holder.tv_class_label.setTextColor(Color.rgb(255,91,173));
                holder.rl_class_label.setBackgroundColor(Color.rgb(255,232,241));
                break;
            default:
                if(bean.getSourceWay() == 3){
                    holder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
                    holder.tv_class_label.setTextColor(Color.rgb(255,188,22));
                    holder.rl_class_label.setBackgroundColor(Color.rgb(255,246,218));
                }else{
                    holder.tv_class_label.setText(mContext.getResources().getString(R.string.less_title));
                    holder.tv_class_label.setTextColor(Color.rgb(54,190,135));
                    holder.rl_class_label.setBackgroundColor(Color.rgb(225,245,237));
                }
                break;

        }

        // Both branches set visibility because holders are recycled and would otherwise keep the
        // last row's state; only a validState of 1 hides the marker.
        if(bean.getValidState() == 1) {
            holder.tv_valid.setVisibility(View.GONE);
        }else{
            holder.tv_valid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callbacks receive the adapter position captured when the row was last bound.
     */
    public interface OnClickListener {
        void onContentClick(int position);

        void onMenuClick(int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up each child view once, when the holder is created, so that binding does not search
     * the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_class_name,tv_class_label,tv_class_teacher,tv_class_duration,tv_valid;
        LinearLayout content;
        SlidingMenu slidingMenu;
        RelativeLayout rl_menu,rl_class_label;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_class_name = itemView.findViewById(R.id.tv_class_name);
            tv_class_label = itemView.findViewById(R.id.tv_class_label);
            tv_class_teacher = itemView.findViewById(R.id.tv_class_teacher);
            tv_class_duration = itemView.findViewById(R.id.tv_class_duration);
            content = itemView.findViewById(R.id.content);
            slidingMenu = itemView.findViewById(R.id.slidingMenu);
            rl_menu = itemView.findViewById(R.id.rl_menu);
            tv_valid = itemView.findViewById(R.id.tv_invalid2);
            rl_class_label = itemView.findViewById(R.id.rl_class_label);
        }
    }
}
