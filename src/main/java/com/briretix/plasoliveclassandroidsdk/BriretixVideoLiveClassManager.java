/*
 * Connects a classroom web page shown in a host WebView with a native audio/video layer, AVBase,
 * and the row of VideoView windows beside the page. The page calls the methods exposed under the
 * name "upimeNative_", passing JSON-array strings; the manager parses them, updates its own state
 * and the views on the UI thread, and answers the page through webViewEvaluateJavascript. The
 * calls need an order: construction inflates the layout and registers the bridge, setupAgoreSDK
 * creates avBase and the local window, and then a page measurement sizes every window and starts
 * the user-info lookup. AVBase reports joins, leaves, shares and volume back through the
 * OperationListener it is given. viewList, scoreMap, the marked-video uid and the static theme
 * color are read by both the bridge methods and the listener.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briretix.plasoliveclassandroidsdk.access.AVBase;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.AutoDismissDialog;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;

import io.agora.rtc.Constants;
import io.agora.rtc.mediaio.AgoraTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles clicks on the two toggle images that show and hide the video row, which initView
 * registers with this object as their listener.
 */
public class BriretixVideoLiveClassManager implements View.OnClickListener {
    static final String TYPE = "listener";
    /**
     * These role strings are compared with the "upimeRole" value the page returns for a user and
     * with the argument of upimeRole(); speaker and assistant count as on stage.
     */
    public static final String ROLE_SPEAKER = "speaker";
    public static final String ROLE_LISTENER = "listener";
    public static final String ROLE_ASSISTANT = "assistant";
    /**
     * classType is compared with VIDEO_CLASS, and only a video class shows the scroll view and its
     * toggle buttons.
     */
    public static final String VIDEO_CLASS = "video";
    public static final String AUDIO_CLASS = "audio";


    static Logger logger = Logger.getLogger(BriretixVideoLiveClassManager.class);
    /**
     * Implemented by the host. Besides giving access to the WebView, it receives the callbacks the
     * manager fires when the page or the media layer reports an event.
     */
    public interface WebViewInterface{
        void webViewAddJavascriptInterface(Object object, String name);
        View getWebView();
        void webViewEvaluateJavascript(String  javascript, ValueCallback<String> callback);
        //离开音视频课堂被调用
        void webViewDestroy();
        //台上通知web结束计时
        void showTimer(int errorCode);
        //收到台上发送的webRTC命令测试
        void recvTestCmd(String cmd);
        //向web通知切换视图
        void openScreenShare(boolean isOpenScreenShare);
        //更新用户状态mic和camera
        void updateStatus(int status);
        //通知web更新测试评分
        void updateUserScore(int score);
        //通知web主题色
        void updateThemeMode(int colorMode);
        //通知web上传日志
        void uploadLiveClassLog(String meetingId);
        //通知web是否有弹窗
        void showingDialog(boolean isShow);
        //通知web ppt是否播放
        void pptPlaying(boolean isFullScreen);

    }

    /**
     * updateUserStatus changes the local client role only when the cmdVersion reported by the page
     * is strictly greater than this value.
     */
    public static final float CMDVERSION = 6.69f;
    WebViewInterface mWebView;
    public Activity mActivity;
    /**
     * Stays 0 until getCmdVersion is called, so until then the client-role switch in
     * updateUserStatus never runs.
     */
    public float cmdVersion = 0;
    public static final int ROLE_CHAIRMAN = 1;//主讲
    public static final int ROLE_AUDIENCE = 2;//观众
    /**
     * Overwritten by every user-info lookup in OperationListener. It therefore holds the role of
     * the user looked up most recently, not necessarily the local user's role, and addSurfaceView
     * reads it for the window it is placing.
     */
    private String currentRole = "";//当前角色

    /**
     * Holds the inflated layout. Windows that are moved out or marked, and the screen-share
     * container while a share is open, are also added here directly.
     */
    ViewGroup parentView;
    /**
     * Overwritten with the loginName of each user looked up, so it is not specific to the local
     * user.
     */
    String ownLoginName = "";
    RelativeLayout view;//音视频课堂Fragment
    /**
     * Starts as "audio" and is replaced by the mediaType query parameter in meetingConfigQuery,
     * which can also set it to null when that parameter is absent.
     */
    public String classType = "audio";//课堂类型
    /**
     * Set from the constructor and updated by upimeRole(). setupAgoreSDK hands avBase the value
     * current at that moment.
     */
    public boolean isSpeaker = false;//是否台上
    boolean isPad = false;//是否pad版
    public boolean enableClassIconTag = false;
    /**
     * Every window known to the manager, including ones moved out to parentView or marked.
     * setupAgoreSDK gives avBase this list, and lookups by uid in OperationListener.getVideoView
     * scan it.
     */
    ArrayList<VideoView> viewList = new ArrayList<>();//用户列表
    boolean showStar = true;//是否显示星星动画

    boolean isCast = false;

    LinearLayout viewContainer;//存放容器【VieoView的父容器】
    ScrollView scrollView;//视频展示容器
    private static final Gson GSON = new Gson();

    private RelativeLayout rl_screen_share;//桌面共享容器


    /**
     * Forwarded to avBase only inside setupAgoreSDK, so a meetingConfigQuery that arrives later
     * does not reach that call.
     */
    private boolean mOnlineMode = true;

    /**
     * A bit set taken from the second element of the setLiveClassGroup payload. isSplitGroup tests
     * the GROUP_MODE_SPLIT bit.
     */
    private int groupMode = 0;//分组模式

    public static final int DARK_THEME = 2;
    public static final int WHITE_THEME = 1;
    /**
     * Static, so it is shared by every manager instance. updateThemeMode sets it, and windows
     * created or re-added later pick it up through changeThemeColor.
     */
    public static int color = WHITE_THEME;//默认白色主题

    public static final int GROUP_MODE_SPLIT = 1;

    public static int CMD_TIMER = 14;


    /**
     * Bit flags inside a user status value. For example, status 5 has the mic and camera bits set,
     * and status 2 only the draw bit.
     */
    public static final int STATUS_MIC = 1;
    public static final int STATUS_CAMERA = 4;
    public static final int STATUS_DRAW = 2;


    ImageView showVideoImage;//展示容器按钮
    ImageView hideVideoImage;//隐藏容器按钮

    int leftBarWidth_biaozhu=0;

    /**
     * recognizeStream overwrites these two values; a payload that fails to parse leaves the
     * previous values in place.
     */
    public int originId = 11;
    public int showId = 0;

    /**
     * Null until setupAgoreSDK runs. Most bridge methods and listener callbacks dereference it
     * without a check, so they expect setup to have happened first.
     */
    AVBase avBase = null;
    /**
     * Kept from upimeRole() and handed to avBase in setupAgoreSDK.
     */
    String upimeRole = "";

    /**
     * Holds -1 until a status arrives from switchUserStatus, voiceStatusChanged or the local
     * user's addSurfaceView.
     */
    public int status = -1;

    /**
     * Supplied by the host through setProcessImage; downloadImg passes the page's URL to it.
     */
    public ProcessImage processImage;

    //设置图片信息--音视频设置标注视频窗口的大小
    int upimeWidth, upimeHeight;//标注视频窗口的宽高
    /**
     * Left edge of the user-list scroll view. Marked videos and screen shares are placed so that
     * their right edge meets it.
     */
    int scrollMarginLeft;//scrollView距离左侧边距
    int scrollMarginTop;//scrollView距离上边距

    int localViewUid;

    public BriretixVideoLiveClassManager(Activity activity,
                                      WebViewInterface webViewInterface,
                                      ViewGroup parentView,
                                      boolean isSpeaker, boolean isPad,
                                      boolean showStar,
                                      boolean isCast){//包含音视频的布局----
        // Fields are assigned before initView because initView reads isPad, mWebView and
        // parentView.
        this.parentView = parentView;
        mActivity = activity;
        mWebView = webViewInterface;

        this.isSpeaker = isSpeaker;
        this.isPad = isPad;

        this.showStar = showStar;

        this.isCast = isCast;

        initView();

        //webview增加js interface
        mWebView.webViewAddJavascriptInterface(this, "upimeNative_");

        // Created last; setupAgoreSDK hands it to avBase, and bridge methods use it to find
        // windows by uid.
        listener = new OperationListener();
    }

    public void setEnableClassIconTag(boolean showTeachingAssistantIcon) {
        this.enableClassIconTag = showTeachingAssistantIcon;
    }

    public BriretixVideoLiveClassManager(Activity activity,
                                      WebViewInterface webViewInterface,
                                      ViewGroup parentView,
                                      boolean isCast){
        // Defaults to a listener on a phone layout; showStar defaults to true through the next
        // constructor.
        this(activity, webViewInterface, parentView, false,false, isCast);
    }


    public BriretixVideoLiveClassManager(Activity activity,
                                      WebViewInterface webViewInterface,
                                      ViewGroup parentView,
                                      boolean isSpeaker, boolean isPad, boolean isCast){
        this(activity, webViewInterface, parentView, isSpeaker,isPad, true, isCast);
    }

    void initView(){
        logger.debug("initView begin");
        // Inflated without a root and then added with MATCH_PARENT in both directions, so the
        // overlay covers the whole parent.
        view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_briretix_live_class, null);
        parentView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if(isPad){
            // On a pad layout the WebView is raised above the overlay that was just added.
            mWebView.getWebView().bringToFront();
        }

        viewContainer = this.view.findViewById(R.id.view_container);
        scrollView = this.view.findViewById(R.id.scroll_view);
        rl_screen_share=this.view.findViewById(R.id.rl_screen_share);
        hideVideoImage=view.findViewById(R.id.hide_video_image);
        showVideoImage=view.findViewById(R.id.show_video_image);

        // The toggle images are raised so that the scroll view and other children of the layout
        // cannot cover them.
        showVideoImage.bringToFront();
        hideVideoImage.bringToFront();
        hideVideoImage.setOnClickListener(this);
        showVideoImage.setOnClickListener(this);

        // While dispatch is true, every touch on the WebView is also fed to the overlay, and the
        // overlay's result decides whether the event counts as consumed. activeAgoreVideo switches
        // this forwarding.
        mWebView.getWebView().setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!dispatch)
                    return false;

                return view.dispatchTouchEvent(event);
            }
        });

        logger.debug("initView end");
    }

    public Activity getActivity(){
        return mActivity;
    }

    /**
     * Enlarges a window into a 280x210 dp box centered over parentView and asks avBase for its big
     * stream. For example, with a parent 1000 px wide and a box that comes to 560 px, the left
     * margin is (1000-560)/2 = 220. Returns early if the window is already out, so repeated calls
     * do not re-add it.
     */
    public void moveOut(final VideoView v){
        if(v.isOut())
            return;

        v.setIsOut(true);
        avBase.setBigStream(v);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();

        layoutParams.width = Res.dp2px(mActivity, 280);
        layoutParams.height = Res.dp2px(mActivity, 210);

        layoutParams.leftMargin = (parentView.getWidth()-layoutParams.width)/2;
        layoutParams.topMargin = (parentView.getHeight()-layoutParams.height)/2;

        viewContainer.removeView(v);
        parentView.addView(v, layoutParams);
        v.reset();
    }

    /**
     * Looks at the flags on every window in viewList, not at the container. An assistant window
     * does not count as the teacher.
     */
    boolean isTeacherOnline(){
        for(int i=0;i<viewList.size();i++){
            if(viewList.get(i).isTeacher&&!viewList.get(i).isAssistant){
                return true;
            }
        }
        return false;
    }

    @JavascriptInterface//测量课堂尺寸
    public void setWidthInfo(final int leftBarWidth, final int statusDomWidth,final  int statusDomHeight, final int left, final int top){
        logger.debug("setWidthInfo:"+leftBarWidth+","+statusDomWidth+","+statusDomHeight+","+left+","+top);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLeftWidth(leftBarWidth,statusDomWidth, statusDomHeight, left, top);
            }
        });
    }


    /**
     * Runs a page script that measures the left bar and the status element, using 0 for any
     * element that is missing, and reports the results through setWidthInfo. Widths and heights
     * stay in page units, which initLeftWidth converts with dp2px. The left and top values are
     * multiplied by devicePixelRatio in the script and are used as pixels directly.
     */
    void getLeftBarWidth(){
        mWebView.webViewEvaluateJavascript("var androidNative_recLeftBar=document.getElementById('rec_left_bar');" +
                "var recLeftBarW = androidNative_recLeftBar? androidNative_recLeftBar.clientWidth: 0;" +
                "var statusDom=document.getElementById('statusDom');var statusDomW = 0, statusDomH = 0,statusDomLeft = 0, statusDomTop = 0;" +
                "if(statusDom){ statusDomW=statusDom.clientWidth;statusDomH=statusDom.clientHeight;" +
                "var statusDomRect = statusDom.getBoundingClientRect();statusDomLeft=statusDomRect.left;statusDomTop=statusDomRect.top;}" +
                "upimeNative_.setWidthInfo(recLeftBarW, statusDomW, statusDomH,statusDomLeft*window.devicePixelRatio, statusDomTop*window.devicePixelRatio);",null);
    }

    /**
     * Derives every native layout size from the page measurements. For example, with a WebView
     * 2000 px wide, a left bar of 60 and a status width of 200: if dp2px(260) gives 520, then
     * upimeWidth = 1480 and upimeHeight = 1110. With left = 0 and dp2px(60) = 120,
     * scrollMarginLeft = 1600, surfaceViewWidth = 400 and surfaceViewHeight = 400/4*3 = 300.
     */
    private void initLeftWidth(int leftBarWidth,int statusDomWidth,  int statusDomHeight, int left, int top) {
        logger.debug(String.format("initLeftWidth传过来的数值 %d %d %d %d %d", leftBarWidth, statusDomWidth, statusDomHeight, left, top));
        leftBarWidth_biaozhu=leftBarWidth;

        //获取webView的宽高
        mWebView.getWebView().measure(0,0);
        int rootWidth = mWebView.getWebView().getWidth();
        int rootHeight = mWebView.getWebView().getHeight();
        //设置视频布局的宽度【屏幕宽度 - dp转px（课堂尺寸 + 用户列表尺寸）】
        upimeWidth = rootWidth - Res.dp2px(mActivity, leftBarWidth + statusDomWidth);
        // Keeps the large area at 4:3. Integer division truncates, so 1481*3/4 gives 1110.
        upimeHeight = upimeWidth * 3 / 4;
        //设置用户列表的容器
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(scrollView.getLayoutParams());

        scrollMarginTop = top;//设置scrollView距离上边距

        // A left position from the page wins. Otherwise the list is placed just right of the large
        // area plus the left bar.
        if (left > 0) {//用户列表距离左边距
            scrollMarginLeft = left;
        } else {//【左边距 = 视频布局宽度 + dp转px（课堂尺寸）】
            scrollMarginLeft = upimeWidth + Res.dp2px(mActivity, leftBarWidth);
        }
        //视频布局高度 = （root宽度-左边距）/ 4 * 3
        surfaceViewHeight = (rootWidth - scrollMarginLeft) / 4 * 3;
        //视频布局宽度
        surfaceViewWidth = rootWidth - scrollMarginLeft;

        //设置用户列表的宽度和高度
        scrollViewParams.width = Res.dp2px(mActivity, statusDomWidth);
        scrollViewParams.height = Res.dp2px(mActivity, statusDomHeight);

        scrollViewParams.setMargins(scrollMarginLeft, scrollMarginTop, 0, 0);

        logger.debug("scrollewView距离左边：" + scrollMarginLeft + ",距离上边：" + scrollMarginTop+ ",scrollewView高度：" + scrollViewParams.height + ",宽度：" + scrollViewParams.width);
        scrollView.setLayoutParams(scrollViewParams);

        //构建显示列表和隐藏列表的按钮的布局
        RelativeLayout.LayoutParams hideVideoImageLayoutParams= new RelativeLayout.LayoutParams(hideVideoImage.getLayoutParams());
        // Puts the hide button at the list's left edge, about 20 dp above the vertical center of
        // the WebView.
        hideVideoImageLayoutParams.setMargins(scrollMarginLeft,rootHeight/2-Res.dp2px(mActivity,20),0,0);
        hideVideoImage.setLayoutParams(hideVideoImageLayoutParams);

        logger.debug(String.format("xxxxxx %d %d %d %d %d %d %d %d", rootWidth, rootHeight, leftBarWidth, statusDomWidth, scrollMarginLeft, surfaceViewWidth, upimeWidth, upimeHeight));
        //改变视频列表的参数
        updateVideoViewLayoutParams();

        if(avBase == null){
            logger.error("initLeftWidth avBase is null");
        }else{
            // Starts the user-info lookup for the local user once sizes are known, so that the
            // local window is laid out with real dimensions.
            avBase.getUserInfo(avBase.userId);
        }
    }

    //视频列表的width和height
    int surfaceViewWidth, surfaceViewHeight;
    //h5发来指令后--遍历视频列表，改变列表布局的宽高
    private void updateVideoViewLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
        for (VideoView v : this.viewList) {
            v.setLayoutParams(params);
        }
    }

    /**
     * Closes the media layer first and then lets the host tear down its WebView on the UI thread.
     */
    public void close(){
        if(avBase!=null){
            avBase.close();
        }

        if (mWebView != null){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    mWebView.webViewDestroy();
                }
            });
        }
    }

    //把移出且未标注的视频放回列表
    public void resetAllVideo(){
        for(int i=0;i<viewList.size();i++){
            if(viewList.get(i).isOut()&&!viewList.get(i).isBiaozhu){
                viewList.get(i).moveIn();
            }
        }
    }

    //更新屏幕
    public void resetScreenVideo(final VideoView v){
        if(!v.isOut())
            return;

        v.setIsOut(false);
        avBase.setSmallStream(v);
        v.reset();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);

        parentView.removeView(v);

        if(v.getTag() != avBase.userId){
            avBase.setSmallStream(v);
        }

        if(v.isTeacher){
            logger.debug("resetScreenVideo add老师");
            if (v.getParent() == null) {
                viewContainer.addView(v, 0, layoutParams);
            }
        }else{
            // updateUserScore stores its keys with toString(), so this lookup finds a score only
            // when the tag equals that string.
            if(scoreMap.containsKey(v.getTag())) {
                int score = scoreMap.get(v.getTag());
                v.showMedalCount(score);
            }
            logger.debug("resetScreenVideo add非老师");
            sortVideo(v, layoutParams);
        }
        v.setImageMirror();
        v.changeThemeColor(color);
    }

    /**
     * Keeps the container ordered as teachers, then assistants, then the local user, then everyone
     * else. For example, with children [teacher, assistant, student], an assistant is inserted at
     * index 1 (one teacher counted) and the local user at index 2. Each child is cast to
     * VideoView, so the container must hold only VideoViews.
     */
    private void sortVideo(VideoView v, LinearLayout.LayoutParams layoutParams) {
        if(v.isAssistant){//如果是助教
            int count = viewContainer.getChildCount();
            int index = 0;
            for(int i = 0;i <count ;i++){
                VideoView item = (VideoView) viewContainer.getChildAt(i);
                if (item.isTeacher) {
                    index ++;
                }
            }
            try {
                if (v.getParent() == null) {
                    viewContainer.addView(v, index, layoutParams);
                }
            } catch (Exception e){
                logger.error("添加助教出错--" + e.toString());
            }
        }else if(v.getTag().equals(avBase.userId)){
            int count = viewContainer.getChildCount();
            int index = 0;
            for(int i = 0;i <count ;i++){
                VideoView item = (VideoView) viewContainer.getChildAt(i);
                if (item.isTeacher || item.isAssistant) {
                    index ++;
                }
            }
            try {
                //判断是否有父容器，如果没有，就添加
                if (v.getParent() == null) {
                    viewContainer.addView(v, index, layoutParams);
                }
            } catch (Exception e){
                logger.error("添加我自己出错--" + e.toString());
            }
        }else{
            try {
                if (v.getParent() == null) {
                    viewContainer.addView(v, layoutParams);
                }
            }catch (Exception e){
                logger.error("添加学生出错--" + e.toString());
            }
        }
    }

    /**
     * Only acts in a video class and only while the list is shown. If no window is visible, the
     * hide button is removed. Otherwise the hide button reappears, unless the show button is
     * currently offered.
     */
    private void isNeedHide() {
        boolean noneVisible = true;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getVisibility() == View.VISIBLE){
                noneVisible = false;
                break;
            }
        }
        if(!TextUtils.equals(classType,VIDEO_CLASS)){
            return;
        }
        if(noneVisible){
            if(scrollView.getVisibility() == View.VISIBLE){
                hideVideoImage.setVisibility(View.GONE);
            }
        }else{
            if(scrollView.getVisibility() == View.VISIBLE) {
                if(hideVideoImage.getVisibility() == View.GONE){
                    if(showVideoImage.getVisibility() != View.VISIBLE){
                        hideVideoImage.setVisibility(View.VISIBLE);
                        logger.debug("isNeedHide显示隐藏按钮");
                    }
                }
            }
        }
    }

    @JavascriptInterface//和来自js发送来的消息通道
    public void sendLiveClassMessage(final String info){
        logger.debug("sendLiveClassMessage:"+info);
        mWebView.webViewEvaluateJavascript("javascript:window.sendLiveClassMessage(" + JSONObject.quote(info) + ")", null);
    }

    @JavascriptInterface
    public void recognizeStream(String roomInfo){
        logger.debug("recognizeStream:"+roomInfo);
        try{
            JSONArray ja = new JSONArray(roomInfo);
            originId = Integer.parseInt(ja.getString(0));
            showId = Integer.parseInt(ja.getString(1));
            return;
        }catch(Exception e){}
    }


    @JavascriptInterface//开启声网SDK
    public void setupAgoreSDK(String roomInfo){
        logger.debug("setupAgoreSDK:"+roomInfo);
        try {
            //校验参数格式
            new JSONArray(roomInfo);

            //初始化AVBase
            avBase = AVBase.get(mActivity, roomInfo);
            avBase.setManager(this);
            avBase.setCast(isCast);
            avBase.setSpeaker(isSpeaker);
            avBase.setViewList(viewList);
            avBase.setShowStar(showStar);
            avBase.setUpimeRole(upimeRole);
            avBase.setOperationListener(listener);
            avBase.setOnlineMode(mOnlineMode);
        }catch (JSONException e){
            logger.error(e);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avBase.init();
                if(TextUtils.equals(VIDEO_CLASS,classType)) {
                    scrollView.setVisibility(View.VISIBLE);
                    logger.debug("setupAgoreSDK scrollView显示");
                }
                // The local window is only added to viewList here. It enters the container later,
                // when addSurfaceView runs for the local uid.
                VideoView videoView = new VideoView(mActivity, BriretixVideoLiveClassManager.this, showStar);
                videoView.setTag(avBase.getUserId());//设置视频的tag[userId]
                videoView.setSurfaceView(avBase.getLocalView());//设置videovidew窗口
                viewList.add(videoView);
                getLeftBarWidth();//获取leftBar的宽度
                logger.debug("window.gotCameras:"+ cameraStatus(true, false));
                mWebView.webViewEvaluateJavascript("javascript:window.gotCameras("+ cameraStatus(true, false)+")", null);
                logger.debug("setupAgoreSDK end");
            }
        });
    }

    @JavascriptInterface//设置upime在课堂的角色[speaker、assistant、listener【学生】]
    public void upimeRole(String role){
        logger.debug("upimeRole:" + role);
        try {
            JSONArray ja = new JSONArray(role);

            this.upimeRole = ja.getString(0);

            if(TextUtils.equals(this.upimeRole,ROLE_SPEAKER) || TextUtils.equals(this.upimeRole,ROLE_ASSISTANT)){
                this.isSpeaker = true;
            }else if(TextUtils.equals(this.upimeRole,ROLE_LISTENER)){
                this.isSpeaker = false;
            }
        }catch (Exception e){
            logger.error(e.toString());
        }
    }

    @JavascriptInterface//来自js调用---设置视频列表中对应的audio图片（mic或者mic_mute）
    public void voiceStatusChanged(String uid){//这个uid是自己的，可以用自己的UserId
        logger.debug("voiceStatusChanged: " + uid);

        voiceStatusChanged(this.avBase.userId);
    }

    boolean dispatch = true;

    /**
     * Expects text like "[true]". substring(1) drops the bracket, and splitting on "]" leaves
     * "true". Any value other than a case-insensitive "true" turns the camera off.
     */
    @JavascriptInterface
    public void cameraStatusChanged(final String uid){//这个uid是自己的，可以用自己的UserId
        logger.debug("cameraStatusChanged: " + uid);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean enable = Boolean.parseBoolean(uid.substring(1).split("]")[0]);
                cameraStatusChanged(enable);
                isNeedHide();
            }
        });

    }

    @JavascriptInterface
    public void playRtcStream(final String uid){
        logger.debug("playRtcStream: " + uid);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<List<RtcStreamInfo>> infos = GSON.fromJson(uid, new TypeToken<List<List<RtcStreamInfo>>>() {}.getType());
                List<RtcStreamInfo> info = infos.get(0);
                for (RtcStreamInfo i: info) {
                    getRole(i.uid, role -> {
                        avBase.playRtcStream(i, role);
                    });
                }
            }
        });
    }

    /**
     * Runs the page script from avBase.getWebJS and reads "upimeRole" from the JSON reply, which
     * is an empty string when the field is absent. If the reply does not parse, the callback is
     * never called.
     */
    private void getRole(Object uid, @NonNull Consumer<String> callback) {
        mWebView.webViewEvaluateJavascript(avBase.getWebJS(uid), result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String upimeRole = jsonObject.optString("upimeRole");
                callback.accept(upimeRole);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void switchUserStatus(String ids){
        logger.debug("switchUserStatus:"+ids);
        try {
            JSONArray ja = new JSONArray(ids);
            Object uid = ja.get(0);
            // optBoolean gives false when the third element is missing, which takes the removal
            // branch below.
            boolean show = ja.optBoolean(2);
            if(uid instanceof Integer){
                if((Integer)uid == -1){
                    status = ja.getInt(1);
                    mWebView.updateStatus(status);
                }else{
                    if(uid.equals(this.avBase.userId)){
                        this.status = ja.getInt(1);
                    }
                    updateUserStatus(uid, ja.getInt(1));
                }
            }else{
                if(uid.equals(this.avBase.userId)){
                    status = ja.getInt(1);
                    mWebView.updateStatus(status);
                }else {
                    if(uid.equals(this.avBase.userId)){
                        this.status = ja.getInt(1);
                    }
                    updateUserStatus(""+uid, ja.getInt(1));
                }
            }
            // A uid of -1 is replaced by the local id, so the role lookup and the window search
            // use a real id.
            Object finalUid = uid.toString().equals("-1") ? this.avBase.getUserId() : uid;
            mActivity.runOnUiThread(() -> getRole(finalUid, role -> {
                if (ROLE_SPEAKER.equals(role)) {
                    VideoView videoView = listener.getVideoView(finalUid);
                    if (videoView != null) {
                        if(show){
                            //台上允许显示视频
                            videoView.setVisibility(View.VISIBLE);
                        }else{
                            //台上关闭视频，移除该视频窗口
                            if(biaozhu_uid != null && biaozhu_uid.toString().equals(""+finalUid)){
                                biaozhu_uid = null;
                            }
                            viewContainer.removeView(videoView);
                            parentView.removeView(videoView);
                            viewList.remove(videoView);
                            isNeedHide();
                        }
                    }
                }
            }));
        }catch (JSONException e ){
            e.printStackTrace();
        }
    }

    /**
     * Sets the icons from the status bits. For example, status 5 gives camera true (5&4) and mic
     * true (5&1), and status 2 gives both false. For the local user, once the page's command
     * version is high enough, both false selects the audience role and anything else the
     * broadcaster role.
     */
    private void updateUserStatus(final Object uid, final int status){
        logger.debug("updateUserStatus " + uid + "---" + status);
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                VideoView videoView = listener.getVideoView(uid);
                if(videoView != null){
                    boolean camera = (status&STATUS_CAMERA) > 0;
                    boolean mic = (status & STATUS_MIC) > 0;

                    videoView.setVideoStatus(camera);
                    videoView.setAudioStatus(mic);
                    if (cmdVersion > BriretixVideoLiveClassManager.CMDVERSION &&  avBase != null && TextUtils.equals(uid.toString(),avBase.userId.toString())) {
                        //role == audience has no video
                        if(!camera && !mic){
                            avBase.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                        }else{
                            avBase.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                        }
                    }
                }
                isNeedHide();
            }
        });


    }

    @JavascriptInterface
    public void dealUpimeCmd(String cmd){
        logger.debug("dealUpimeCmd:"+cmd);
        try {
            JSONArray ja = new JSONArray(cmd);
            String s = ja.getString(0);
            if(s.startsWith("c[")){
                JSONArray jc = new JSONArray(s.substring(1));
                if(jc.getInt(0) == CMD_TIMER){
                    mWebView.showTimer(jc.getInt(2));
                }
            }else if(s.startsWith("t[")){
                mWebView.recvTestCmd(s.substring(1));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.show_video_image) {
            hideVideo(false);
        } else if (id == R.id.hide_video_image) {
            hideVideo(true);
        }

    }

    /**
     * The three visibilities always change together: the list and the show button are opposites,
     * and the hide button follows the list.
     */
    public void hideVideo(boolean hide){
        if(hide)
            logger.debug("hideVideo:scrollView隐藏");
        else
            logger.debug("hideVideo:scrollView显示");

        scrollView.setVisibility(hide?View.GONE:View.VISIBLE);
        showVideoImage.setVisibility(hide?View.VISIBLE:View.GONE);
        hideVideoImage.setVisibility(hide?View.GONE:View.VISIBLE);
    }

    /**
     * Keyed by the uid's string form, so a numeric and a string uid with the same text share one
     * entry.
     */
    Map<Object, Integer> scoreMap = new HashMap<>();

    /**
     * Set in fullScreenShareVideo and cleared in userOffLine(int).
     */
    boolean isScreenShareOn=false;
    @JavascriptInterface //更新用户分数
    public void updateUserScore (String uids){
        logger.debug("updateUserScore:"+uids);
        try {
            // Expects [[[uid, count], ...]], and an empty inner list does nothing. uid -1 is the
            // local user's own score, which also goes to the web. Scores are kept in scoreMap so
            // windows added later can show them. uids and counts may be numbers or strings. Any
            // other error stops processing without a log entry.
            JSONArray ja = (JSONArray)new JSONArray(uids).get(0);
            final int length = ja.length();
            if(length == 0)
                return;
            for(int i=0;i<length;i++){
                JSONArray item = (JSONArray)ja.get(i);
                final Object uid = item.get(0);
                final int count = item.getInt(1);
                if("-1".equals(uid.toString())){
                        mWebView.updateUserScore(count);
                }
                scoreMap.put(uid.toString(), count);
                // viewList changes on the UI thread, so it is walked there too.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(final VideoView v : viewList){
                            if(v.getTag().toString().equals(uid.toString())){
                                v.showMedalCount(count);
                            }
                        }
                    }
                });
            }
        }catch (Exception e){

        }

    }

    @JavascriptInterface
    public void activeAgoreVideo(String info){
        logger.debug("activeAgoreVideo:"+info);
        try {
            JSONArray jo = new JSONArray(info);
            this.dispatch = jo.getBoolean(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showingDialog(String json){
        logger.debug("showingDialog:"+json);
        try {
            JSONArray ja = new JSONArray(json);
            mWebView.showingDialog(ja.getBoolean(0));
        }catch (Exception e){
            logger.error(e);
        }
    }

    @JavascriptInterface
    public void pptPlaying(String json){
        logger.debug("pptPlaying:"+json);
        try {
            JSONArray ja = new JSONArray(json);
            mWebView.pptPlaying(ja.getBoolean(0));
        }catch (Exception e){
            logger.error(e);
        }
    }

    @JavascriptInterface
    public void updateThemeMode(String color){
        logger.debug("updateThemeMode:"+color);
        try {
            JSONArray ja = new JSONArray(color);
            if(ja.get(0).toString().equals("#F5F8FA")){
                BriretixVideoLiveClassManager.color = BriretixVideoLiveClassManager.WHITE_THEME;
            }else{
                BriretixVideoLiveClassManager.color = BriretixVideoLiveClassManager.DARK_THEME;
            }
            mWebView.updateThemeMode(BriretixVideoLiveClassManager.color);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(BriretixVideoLiveClassManager.color == WHITE_THEME)
                        parentView.setBackgroundColor(Color.WHITE);
                    else
                        parentView.setBackgroundColor(Color.parseColor("#40424C"));

                    if(viewList.size() != 0) {
                        for(VideoView v : viewList){
                            v.changeThemeColor(BriretixVideoLiveClassManager.color);
                        }
                    }


                    if(BriretixVideoLiveClassManager.color == WHITE_THEME)
                        scrollView.setBackgroundColor(Color.rgb(245,248,250));
                    else
                        scrollView.setBackgroundColor(Color.rgb(46, 48, 56));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to receive an image URL from the page through downloadImg.
     */
    interface ProcessImage{
        void processImage(String url);
    }

    @JavascriptInterface
    public void getFaceImage(String base64){
        uploadImage(avBase.getBase64());
    }

    public void uploadImage(final String base64){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The data is placed inside a single-quoted script literal without escaping. That
                // works for Base64 text because its alphabet has no quote characters.
                mWebView.webViewEvaluateJavascript(String.format("window.UPIME.uploadFaceImage('%s');", "data:image/png;base64," + base64), null);
            }
        });
    }

    /**
     * Reports the local window's mirror flag to the page. The local window must already be in
     * viewList, since the result of the lookup is used directly.
     */
    private void updateMirrorMode(){
        VideoView vv = listener.getVideoView(avBase.userId);
        boolean isMirror = vv.getMirror();
        logger.debug("window.updateMirrorMode:"+isMirror);
        mWebView.webViewEvaluateJavascript("javascript:window.updateMirrorMode(" + isMirror +")", null);
    }

    @JavascriptInterface
    public void toggleMirrorMode(String json){
        logger.debug("toggleMirrorMode:"+json);
        try {
            JSONArray jo = new JSONArray(json);
            final boolean mirror = jo.getBoolean(0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoView vv = listener.getVideoView(avBase.userId);
                    vv.setIsMirror(mirror);

                    updateMirrorMode();
                }
            });
        }catch (JSONException e ){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void switchCamera(String json){
        logger.debug("switchCamera:"+json);
       try {
           JSONArray jo = new JSONArray(json);
           int cameraId = jo.getInt(0);
           justSwitchCamera();
           switchCamera(cameraId);
       }catch (JSONException e ){
           e.printStackTrace();
       }
    }

    public void justSwitchCamera(){
        if(avBase!=null)
            avBase.changeCamera();
    }

    /**
     * Builds [{name, id "1", isUse}, {name, id "2", isUse}] with localized names. These ids match
     * the indexes handled by switchCamera(int).
     */
    JSONArray cameraStatus(boolean front, boolean back){
        JSONArray v = new JSONArray();
        try{

            JSONObject frontcamera = new JSONObject();
            frontcamera.put("name",mActivity.getResources().getString(R.string.android_front_camera));
            frontcamera.put("id", "1");
            frontcamera.put("isUse", front);

            JSONObject backcamera = new JSONObject();
            backcamera.put("name", mActivity.getResources().getString(R.string.android_back_camera));
            backcamera.put("id", "2");
            backcamera.put("isUse", back);

            v.put(0, frontcamera);
            v.put(1, backcamera);
        }catch (JSONException e){
            e.toString();
        }

        return v;
    }

    /**
     * Sends the page switchUserStatus(uid, 1, enabled); 1 is STATUS_MIC, and the flag is the
     * inverse of mute. An Integer uid is written as a number; any other uid is quoted as a string.
     */
    public void muteAudio(Object uid, boolean mute){
        logger.debug("switchUserStatus:" + uid + ",1,"+!mute);
        if(uid instanceof Integer) {
            mWebView.webViewEvaluateJavascript("javascript:switchUserStatus(" + uid + ", 1, " + (!mute) + ") ", null);
        }else{
            mWebView.webViewEvaluateJavascript("javascript:switchUserStatus( " + JSONObject.quote(uid.toString()) + ", 1, " + (!mute) + ") ", null);
        }
    }

    /**
     * Same as muteAudio, but with 4, the STATUS_CAMERA bit.
     */
    public void muteVideo(Object uid, boolean mute){
        logger.debug("switchUserStatus:" + uid + ",4,"+!mute);
        if(uid instanceof Integer) {
            mWebView.webViewEvaluateJavascript("javascript:switchUserStatus(" + uid + ", 4, " + (!mute) + ") ", null);
        }else{
            mWebView.webViewEvaluateJavascript("javascript:switchUserStatus( " + JSONObject.quote(uid.toString()) + ", 4, " + (!mute) + ") ", null);
        }
    }

    public void biaozhu(Object uid, boolean isBiaozhu){
        logger.debug("markVideo:" + uid + ","+isBiaozhu);
        if(uid instanceof Integer){
            // %d accepts the Integer uid; other uids are quoted so the page receives a string.
            mWebView.webViewEvaluateJavascript(String.format("UPIME.markVideo(%d, %s)", uid, isBiaozhu), null);
        }else{
            mWebView.webViewEvaluateJavascript(String.format("UPIME.markVideo(%s, %s)", JSONObject.quote(String.valueOf(uid)), isBiaozhu), null);
        }
    }



    /*
     * 判定在线课堂和录播课堂
     * mode:onlineMode=1;onlineMode=0;优先级高于classType
     * */
    @JavascriptInterface
    public void meetingConfigQuery(String info){
        logger.debug("meetingConfigQuery:"+info);
        try {
            JSONArray ja = new JSONArray(info);
            // The cast needs the first element to be a string; anything else is caught below and
            // leaves the settings unchanged.
            String queryInfo = (String) ja.get(0);
            logger.info("meetingConfigQuery" + queryInfo);
            // The host is only there so Uri can parse the query string. mediaType is read first, so
            // a missing or non-numeric onlineMode, which throws, leaves it set.
            // onlineMode=1 switches to recorded mode, and nothing here switches it back.
            Uri url = Uri.parse("https://liveclass.example?" + queryInfo);
            classType = url.getQueryParameter("mediaType");
            String onlineMode = url.getQueryParameter("onlineMode");
            if(Integer.parseInt(onlineMode)==1){
                mOnlineMode = false;	//录播
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //标注视频
    Object biaozhu_uid = null;//标注视频的的uid
    int biaozhu_mirror = 0;

    @JavascriptInterface
    public void markVideo(String json){
        logger.debug("markVideo:"+json);
        try {

            JSONArray ja = new JSONArray(json);
            biaozhu_uid = ja.get(0);
            biaozhu_mirror = Integer.parseInt(ja.get(1).toString());

            final VideoView vv = listener.getVideoView(biaozhu_uid);
            if(vv == null) {
                logger.debug("cannot find video view");
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    biaozhuVideo(vv, biaozhu_mirror==1);
                }
            });

        }catch (Exception e){
            logger.error(e);
        }
    }

    @JavascriptInterface
    public void unmarkVideo(String json){
        logger.debug("unmarkVideo:"+json);
        try {
            JSONArray ja = new JSONArray(json);
            Object uid = ja.get(0);
            final VideoView vv = listener.getVideoView(uid.toString());
            if(vv == null) {
                logger.debug("cannot find video view");
                return;
            }

            if(!vv.getIsBiaozhu())
                return;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vv.setIsBiaozhu(false);
                    vv.moveIn();
                    avBase.setBigStream(vv);
                }
            });


        }catch (Exception e ){
            e.toString();
        }
    }

    /**
     * The mirror setting is applied and reported even when the window is already marked, and only
     * the move is skipped. Otherwise the window leaves the list and sits at parentView index 0,
     * below the other children, in the large area ending at the list. For example, a
     * scrollMarginLeft of 1600 and a width of 1480 give a left margin of 120.
     */
    void biaozhuVideo(VideoView v, boolean mirror){
        v.setIsMirror(mirror);
        updateMirrorMode();

        if(v.isBiaozhu)
            return;

        v.moveIn();
        viewContainer.removeView(v);

        avBase.setBigStream(v);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(upimeWidth, upimeHeight);

        rlp.leftMargin = scrollMarginLeft-rlp.width;
        rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        parentView.addView(v, 0, rlp);

        v.setIsBiaozhu(true);
    }

    @JavascriptInterface
    public void downloadImg(String info){
        logger.debug("downloadImg:"+info);
        try{
            JSONArray jo = new JSONArray(info);
            processImage.processImage(jo.get(0).toString());
        }catch (Exception e ){
        }
    }

    public void setProcessImage(ProcessImage processImage){
        this.processImage = processImage;
    }

    /**
     * Does nothing unless a screen share is active; isScreenShareOn is set in fullScreenShareVideo
     * and cleared in userOffLine(int). Passing true hides the share container and false shows it.
     */
    public void set_rl_screen_share_visible(boolean isVisible){
        if(!isScreenShareOn)
            return;
        if(isVisible)
            rl_screen_share.setVisibility(View.GONE);
        else
            rl_screen_share.setVisibility(View.VISIBLE);
    }

    public void logout(int type){
        logger.debug("logout:"+type);
        // The type is written as an integer argument of UPIME.logout on the page.
        mWebView.webViewEvaluateJavascript(String.format("window.UPIME.logout(%d);", type), null);
    }

    /**
     * Index 1 reports the front camera and 2 the back camera to the page's gotCameras; any other
     * value sends nothing.
     */
    void switchCamera(final int index){
        if(index ==1){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("window.gotCameras:"+ cameraStatus(true, false));
                    mWebView.webViewEvaluateJavascript("javascript:window.gotCameras("+ cameraStatus(true, false)+")", null);
                }
            });
        }else if(index == 2){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("window.gotCameras:"+ cameraStatus(false, true));
                    mWebView.webViewEvaluateJavascript("javascript:window.gotCameras("+ cameraStatus(false,true)+")", null);
                }
            });
        }
    }

    public void enableVideo(){
        if(avBase!=null) {
            avBase.enableVideo();
        }
    }

    public void disableVideo(){
        if(avBase!=null)
            avBase.disableVideo();
    }

    /**
     * Finds the local window by comparing its tag with avBase.userId, shows or hides it, and turns
     * the local video in avBase on or off to match.
     */
    private void cameraStatusChanged(boolean enable) {
        for(int i=0;i<viewList.size();i++){
            if(viewList.get(i).getTag().equals(avBase.userId)){
                if (enable) {
                    viewList.get(i).setVisibility(View.VISIBLE);

                } else {
                    viewList.get(i).setVisibility(View.GONE);
                }
                avBase.enableVideo(enable);
            }
        }
    }


    /**
     * Asks the page for the user's status, stores it, and takes the mic state from the STATUS_MIC
     * bit. The icon and the audio state that change are always the local user's, whatever uid was
     * passed.
     */
    public void voiceStatusChanged(final Object uid){//这个uid是自己的，可以用自己的UserId
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.webViewEvaluateJavascript(avBase.getWebJS(uid), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            JSONObject jo = new JSONObject(value);
                            status = jo.getInt("status");
                            logger.debug("get status:"+ status);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, status 5 gives 5&1 = 1 and the mic is enabled;
                                    // status 4 gives 0 and it is muted.
                                    boolean enable = (status&STATUS_MIC) == STATUS_MIC;

                                    listener.getVideoView(avBase.userId).setAudioStatus(enable);

                                    avBase.enableAudio(enable);
                                }
                            });
                        }catch (JSONException e ){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void setMirror(VideoView v, boolean mirror){
        avBase.setMirror(v, mirror);
    }

    @JavascriptInterface
    public void liveClassLog(String json){
        logger.debug("liveClassLog:"+json);
        try {
            JSONArray ja = new JSONArray(json);
            String info = ja.get(0).toString();
            logger.debug(info);
        }catch (Exception e){
            logger.error(e);
        }
    }

    /**
     * Time in milliseconds of the last upload request that was accepted; 0 means none has been
     * accepted yet.
     */
    private long sendLogTime = 0;

    @JavascriptInterface
    public void uploadLiveClassLog(String json){
        showDialog();
        //五分钟限制
        if( sendLogTime!=0 && System.currentTimeMillis() - sendLogTime < 300000){
            setLogLabel(true);
            return;
        }

        sendLogTime=System.currentTimeMillis();
        try {
            JSONArray ja = new JSONArray(json);
            String info = ja.get(0).toString();
            setMeetingId(info);
            mWebView.uploadLiveClassLog(info);
        }catch (Exception e){
            logger.error(e);
        }
    }

    private void showDialog(){
        AutoDismissDialog dialog = new AutoDismissDialog(mActivity,
                R.style.customDialog, R.layout.layout_uploadlog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public SharedPreferences pref = null;

    /**
     * Opened on first use and then reused; the log flag and the last meeting id are kept in this
     * private store.
     */
    public SharedPreferences getPref(){
        if(pref == null)
            pref = mActivity.getSharedPreferences("logs", Context.MODE_PRIVATE);
        return pref;
    }

    public void setLogLabel(boolean isUpload){
        SharedPreferences.Editor ed = getPref().edit();
        ed.putBoolean("logs", isUpload);
        ed.apply();
    }

    public boolean getLogLabel(){
        return getPref().getBoolean("logs", false);
    }

    public void setMeetingId(String meetingId){
        SharedPreferences.Editor ed = getPref().edit();
        ed.putString("meetingId", meetingId);
        ed.apply();
    }

    public String getMeetingId(){
        return getPref().getString("meetingId", "");
    }

    @JavascriptInterface
    public void getCmdVersion(String json){
        logger.debug("getCmdVersion:" + json);
        try {
            JSONArray ja = new JSONArray(json);
            cmdVersion = (float)ja.getDouble(0);
        }catch (Exception e){
            logger.error("getCmdVersion:" + e.toString());
        }
    }

    @JavascriptInterface
    public void setLiveClassGroup(final String json){
        logger.debug("setLiveClassGroup:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupColorProcess(json);
            }
        });
    }

    /**
     * For example, groupMode 3 has the split bit set and returns true; groupMode 2 returns false.
     */
    public boolean isSplitGroup(){
        return (groupMode&GROUP_MODE_SPLIT) == GROUP_MODE_SPLIT;
    }

    /**
     * Maps a loginName to a group color. Null means no grouping, and addSurfaceView then clears a
     * student's group background.
     */
    Map<String, Integer> mapGroupColor = null;
    /**
     * Expects [groupJson, mode]. The text "{}" clears grouping for student windows; any other JSON
     * object maps each loginName to a color and colors the first window with that loginName. A
     * mode element, when present, replaces groupMode and refreshes every window's marking option
     * once its role comes back from the page.
     */
    private void groupColorProcess(String json) {
        try {
            JSONArray ja = new JSONArray(json);
            String groupInfo = ja.getString(0);
            if(groupInfo.equals("{}")){
                mapGroupColor = null;
                for (VideoView vv : viewList){
                    if(!vv.isTeacher && !vv.isAssistant)
                        vv.cancelGroupBg();
                }

            }else{
                mapGroupColor = new HashMap<>();
                JSONObject jo = new JSONObject(groupInfo);

                for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = jo.optString(key);
                    int color = getGroupColor(value);
                    mapGroupColor.put(key, color);
                    for (VideoView vv : viewList){
                        String loginName = vv.getLoginName();
                        if(loginName!=null && loginName.equals(key)){
                            vv.showGroupBg(color);
                            break;
                        }
                    }
                }
            }

            if(ja.length() > 1){
                groupMode = ja.optInt(1);

                for(int i=0;i<viewList.size();i++){//更新观众是否显示标注
                    final VideoView v = viewList.get(i);
                    getRole(v.getTag(), role -> {
                        v.updateBiaozhu(TextUtils.equals(role, ROLE_LISTENER), isSplitGroup());//更新分组状态
                    });
                }
            }
        } catch (Exception e) {
            logger.debug(e.toString());
        }
    }

    /**
     * Falls back to a fixed light blue when the value is not JSON or its groupColor cannot be
     * parsed by Color.parseColor.
     */
    private int getGroupColor(String value) {
        int groupColor = Color.rgb(189, 210, 253);
        try {
            JSONObject jo = new JSONObject(value);
            groupColor = Color.parseColor(jo.optString("groupColor"));
        }catch(Exception e){
            logger.debug(e.toString());
        }
        return groupColor;
    }


    OperationListener listener;
    /**
     * Callbacks that avBase uses to change the windows and to notify the page. Most of them post
     * their work to the UI thread themselves; updateFullScreenShareVideoSize and
     * fullScreenShareVideo touch views directly, so they must be called on it.
     */
    public class OperationListener{

        //桌面共享或苹果手机共享时按视频比例调整窗口大小
        public void updateFullScreenShareVideoSize(int videoId, int width, int height){
            AgoraTextureView v = rl_screen_share.findViewWithTag("tag" + videoId);
            if(v == null)
                return;
            ViewGroup.LayoutParams vlp = v.getLayoutParams();
            if(1.0f*width/height > 1.0f*vlp.width/vlp.height){
                vlp.height = (int)(1.0f*height/width*vlp.width);
            }else{
                vlp.width = (int)(1.0f*vlp.height*width/height);
            }
            v.setLayoutParams(vlp);
        }

        /**
         * A teacher's window stays visible even with its video off; any other window is shown only
         * while its video is enabled.
         */
        public void updateUserVideoStatus(final Object uid, final boolean isMuteMicrophone) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoView v = getVideoView(uid);
                    if(v != null){
                        //根据远端isMuteMicrophone判断本地是否设置暗版
                        v.setVideoStatus(!isMuteMicrophone);
                        v.setVisibility(v.isVideoEnable || v.isTeacher? View.VISIBLE : View.GONE);
                    }
                    isNeedHide();
                }
            });
        }

        //首次通过uid获取视频信息
        public void getUserInfo(Object uid) {
            logger.debug("getUserInfo--"+uid+"--agora");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(avBase.getWebJS(uid), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                JSONObject jo = new JSONObject(value);
                                String loginName = jo.getString("loginName");
                                ownLoginName = loginName;
                                String name = jo.getString("name");
                                int status = jo.getInt("status");
                                String upimeRole = jo.getString("upimeRole");
                                currentRole = upimeRole;
                                getUserInfoByMediaId(uid, name, status, upimeRole, loginName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            });
        }

        //通过uid获取用户信息并添加视频窗口
        public void getUserInfo(Object uid, boolean video_enable) {
            logger.debug("getUserInfo2--"+uid+"--agora");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(avBase.getWebJS(uid), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                JSONObject jo = new JSONObject(value);
                                String loginName = jo.getString("loginName");
                                ownLoginName = loginName;
                                String name = jo.getString("name");
                                int status = jo.getInt("status");
                                String upimeRole = jo.getString("upimeRole");
                                currentRole = upimeRole;
                                boolean isSpeaker = TextUtils.equals(currentRole,ROLE_SPEAKER);
                                boolean isAssistant = TextUtils.equals(currentRole,ROLE_ASSISTANT);
                                //助教与老师同样按台上处理
                                addSurfaceView(name, isSpeaker || isAssistant, uid, status, loginName, video_enable);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            });
        }

        //最初的uid，视频信息得到上屏[等同于getInfo和setInfo的合并]
        private void getUserInfoByMediaId(Object userId, String name, int status, String upimeRole, String loginName){
            logger.debug("getUserInfoByMediaId "+userId +" "+name+" "+status+" "+upimeRole);
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    boolean isSpeaker = TextUtils.equals(currentRole,ROLE_SPEAKER);
                    boolean isAssistant = TextUtils.equals(currentRole,ROLE_ASSISTANT);

                    boolean video_enable = Objects.equals(avBase.userId, userId)&&(status&STATUS_CAMERA)==STATUS_CAMERA;
                    addSurfaceView(name, isSpeaker||isAssistant, userId, status, loginName, video_enable);
                }
            });
        }


        //获取到用户信息，更新视频列表
        //添加SurfaceView用来显示视频
        private void addSurfaceView(String name, boolean isStaff, Object uid,  int status, String loginName, boolean video_enable) {
            logger.debug("addSurfaceView:"+loginName+", uid:" + uid+", showVideoView:"+video_enable);
            try{
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
                VideoView vv = getVideoView(uid);
                if(vv == null){
                    return;
                }

                //更新标注状态
                vv.updateBiaozhu(!isStaff, isSplitGroup());
                //是否是自己
                if(avBase.userId.equals(uid)){
                    // Only the local user's lookup updates the manager's status field.
                    BriretixVideoLiveClassManager.this.status=status;

                    vv.setStuName(mActivity.getString(R.string.general_myself));
                    vv.setMySelfBg();
                    vv.setMyself(true);
                } else {
                    // Remote windows show a mute button only when this client is on stage.
                    vv.setMuteButtonShow(isSpeaker);
                    vv.setStuName(name);
                }

                vv.setTag(uid);
                vv.setLoginName(loginName);

                if(scoreMap.containsKey(uid)) {
                    int score = scoreMap.get(uid);
                    vv.showMedalCount(score);
                }

                if(isStaff){//是老师或者助教
                    vv.changeThemeColor(BriretixVideoLiveClassManager.color);
                    if (TextUtils.equals(currentRole,ROLE_SPEAKER)){//是老师
                        vv.setStuName(mActivity.getString(R.string.general_teacher));
                        vv.setTeacher(true);
                        vv.setTeacherBg();

                        logger.debug("addSurfaceView add老师");
                        if (!vv.isBiaozhu && vv.getParent() == null) {
                            viewContainer.addView(vv, 0, lp);
                        }
                    }else if(TextUtils.equals(currentRole, ROLE_ASSISTANT)){//是助教
                        vv.setStuName(mActivity.getString(R.string.android_assistant));
                        vv.setAssistant(true);
                        vv.setTeacherBg();

                        logger.debug("addSurfaceView add助教");
                        if (!vv.isBiaozhu && vv.getParent() == null) {
                            if(isTeacherOnline()){
                                viewContainer.addView(vv, 1, lp);
                            }else{
                                viewContainer.addView(vv, 0, lp);
                            }
                        }
                    }
                }else{

                    if(mapGroupColor != null){
                        for (String key : mapGroupColor.keySet()) {
                            if(loginName.equals(key)){
                                vv.showGroupBg(mapGroupColor.get(key));
                                break;
                            }
                        }

                    }else{
                        vv.cancelGroupBg();
                    }
                    vv.changeThemeColor(BriretixVideoLiveClassManager.color);
                    logger.debug("addSurfaceView add学生");
                    if (!vv.isBiaozhu && vv.getParent() == null) {
                        viewContainer.addView(vv, lp);
                    }
                }

                // Set after placement, so the window is in the container even when hidden.
                vv.setVisibility(video_enable ? View.VISIBLE : View.GONE);
                if(TextUtils.equals(VIDEO_CLASS,classType)){
                    if(showVideoImage.getVisibility()!=View.VISIBLE){
                        if(hideVideoImage.getVisibility() == View.GONE && viewList.size() > 0){
                            logger.debug("addSurfaceView显示隐藏按钮");
                            hideVideoImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
                //就是如果有正在标注的，在进行加入云台的时候，下面的状态也是标注
                if(biaozhu_uid != null && uid.toString().equals(biaozhu_uid.toString())){
                    biaozhuVideo(vv, biaozhu_mirror==1);
                }

            }catch (Exception e){
                logger.error(e);
            }
        }

        public void userOffLine(final int uid){
            // Acts only for share ids, as decided by isDesktopShare. The share container is
            // emptied, hidden and moved back from parentView into the inflated layout, and the
            // page and the host are told the share has ended.
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if(isDesktopShare(uid)){
                        rl_screen_share.removeAllViews();//关闭共享，remove
                        rl_screen_share.setVisibility(View.INVISIBLE);
                        //remove share view handle
                        try {
                            parentView.removeView(rl_screen_share);
                            view.addView(rl_screen_share);
                        }catch (Exception e){
                            logger.error("关闭桌面共享出错--" + e.toString());
                        }
                        logger.debug("window.transparentUpime:false");
                        mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(false)", null);
                        mWebView.openScreenShare(false);

                        // With isScreenShareOn false, set_rl_screen_share_visible does nothing again.
                        isScreenShareOn=false;
                    }
                }
            });

        }

        public void userOffLine(final String uid){
            // Removes the user's window from both parents and from viewList, and clears the
            // pending mark if it belongs to this uid. The list update then runs on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<viewList.size();i++){
                        VideoView vv = getVideoView(uid);
                        //标注用户退出时清除标注
                        if(biaozhu_uid != null && biaozhu_uid.toString().equals(uid)){
                            biaozhu_uid = null;
                        }
                        viewContainer.removeView(vv);
                        parentView.removeView(vv);
                        viewList.remove(vv);
                    }
                    isNeedHide();
                }
            });
        }

        /**
         * Compares the string forms, so an Integer 5 and the string "5" find the same window.
         * Returns null when nothing matches.
         */
        public VideoView getVideoView(Object uid){
            for(int i=0;i<viewList.size();i++){
                if(viewList.get(i).getTag().toString().equals(uid.toString()))
                    return viewList.get(i);
            }
            return null;
        }

        public void showVolume(final VideoView vv, final int volume){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    vv.setVolumeView(volume);
                }
            });
        }


        /**
         * The info text is placed into the script as is, so it must already be a valid script
         * value such as a JSON array.
         */
        public void processVolume(final String  info){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(String.format("window.UPIME.updateVolume(%s);", info), null);
                }
            });
        }


        /**
         * Centers the share view in a box the size of the large area and moves the container from
         * the inflated layout to the back of parentView. The container takes the same position as
         * a marked video. The page is then made transparent and the host is told a share is open.
         */
        public void fullScreenShareVideo(AgoraTextureView shareView){
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(upimeWidth,upimeHeight);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rl_screen_share.setVisibility(View.VISIBLE);
            rl_screen_share.addView(shareView,rl);

            RelativeLayout.LayoutParams relp = (RelativeLayout.LayoutParams)rl_screen_share.getLayoutParams();
            relp.width =  upimeWidth;
            relp.height = upimeHeight;
            relp.leftMargin = scrollMarginLeft - relp.width;
            rl_screen_share.setLayoutParams(relp);

            try {
                view.removeView(rl_screen_share);
                parentView.addView(rl_screen_share, 0);
            }catch (Exception e){
                logger.error("开启桌面共享出错--" + e.toString());
            }
            logger.debug("window.transparentUpime:true");
            mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(true)", null);
            mWebView.openScreenShare(true);

            isScreenShareOn=true;
        }


        /**
         * A device score below 1 is sent to the page as undefined rather than as a number.
         */
        public void sendNetworkData(final int delay, final int pingPong, final int deviceScore, final int quality) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceScore < 1) {
                        mWebView.webViewEvaluateJavascript(
                                String.format("window.updateNetQuality(%d,%d,undefined,%d)", delay, pingPong, quality), null);
                    } else {
                        mWebView.webViewEvaluateJavascript(
                                String.format("window.updateNetQuality(%d,%d,%d,%d)", delay, pingPong, deviceScore, quality), null);
                    }
                }
            });
        }

    }
    /**
     * Any uid of 10 or less counts as a share stream; for example, 7 returns true and 11 returns
     * false.
     */
    boolean isDesktopShare(int uid){
        if(uid <= 10)
            return true;
        return false;
    }

}
