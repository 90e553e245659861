/*
 * Lists course files in a ListView with a title, an optional play icon and an optional progress
 * label. setProgress matches each entry of a JSON array to a row by comparing the entry's fileId
 * with the row's url, and stores one row index per entry in progressPosition. getView then
 * searches that list for its own row to find which entry's progress to show. setData does not redo
 * the matching, so progress set before new rows points at the old row indexes.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.detailFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of course files with the progress of each file.
 */
public class detaillistAdapter extends BaseAdapter {
    Context context;
    List<detailFragment.detailItem> data = new ArrayList<>();
    boolean showPlayImg = true;
    /** progressPosition.get(i) is the row of progressArray's entry i, -1 when no row has its file. */
    public List<Integer> progressPosition = new ArrayList<>();
    public JSONArray progressArray;

    public detaillistAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<detailFragment.detailItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setShowPlayImg(boolean showPlayImg) {
        this.showPlayImg = showPlayImg;
        notifyDataSetChanged();
    }

    public void setProgress(JSONArray array) {
        progressArray = array;
        progressPosition.clear();
        // Each entry scans the rows from the top and stops at the first url equal to its fileId,
        // so with duplicate urls only the first such row gets the progress.
        for (int i = 0; i < array.length(); i++) {
            String fileId = array.optJSONObject(i).optString("fileId");
            int position = -1;
            for (int j = 0; j < data.size(); j++) {
                if (fileId.equals(data.get(j).getUrl())) {
                    position = j;
                    break;
                }
            }
            progressPosition.add(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; the title, icon and label are all set
        // below because a reused view still shows the previous row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(data.get(position).getTitle());
        convertView.findViewById(R.id.iv_play).setVisibility(showPlayImg ? View.VISIBLE : View.GONE);
        TextView tvProgress = convertView.findViewById(R.id.tv_progress);
        // lastIndexOf takes the last entry mapped to this row, so a later entry for the same file
        // wins; e.g. progressPosition [2, -1, 2] gives entry 2 for row 2.
        int index = progressPosition.lastIndexOf(position);
        if (progressArray != null && index >= 0) {
            tvProgress.setText(context.getString(R.string.file_progress, progressArray.optJSONObject(index).optInt("progress")));
            tvProgress.setVisibility(View.VISIBLE);
        } else {
            tvProgress.setVisibility(View.GONE);
        }
        return convertView;
    }
}
