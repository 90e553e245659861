/*
 * Builds one participant's tile from layout_video_view and keeps its flags in step with what is
 * drawn. The manager creates tiles and pushes state into them through the setters. Taps go back to
 * the manager: the mute and mark icons report the tile's tag, and a tap elsewhere asks to move the
 * tile out, or back in through resetScreenVideo. isOut and isBiaozhu share the move logic. reset
 * reapplies the stored video and audio state after the tile is moved.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.Res;

/**
 * One user's window in the live class: video surface, name, mic and volume, medals, the mute
 * button a speaker sees and the mark control. A tap moves the window out of the list and back.
 */
public class VideoView extends RelativeLayout implements View.OnClickListener {
    public boolean isTeacher, isAssistant, isBiaozhu, isVideoEnable = true;
    /**
     * isOut tracks whether the tile has been moved out of the list; audioEnable, like
     * isVideoEnable, holds the last state shown so reset can reapply it.
     */
    boolean showStar, isOut, isMirror, isMyself, audioEnable = true;
    String loginName;
    /**
     * The last count shown, compared with the next one to decide whether the star plays.
     */
    int medalCount;
    BriretixVideoLiveClassManager manager;
    View surfaceView;
    FrameLayout surfaceContainer;
    View body;
    ImageView videoOff, mic, mute, mark, star;
    TextView name, medal;
    ProgressBar volume;

    public VideoView(Activity activity, BriretixVideoLiveClassManager manager, boolean showStar) {
        super(activity);
        this.manager = manager;
        this.showStar = showStar;
        LayoutInflater.from(activity).inflate(R.layout.layout_video_view, this, true);
        int border = Res.dp2px(activity, 2);
        setPadding(border, border, border, border);
        body = findViewById(R.id.vv_body);
        surfaceContainer = findViewById(R.id.vv_surface);
        videoOff = findViewById(R.id.vv_video_off);
        name = findViewById(R.id.vv_name);
        mic = findViewById(R.id.vv_mic);
        volume = findViewById(R.id.vv_volume);
        medal = findViewById(R.id.vv_medal);
        star = findViewById(R.id.vv_star);
        mute = findViewById(R.id.vv_mute);
        mark = findViewById(R.id.vv_mark);
        mute.setOnClickListener(this);
        mark.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mute) {
            // Sends the current audioEnable, not its negation; what the manager does with it
            // decides the new state.
            manager.muteAudio(getTag(), audioEnable);
        } else if (v == mark) {
            manager.biaozhu(getTag(), !isBiaozhu);
        } else if (!isBiaozhu) {
            if (isOut) moveIn();
            else manager.moveOut(this);
        }
    }

    public void setSurfaceView(View v) {
        surfaceView = v;
        // A View can have only one parent; addView would throw if v were still in another
        // container.
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public View getSurfaceView() {
        return surfaceView;
    }

    public void setStuName(String stuName) {
        name.setText(stuName);
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setMyself(boolean myself) {
        isMyself = myself;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public void setAssistant(boolean assistant) {
        isAssistant = assistant;
    }

    public void setTeacherBg() {
        name.setBackgroundColor(Color.rgb(255, 140, 0));
    }

    public void setMySelfBg() {
        name.setBackgroundColor(Color.rgb(25, 118, 210));
    }

    public void showGroupBg(int color) {
        setBackgroundColor(color);
    }

    public void cancelGroupBg() {
        setBackground(null);
    }

    public void changeThemeColor(int color) {
        boolean white = color == BriretixVideoLiveClassManager.WHITE_THEME;
        body.setBackgroundColor(white ? Color.rgb(230, 234, 238) : Color.rgb(46, 48, 56));
        name.setTextColor(white ? Color.rgb(51, 51, 51) : Color.WHITE);
    }

    public void showMedalCount(int count) {
        medal.setText(String.valueOf(count));
        medal.setVisibility(count > 0 ? VISIBLE : GONE);
        // Plays only on an increase over the last count: 2 to 3 animates, while 3 to 3 or 3 to 2
        // does not. The first call compares with 0.
        if (showStar && count > medalCount) {
            star.setVisibility(VISIBLE);
            // Grows from half to one and a half times its size around its own centre, and is
            // hidden again when the 800 ms run ends.
            ScaleAnimation anim = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(800);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {}
                public void onAnimationRepeat(Animation a) {}
                public void onAnimationEnd(Animation a) { star.setVisibility(GONE); }
            });
            star.startAnimation(anim);
        }
        medalCount = count;
    }

    public void setVideoStatus(boolean enable) {
        isVideoEnable = enable;
        // INVISIBLE keeps the surface container's space in the layout, unlike GONE.
        surfaceContainer.setVisibility(enable ? VISIBLE : INVISIBLE);
        videoOff.setVisibility(enable ? GONE : VISIBLE);
    }

    public void setAudioStatus(boolean enable) {
        audioEnable = enable;
        int res = enable ? R.drawable.upime_mic_on : R.drawable.upime_mic_off;
        mic.setImageResource(res);
        // Both icons show the same state; a disabled mic also clears the level bar.
        mute.setImageResource(res);
        if (!enable) volume.setProgress(0);
    }

    //0..100
    public void setVolumeView(int v) {
        // While muted, the bar stays at 0 whatever level arrives.
        volume.setProgress(audioEnable ? v : 0);
    }

    public void setMuteButtonShow(boolean show) {
        mute.setVisibility(show ? VISIBLE : GONE);
    }

    //a speaker marks a listener's window, except in split groups
    public void updateBiaozhu(boolean isListener, boolean isSplitGroup) {
        // Reads the manager's isSpeaker on each call, so a role change shows on the next update.
        mark.setVisibility(manager.isSpeaker && isListener && !isSplitGroup ? VISIBLE : GONE);
    }

    public boolean getIsBiaozhu() {
        return isBiaozhu;
    }

    //a marked window is out of the list until unmarked and moved in
    public void setIsBiaozhu(boolean biaozhu) {
        isBiaozhu = biaozhu;
        if (biaozhu) isOut = true;
    }

    public boolean isOut() {
        return isOut;
    }

    public void setIsOut(boolean out) {
        isOut = out;
    }

    public void moveIn() {
        manager.resetScreenVideo(this);
    }

    //the engine toggles its mirror on each call, so it is told only of a change
    public void setIsMirror(boolean mirror) {
        if (mirror != isMirror) {
            isMirror = mirror;
            manager.setMirror(this, mirror);
        }
        setImageMirror();
    }

    public boolean getMirror() {
        return isMirror;
    }

    public void setImageMirror() {
        // Only the video-off image is flipped here; the live video is mirrored through the manager
        // call in setIsMirror.
        videoOff.setScaleX(isMirror ? -1 : 1);
    }

    //after a move: the state shown again at the new size
    public void reset() {
        // Re-running the setters redraws the stored states, and requestLayout lets the tile size
        // itself anew.
        setVideoStatus(isVideoEnable);
        setAudioStatus(audioEnable);
        requestLayout();
    }
}
