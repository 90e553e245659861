/*
 * Hosts a web page inside a WebViewWrapper and bridges it to native events. The page is chosen by
 * role: "t" for teachers, "s" otherwise. Lifecycle callbacks tell the page when the app enters the
 * foreground or background. They also register this fragment as StudyCenterActivity's static
 * listener only while it is visible. A broadcast receiver turns certain broadcasts into JavaScript
 * calls or into messages for the inherited handler.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import net.evtatec.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class LessFragmentNew extends SinglePageFragment implements StudyCenterActivity.MyListener {
    RelativeLayout view;
    BroadcastReceiver recv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentview = inflater.inflate(R.layout.less_fragment_new_layout, container, false);
        // mContext and the handler must be set before initReceiver, because the receiver is
        // registered through mContext and posts to the handler.
        mContext = getActivity();
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler = new WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        //请求权限
        requestPermissions();
        initWebView(fragmentview);
        return fragmentview;

    }



    public void initWebView(final View view) {
        String role = appLike.isTeacher()?"t":"s";
        // The page address comes from SingleUrlGetter, keyed by the role letter.
        final String url = SingleUrlGetter.lessFragmentNew(role);

        webView = new WebViewWrapper();
        // The WebView is only attached, configured and loaded in onCompleted, after init finishes.
        // Until then the layout holds no web content. The same fragment object is exposed to the
        // page under two names, upimeNative_ and p403.
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                RelativeLayout layout_root = view.findViewById(R.id.less_layout_new);
                layout_root.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);//如果网页中使用到JavaScript，就开放JS的功能
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(LessFragmentNew.this, "upimeNative_");
                webView.addJavascriptInterface(LessFragmentNew.this, "p403");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }

        });

        webView.init(getActivity());
    }



    @Override
    public void onResume() {
        // The page is told it is in the foreground on every resume. The listener slot is only
        // taken when the fragment is not hidden, because show/hide transactions leave hidden
        // fragments resumed.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        if (!isHidden()) StudyCenterActivity.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clearing the static listener on pause stops the activity from calling into a fragment
        // that is not in front.
        StudyCenterActivity.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the static listener in step with show/hide switches, which do not trigger onPause
        // or onResume.
        if (hidden) {
            StudyCenterActivity.myListener = null;
        } else {
            StudyCenterActivity.myListener = this;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always forwarded to the page. The result is the negation of the inherited inmain
        // flag.
        if (webView != null) {
            webView.evaluateJavascript("window.nativeBack();", null);
        }
        return !inmain;
    }

    //注册广播
    public void initReceiver()
    {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions are compared with the literal on the left, so a broadcast with a null
                // action matches no branch.
                String action = intent.getAction();

                if("action show news ZY".equals(action))
                {
                    webView.evaluateJavascript("window.updateZY();",null);
                }
               else if ("punch_clock_upime".equals(action)) {//1.接受上时通打卡信息
                    String upimeData = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(upimeData);

                } else if ("punch_clock_request_success".equals(action) || "punch_clock_request_fail".equals(action)) {//收到广播后向前端返回数据
                    // The punch-clock result string is handed to the handler as message what 4.
                    // Both success and failure use the same path.
                    Message m = new Message();
                    m.what = 4;
                    m.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(m);
                }else if ("share_picture_success".equals(action)) {
                    Message m = new Message();
                    m.what = 11;
                    handler.sendMessage(m);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("punch_clock_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction("share_picture_success");
        // Registered with a broadcast permission, so only senders holding that permission are
        // delivered here.
        mContext.registerReceiver(recv, filter, "com.briretix.P_czaljy", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to mPictureProcess, which decides whether the request code is its
        // own.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }
    public void parseUpimeData(String upimeData) {
        try {
            JSONObject jsonObject = new JSONObject(upimeData);
            // A missing code reads as -1, so only an explicit 0 counts as success. Success posts
            // the obj object's JSON text as message what 10. Any other code shows the
            // network-error toast, and unparsable text is only printed.
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONObject jsonOBJ = jsonObject.optJSONObject("obj");

                Message m = new Message();
                m.what = 10;
                m.obj = jsonOBJ.toString();
                handler.sendMessage(m);
            } else {
                //服务器异常
                ToastUtil.showNetErrorShort(mContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each new view registers and removes its
        // own receiver.
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

}
