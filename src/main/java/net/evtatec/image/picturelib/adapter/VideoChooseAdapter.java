/*
 * Binds a list of VideoMessage items to grid cells that show a thumbnail, a duration label and a
 * pair of selected/unselected frames, and keeps the chosen positions in mPictureChoose. Taps on
 * the image or on either frame go to the ClickListener with an event type and a position. The
 * adapter never changes the selection on a tap itself: the listener decides, then calls
 * addPictureChoose or removePictureChoose. Selection is stored by list position, which
 * getPictureChoosePath and contains map back into mPictureList. setListener must be called before
 * any cell is tapped, because every click handler calls mListener directly.
 */
package net.evtatec.image.picturelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.evtatec.image.picturelib.R;
import net.evtatec.image.picturelib.model.VideoMessage;

public class VideoChooseAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Backing list; when null, getCount reports zero.
     */
    List<VideoMessage> mPictureList;

    int mMaxPictureCount;

    /**
     * Chosen positions as Integer values in the order they were added; contains, pictureChooseSize
     * and getPictureChoosePath all read this list.
     */
    public List<Integer> mPictureChoose;

    /**
     * Holder of the cell bound most recently by getView; addPictureChoose and removePictureChoose
     * change the frames on this holder only.
     */
    ViewHolder holder;

    ClickListener mListener;

    @Override
    public int getCount() {
        return mPictureList == null ? 0 : mPictureList.size();
    }

    @Override
    public VideoMessage getItem(int position) {
        return mPictureList == null ? null : mPictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Event codes passed to ClickListener.click; the values match the numbers listed in its
     * documentation.
     */
    public static final int SELECT_ICON_TYPE = 2;

    public static final int UNSELECT_ICON_TYPE = 3;


    public static final int SELECT_IMAGE_TYPE = 4;

    /**
     * Keeps the list as given and starts with an empty selection.
     */
    public VideoChooseAdapter (Context mContext,List<VideoMessage> mPictureList,int mMaxPictureCount) {
        super();
        this.mContext = mContext;
        this.mPictureList = mPictureList;
        this.mMaxPictureCount = mMaxPictureCount;
        this.mPictureChoose = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder cached in a recycled view's tag, or inflates a new cell and caches its
        // child views in the tag.
        View mView = convertView;
        if (null == mView) {
            holder = new ViewHolder();
            mView = LayoutInflater.from(mContext).inflate(R.layout.listview_video_choose_item, null);
            holder.mPictureView = mView.findViewById(R.id.pi_video_choose_item_image);
            holder.mPictureSelect = mView.findViewById(R.id.pi_video_choose_item_select);
            holder.mPictureUnSelect = mView.findViewById(R.id.pi_video_choose_item_unselect);
            holder.duration = mView.findViewById(R.id.tv_duration);
            mView.setTag(holder);
        } else {
            holder = (ViewHolder) mView.getTag();
        }

        // Handlers are set on every bind, not only at inflation, so each closure captures this
        // call's position even when the cell was recycled from another position.
        if (null != holder.mPictureView && null != holder.mPictureSelect && null != holder.mPictureUnSelect) {
            holder.mPictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.click(SELECT_IMAGE_TYPE, position);
                }
            });
            holder.mPictureSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.click(SELECT_ICON_TYPE, position);
                }
            });
            holder.mPictureUnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.click(UNSELECT_ICON_TYPE, position);
                }
            });
        }
        final VideoMessage picture = getItem(position);
        holder.mPictureView.setImageBitmap(picture.getBitmap());
        // Duration is in whole seconds and is shown as mm:ss for 0 to 60, e.g. 7 gives "00:07", 42
        // gives "00:42" and 60 gives "01:00"; larger values set no text. VideoUtil keeps only
        // videos of at most 60 seconds.
        long mDuration = picture.getDuration();
        if (mDuration < 10){
            holder.duration.setText("00:0" + mDuration);
        }else if (mDuration < 60){
            holder.duration.setText("00:"+mDuration);
        }else if (mDuration == 60){
            holder.duration.setText("01:00");
        }

        if (null != holder.mPictureView && null != holder.mPictureSelect && null != holder.mPictureUnSelect) {
            // The frames are shown as a pair, one visible and one invisible, so checking the
            // select frame alone is enough to know whether the pair must flip.
            if (mPictureChoose.contains(position)) {
                if (holder.mPictureSelect.getVisibility() != View.VISIBLE) {
                    holder.mPictureSelect.setVisibility(View.VISIBLE);
                    holder.mPictureUnSelect.setVisibility(View.INVISIBLE);
                }
            } else {
                if (holder.mPictureSelect.getVisibility() != View.INVISIBLE) {
                    holder.mPictureSelect.setVisibility(View.INVISIBLE);
                    holder.mPictureUnSelect.setVisibility(View.VISIBLE);
                }
            }
        }
        return mView;
    }

    /**
     * Records the position and shows the selected frame on the last-bound holder; before any cell
     * is bound nothing is recorded. Callers follow with notifyDataSetChanged so each cell is
     * redrawn from mPictureChoose.
     */
    public void addPictureChoose(int position){
        if (null != holder) {
            mPictureChoose.add(position);
            holder.mPictureSelect.setVisibility(View.VISIBLE);
            holder.mPictureUnSelect.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Because the parameter is Object, an int argument is boxed and List.remove(Object) drops the
     * first entry equal to that value, not the entry at that index; e.g. with selection [5, 2],
     * removing 2 leaves [5].
     */
    public void removePictureChoose(Object position){
        if (null != holder) {
            mPictureChoose.remove(position);
            holder.mPictureSelect.setVisibility(View.INVISIBLE);
            holder.mPictureUnSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears positions only; the frames change when the grid next rebinds.
     */
    public void clearPictureChoose(){
        mPictureChoose.clear();
    }
    public int pictureChooseSize(){
        return mPictureChoose.size();
    }

    /**
     * Builds a new list each call, mapping each chosen position to its item in selection order;
     * e.g. selection [4, 1] gives item 4 then item 1.
     */
    public ArrayList<VideoMessage> getPictureChoosePath(){
        ArrayList<VideoMessage> mImagePathList = new ArrayList<>();
        for (final Integer position : mPictureChoose) {
            mImagePathList.add(getItem(position));
        }
        return mImagePathList;
    }

    /**
     * 是否包含
     * @param position
     * @return
     */
    public boolean contains(int position){
        return mPictureChoose.contains(position);
    }

    static class ViewHolder {
        public ImageView mPictureView;         // 图片ImageView

        public FrameLayout mPictureSelect;     // 选中框

        public FrameLayout mPictureUnSelect;   // 未选框

        public TextView duration;
    }

    /**
     * 监听事件
     * @param listener
     */
    public void setListener(ClickListener listener){
        this.mListener = listener;
    }

    public interface ClickListener{

        /**
         *
         * @param eventType 事件类型
         *          2:点击了选中按钮
         *          3:点击了未选中按钮
         *          4:点击了图片
         * @param position 事件位置
         */

        public void click(int eventType, int position);
    }


}
