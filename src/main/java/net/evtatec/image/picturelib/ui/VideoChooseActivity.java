/*
 * Shows device videos in a grid, lets the user choose up to a limit, and returns the choice to the
 * caller as a JSON string. onCreate reads the limit from the launching intent, loads videos
 * through VideoUtil and attaches VideoChooseAdapter. Taps on a cell's frames come back through the
 * adapter's listener into chooseItem. chooseItem updates the adapter's position list,
 * imagePathList and pathMap together, along with the title and the right-button text. The right
 * button calls addImagePath, which sets RESULT_OK with the list, or only finishes when nothing is
 * chosen.
 */
package net.evtatec.image.picturelib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evtatec.image.picturelib.R;
import net.evtatec.image.picturelib.adapter.VideoChooseAdapter;
import net.evtatec.image.picturelib.model.VideoMessage;
import net.evtatec.image.picturelib.utils.VideoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoChooseActivity extends BaseActivity {

    VideoChooseAdapter mVideoChooseAdapter;

    List<VideoMessage> videoMessageList;

    GridView mVideoGrid;

    int mMaxPictureCount;

    int currentClickPosition;

    Intent intent;

    ArrayList<VideoMessage> imagePathList;

    /**
     * Chosen items keyed by grid position, updated alongside the selection in chooseItem.
     */
    private Map<Integer, VideoMessage> pathMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_choose);
        if (null != getIntent()) {
            // Defaults to 1 when the extra is absent; if there is no intent the field stays 0, and
            // chooseItem then refuses every selection.
            mMaxPictureCount = getIntent().getIntExtra("max_picture_count", 1);
        }
        mVideoGrid = findViewById(R.id.pi_picture_choose_grid);
        setTitleText(R.string.ps_video_choose);
        setLeftText(R.string.ps_gallery);
        setRightText(R.string.ps_cancel);
        mActionLeft.setVisibility(View.GONE);
        VideoUtil videoUtil = new VideoUtil(getContentResolver());
        // Querying and loading thumbnails run synchronously inside onCreate, before the grid gets
        // its adapter.
        videoMessageList = videoUtil.getVideos();
        mVideoChooseAdapter = new VideoChooseAdapter(this,videoMessageList,mMaxPictureCount);
        mVideoGrid.setAdapter(mVideoChooseAdapter);
        initListener();
        String tip = getResources().getString(R.string.video_tip);
        Toast.makeText(VideoChooseActivity.this,tip,Toast.LENGTH_LONG).show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        // The right button reads either cancel or confirm; both go through addImagePath, which
        // decides from whether anything is chosen.
        addImagePath();
    }

    public void initListener(){
        mVideoChooseAdapter.setListener(new VideoChooseAdapter.ClickListener() {
            @Override
            public void click(int eventType, int position) {
                currentClickPosition = position;

                // Both frame taps toggle, since chooseItem checks the current state; an image tap
                // (SELECT_IMAGE_TYPE) does nothing.
                if (eventType == VideoChooseAdapter.SELECT_ICON_TYPE){
                    chooseItem(position);
                }else if (eventType == VideoChooseAdapter.UNSELECT_ICON_TYPE){
                    chooseItem(position);
                }
            }
        });
    }

    /**
     * Removes the position if it is chosen; otherwise adds it unless the limit is reached, in
     * which case a toast shows and the method returns with nothing changed. The title then shows
     * the count, e.g. two chosen formats ps_video_choose_count with 2.
     */
    private void chooseItem(int position){
        if (null == imagePathList){
            // The first call seeds imagePathList with a new list built from the adapter's current
            // selection.
            imagePathList = mVideoChooseAdapter.getPictureChoosePath();
        }
        if (mVideoChooseAdapter.contains(position)){
            mVideoChooseAdapter.removePictureChoose(position);
            imagePathList.remove(mVideoChooseAdapter.getItem(position));
            pathMap.remove(position);
            // The right button returns to the cancel text once the last item is removed.
            if (imagePathList.size() == 0) {
                setRightText(R.string.ps_cancel);
            }
        }else {
            // With a limit of 3 and 3 chosen, a fourth add is refused; a limit of 0 refuses every
            // add.
            if (mVideoChooseAdapter.pictureChooseSize() >= mMaxPictureCount) {
                Toast.makeText(this, getString(R.string.max_video_count, mMaxPictureCount),Toast.LENGTH_LONG).show();
                return;
            }
            setRightText(R.string.ps_complete_sure);
            imagePathList.add(mVideoChooseAdapter.getItem(position));
            pathMap.put(position, mVideoChooseAdapter.getItem(position));
            mVideoChooseAdapter.addPictureChoose(position);
        }
        // Needed because addPictureChoose and removePictureChoose update only the last-bound cell;
        // the rebind redraws every visible cell from the selection.
        mVideoChooseAdapter.notifyDataSetChanged();
        if (mVideoChooseAdapter.pictureChooseSize() == 0){
            setTitleText(getString(R.string.ps_video_choose));
        } else {
            setTitleText(getString(R.string.ps_video_choose_count, mVideoChooseAdapter.pictureChooseSize()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key marks the result as cancelled before the default handling runs.
            setResult(Activity.RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void addImagePath(){
        intent = new Intent("picture_choose_list");
        // With nothing chosen the activity finishes without setting a result here.
        if (imagePathList == null || imagePathList.size() == 0) {
            finish();
        } else {
            if (imagePathList != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < imagePathList.size(); i++) {
                    VideoMessage video = imagePathList.get(i);

                    // Each entry becomes an object with the keys path, type (always "video") and
                    // duration in whole seconds.
                    HashMap<String,Object> hashMap = new HashMap<String,Object>();
                    hashMap.put("path",video.getPath());
                    hashMap.put("type","video");
                    hashMap.put("duration",video.getDuration());
                    JSONObject bean = new  JSONObject(hashMap);
                    jsonArray.put(bean);
                }
                intent.putExtra("picture_choose_list",jsonArray.toString());
                setResult(Activity.RESULT_OK,intent);
                Log.e("zzzzz","发出了数据");
                finish();
            }
        }
    }
}
