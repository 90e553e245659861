/*
 * Ties a fragment to the video picker. setOrientation must come before startVideoChoose, which
 * passes the count limit and the orientation as extras and starts the picker for
 * REQUEST_VIDEO_CHOOSE. The fragment has to pass its onActivityResult arguments to
 * onProcessResult. That method forwards the list text only for that request code, an OK result,
 * and a fragment implementing ResultListener.
 */
package net.evtatec.image.picturelib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import net.evtatec.image.picturelib.ui.VideoChooseActivity;

/**
 * Starts the video picker for a fragment and hands the chosen list (the JSON text of
 * "picture_choose_list") back to that fragment when it is a ResultListener.
 */
public class PictureProcess {

    public static final int REQUEST_VIDEO_CHOOSE = 1001;

    public interface ResultListener {
        void onPictureChoose(String chooseList);
    }

    Fragment mFragment;

    /**
     * Unspecified by default, which leaves rotation free; the value is read only when the picker
     * is started.
     */
    int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public PictureProcess(Fragment fragment) {
        mFragment = fragment;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void startVideoChoose(int maxCount) {
        Intent intent = new Intent(mFragment.getActivity(), VideoChooseActivity.class);
        intent.putExtra("max_picture_count", maxCount);
        intent.putExtra("orientation", mOrientation);
        mFragment.startActivityForResult(intent, REQUEST_VIDEO_CHOOSE);
    }

    public void onProcessResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancelled pick, or a fragment that isn't a ResultListener is
        // ignored silently.
        if (requestCode == REQUEST_VIDEO_CHOOSE && resultCode == Activity.RESULT_OK
                && mFragment instanceof ResultListener) {
            ((ResultListener) mFragment).onPictureChoose(data.getStringExtra("picture_choose_list"));
        }
    }
}
