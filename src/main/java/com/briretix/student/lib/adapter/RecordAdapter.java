/*
 * Lists HistoryClassEntity.RsBean entries in a RecyclerView and groups consecutive rows under a
 * date header. Binding fills in the teacher, a description cut to length, a formatted duration, a
 * cover image loaded from a URL and a collection icon. setDate then decides whether the row shows
 * its header by comparing its day with the previous row's day. The adapter listens to each row,
 * its more image and its collection image; each of these stores the position as a tag, and onClick
 * maps the clicked view's id to ITEM_CLICK, MORE_IMAGE or COLLECTION for the single public
 * listener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.util.Res;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{


    /**
     * Public and mutable; setDate also reads the previous element of this list, so its order
     * decides which rows share a date header.
     */
    public List<HistoryClassEntity.RsBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public RecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }


    /**
     * Appends instead of replacing, and a full notify follows so every row rechecks its header
     * against its new neighbor.
     */
    public void setData(List<HistoryClassEntity.RsBean> dataList){
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public List<HistoryClassEntity.RsBean> getData(){
        return dataList;
    }

    /**
     * Notifies at once so the emptied list redraws.
     */
    public void clearData(){
        this.dataList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycleview_item_history_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryClassEntity.RsBean bean = dataList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvTeacherName.setText(bean.getTeacherName());
        // Descriptions of 30 or more characters are cut to their first 29 plus "...": a
        // 40-character text shows as 32 characters, while a 29-character one shows whole.
        if(bean.getShortDesc().length() >= 30){
            String desc = bean.getShortDesc().substring(0,29)+ "...";
            itemViewHolder.tvTitle.setText(desc);
        }else {
            itemViewHolder.tvTitle.setText(bean.getShortDesc());
        }
        // Whole seconds, shown as hh:mm:ss from one hour up: 3725 gives "01:02:05"; hours over 99
        // keep all their digits.
        if(bean.getDuration() >= 3600){
            int allSecond = bean.getDuration();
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
            itemViewHolder.durationTv.setText(stringBuilder.toString());
        }else{
            // Under an hour: 125 seconds gives minute 2 and second 5, shown as "02:05".
            int minute = bean.getDuration() / 60;
            int second = bean.getDuration() % 60;
            StringBuilder stringBuilder = new StringBuilder();
            if(minute <= 9){
                stringBuilder.append(0);
            }
            stringBuilder.append(minute).append(":");
            if(second <= 9){
                stringBuilder.append(0);
            }
            stringBuilder.append(second);
            itemViewHolder.durationTv.setText(stringBuilder.toString());
        }

        // UrlImageViewHelper uses defaultcourseover2 as the default drawable for the cover. The
        // cover URL is built by Res from the file's location path and cover name.
        UrlImageViewHelper.setUrlDrawable(itemViewHolder.imageCover, Res.getLocationUrl(dataList.get(position).getFileCommon().getLocationPath(), dataList.get(position).getFileCommon().getCover()), R.drawable.defaultcourseover2);

        setDate(position, bean, itemViewHolder);
        // Both icons are set explicitly so a recycled row never keeps the previous entry's
        // collection state.
        if (bean.isCollection()) {
            itemViewHolder.collection.setImageResource(R.drawable.collection_yellow);
        } else {
            itemViewHolder.collection.setImageResource(R.drawable.collection_white);
        }

        // The three views share this adapter as their listener and each carries the position tag
        // that onClick reads back.
        itemViewHolder.itemView.setOnClickListener(this);
        itemViewHolder.moreImage.setOnClickListener(this);
        itemViewHolder.collection.setOnClickListener(this);

        itemViewHolder.itemView.setTag(R.id.tag_position, position);
        itemViewHolder.moreImage.setTag(R.id.tag_position, position);
        itemViewHolder.collection.setTag(R.id.tag_position, position);
    }

    /**
     * Header grouping depends on row order. A header shows on the first row and on any row whose
     * day, formatted with formatStringYMD, differs from the row just above. Entries of one day
     * therefore share a header only when they are adjacent in dataList.
     */
    private void setDate(int position, HistoryClassEntity.RsBean bean, ItemViewHolder itemViewHolder) {
        if (position == 0) {
            itemViewHolder.rl2.setVisibility(View.VISIBLE);
            // The first four characters of the formatted day are compared with the current
            // calendar year. A match uses the shorter formatStringMD_point form, otherwise
            // formatStringYMDd is used; both append the weekday text from getWeek2.
            if (TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMD).substring(0, 4).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
                itemViewHolder.dateTv.setText(TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringMD_point) + " " + TimeUtil.getWeek2(mContext, bean.getCreateTime(),""));
            } else {
                itemViewHolder.dateTv.setText(TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMDd) + " " + TimeUtil.getWeek2(mContext, bean.getCreateTime(),""));
            }
        } else {
            // A row on the same day as the entry above hides its header, so only the first row of
            // each run shows the date.
            if (TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMD).equals(TimeUtil.format(dataList.get(position - 1).getCreateTime(), TimeUtil.formatStringYMD))) {
                itemViewHolder.rl2.setVisibility(View.GONE);
            } else {
                itemViewHolder.rl2.setVisibility(View.VISIBLE);
                if (TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMD).substring(0, 4).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
                    itemViewHolder.dateTv.setText(TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringMD_point) + " " + TimeUtil.getWeek2(mContext, bean.getCreateTime(),""));
                } else {
                    itemViewHolder.dateTv.setText(TimeUtil.format(bean.getCreateTime(), TimeUtil.formatStringYMDd) + " " + TimeUtil.getWeek2(mContext, bean.getCreateTime(),""));
                }

            }
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.tag_position);
        int clickId = v.getId();
        // Dispatch goes by the clicked view's id: the collection image reports COLLECTION, the
        // more image reports MORE_IMAGE, and any view with neither id reports ITEM_CLICK.
        if (clickId == R.id.image_collection) {
            listener.onClick(position, COLLECTION, v);
        } else if (clickId == R.id.more_image) {
            listener.onClick(position, MORE_IMAGE, v);
        } else {
            listener.onClick(position, ITEM_CLICK, v);

        }
    }


    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public static final int ITEM_CLICK = 0;
    public static final int MORE_IMAGE = 1;
    public static final int COLLECTION = 2;
    public OnClickListener listener;
    public interface OnClickListener {

        void onClick(int position, int clickId, View view);
    }

    /**
     * Finds all child views once and sets the card's corner radius and elevation at creation, so
     * binding only fills in data.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvTeacherName;
        TextView dateTv;
        RelativeLayout rl2;
        private ImageView imageCover;
        private TextView durationTv;
        ImageView moreImage;
        ImageView collection;

        public ItemViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.textview_title_record);
            tvTeacherName = view.findViewById(R.id.tv_teacher_name);
            imageCover = view.findViewById(R.id.image_cover_history);
            durationTv = view.findViewById(R.id.tv_duration);

            dateTv = view.findViewById(R.id.date_divider);
            rl2 = view.findViewById(R.id.rl2);
            moreImage = view.findViewById(R.id.more_image);
            collection = view.findViewById(R.id.image_collection);
            CardView cardView = view.findViewById(R.id.cardview_history);
            cardView.setRadius(4f);//设置卡片圆角的半径大小
            cardView.setCardElevation(2f);//设置阴影部分大小
        }
    }
}
