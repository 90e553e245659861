/*
 * Acts as the app's Tinker application delegate. It installs MultiDex and Tinker when the base
 * context attaches. In onCreate it sets the crash handler and runs OEM, logging, server, path and
 * X5 web-view setup in the main process only, while Umeng push and analytics are configured in
 * every process. A static instance reached through getAppLike gives the rest of the app one entry
 * point to the "briretix" shared preferences, the cached login user and the organization settings.
 * A background upgrade check fetches remote config, stores it, broadcasts refresh actions, may
 * download a hot patch, and posts to the handler to open an update screen or show a toast; two
 * nested helpers drive a daily 21:00 reminder and an eye-protection alert with sleeping threads
 * and broadcasts.
 */
package com.briretix.student.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import anet.channel.util.ALog;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.UpdateActivity;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.TUserType;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.tinker.TinkerManager;
import com.briretix.student.lib.util.AppListener;
import com.briretix.student.lib.util.AppUtil;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.DataCleanManager;
import com.briretix.student.lib.util.JumpToMini;
import com.briretix.student.lib.util.LanguageUtil;
import com.briretix.student.lib.util.LocationPathDownloader;
import com.briretix.student.lib.util.Version;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.DiskLogAdapter;
import org.apache.log4j.LogInterface;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * The same object serves as the default uncaught exception handler and as an activity lifecycle
 * listener; onCreate registers it for both, and the lifecycle methods only count started
 * activities to notice a return from the background.
 */
public class  AppLike extends DefaultApplicationLike implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks{
    /**
     * Set by the upgrade check from the remote "patchVer" field, so it stays null until that check
     * has parsed a response.
     */
    public static String patchVersion;
    public static String sign;
    public static String writetoken;
    static final String PATH_QA="/briretix/qatmp/";
    public static final String UPDATA_PATCH="updata_patch";
    public static final String UPDATA_APP = "updata_app";
    public static final String PUNCH_CLOCK = "punch_clock";

    public static final String ACT_IMG_URL_UPDATE = "img_url_update";
    public static final String BROADCAST_PERMISSION = "com.briretix.P_czaljy";
    public static final String ACTION_REFRESH_REMOTE_LOGIN = "action refresh remote login";
    public static final String ACTION_REFRESH_REGISTERABLE = "action refresh registerAble";
    public static final String SHOW_PRE_NAME = "show_pre_name";

    public static final String UPLOAD_TO_POLYV = "POLYV";

    Logger logger = Logger.getLogger(AppLike.class);

    /**
     * Assigned in onCreate; getAppLike and the static helpers below read it, so they see null if
     * used before the application is created.
     */
    static AppLike appLike;

    //补丁目录
    public static final String DIR_NAME = "briretixPatch";
    //新作业目录
    public static final String NEW_ZY_FOLDER_NAME = "12138";

    /**
     * Every wrapper below (getPackageManager, startActivity, getSharedPreferences and the rest)
     * forwards to this Application from the constructor.
     */
    Application application;

    /**
     * In-memory copy of the logged-in user; getUser reloads it from the stored JSON when it is
     * null, and setUserInfo writes every change back.
     */
    public LoginResp user;
    private static Gson gson = new Gson();
    private final static String SAVE_USER_INFO = "userInfo";
    /**
     * Opened lazily by getShared and reused for all preference reads and writes in this class.
     */
    SharedPreferences mShared;
    Context context;
    /**
     * Stays false until the X5 callback reports success, so reading it right after startup can
     * give false even when loading succeeds later.
     */
    public boolean isInitX5Succ = false;
    /**
     * Set when the started-activity count drops to zero and cleared on the next start, which then
     * reapplies the language.
     */
    private boolean isRunInBackground;
    /**
     * Number of activities between onStart and onStop; zero means none is visible.
     */
    private int appCount;
    public static String expericent_code = "";
    /**
     * Only a value above zero lets getTeaching consult the organization setting.
     */
    private int teacherGroupNum = 0;

    /**
     * Loaded from the "orgsettings" preference in init and replaced by setOrgSettingBean; while it
     * is null the flag getters fall back to false, and the upload mode falls back to POLYV.
     */
    private OrgSettingResp orgSettingResp;

    /**
     * App-specific external directory set by initPath, which runs only in the main process;
     * getPathQA builds on it.
     */
    String path_pre;
    /**
     * Logs directory under external files, set in init and used both by the logger setup and by
     * clearLog.
     */
    String path;
    /**
     * Filled by setOem from manifest metadata; stays empty if that lookup fails.
     */
    String oemName="";

    //0：有新版本，打开升级页面；9：版本过旧提示
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK; the Version built by the upgrade check travels as
                    // the "version" extra.
                    startActivity(new Intent(getApplicationContext(), UpdateActivity.class)
                            .putExtra("version", (Version) msg.obj).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 9:
                    Toast.makeText(context, R.string.version_old, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 针对tinker系统默认的初始化调用方式
     *
     * @param application
     * @param tinkerFlags
     * @param tinkerLoadVerifyFlag
     * @param applicationStartElapsedTime
     * @param applicationStartMillisTime
     * @param tinkerResultIntent
     */
    public AppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                   long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        // Kept because this delegate is not itself a Context; the wrapper methods and the context
        // field in onCreate all rely on it.
        this.application = application;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // you must install multiDex whatever tinker is installed!
        MultiDex.install(base);

        // 安装tinker
        TinkerManager.installTinker(this);

        Tinker.with(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes uncaughtException below the handler for any thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(this);
        appLike = this;
        context = application;

        // The app's other processes also create this delegate; comparing the process name with the
        // package name confines the heavy setup below to the main process.
        String processName=AppUtil.getProcessName(getApplication(), android.os.Process.myPid());

        //只在主进程中初始化
        if (!TextUtils.isEmpty(processName)&&processName.equals(getApplication().getPackageName())){

            //平台进行初始化
            setOem();
            // setOem has just filled oemName, which init hands to the logger. initServer also
            // reads the OEM through BriretixProp, and initPath must run before anything calls
            // getPathQA.
            init();
            initPath();
            initServer();
            initX5Webview();
            // Removes the NEW_ZY_FOLDER_NAME directory under internal files at each main-process
            // start.
            deleteZyFile();

            //注册页面的生命周期监听
            this.registerActivityLifecycleCallbacks(new AppListener());

            // 华为 Android 5.1 设备、增加白名单
            if (Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP_MR1&&Build.BRAND.equals("HUAWEI")){
                // Applied only for the single OS level and brand checked above.
                LoadedApkHuaWei.hookHuaWeiVerifier(application);
            }
        }
        // Runs in every process, unlike the block above; any failure here, such as missing
        // metadata, is logged and skipped so that the steps after the try still run.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String msgSecret = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");
            String meta = appInfo.metaData.getString("UMENG_APPKEY");
            // The app key and the message secret come from manifest metadata, not from code.
            UMConfigure.init(context,meta,"UMeng", UMConfigure.DEVICE_TYPE_PHONE,msgSecret);
            PushAgent mPushAgent = PushAgent.getInstance(context);
            //注册推送服务 每次调用register都会回调该接口
            mPushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });

            // Manual mode means automatic page collection is off, so page tracking depends on
            // explicit calls elsewhere.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
            ALog.setPrintLog(false);
        }catch (Exception e){
            logger.error(e);
        }
        //初始化图像netLoad
        UrlImageViewHelper.getDownloaders().add(new LocationPathDownloader());
        // Registered in every process, so the start/stop counting below works wherever activities
        // run.
        registerActivityLifecycleCallbacks(this);

        // Takes effect only below Android 8.0, as initLanguage checks.
        initLanguage();
    }
    /**
     * Deletes through CmdsUtils, and only when the folder exists, so a missing folder is a no-op.
     */
    public void deleteZyFile(){
        File file=new File(getFilesDir() + "/" + NEW_ZY_FOLDER_NAME);
        if(file.exists()){
            CmdsUtils.deleteFile(file);
        }
    }

    /**
     * Starts X5 initialization and returns at once; results arrive later through the callback, and
     * nothing here waits for them.
     */
    private void initX5Webview() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("zh","initFinish");

            }
            @Override
            public void onViewInitFinished(boolean b) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("zh","isInitX5Succ_"+b);

                isInitX5Succ=b;
            }
        };
        // getAppLike() is this same instance here, because onCreate assigns appLike before this
        // runs.
        QbSdk.initX5Environment(getAppLike().context, cb);
    }

    /**
     * These wrappers forward to the stored Application so this object can be used wherever those
     * Context calls are needed.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback){
        application.registerActivityLifecycleCallbacks(callback);
    }
    public PackageManager getPackageManager() {
        return application.getPackageManager();
    }
    public String getPackageName() {
        return application.getPackageName();
    }
    public Context getApplicationContext() {
        return application.getApplicationContext();
    }
    public File getFilesDir() {
        return application.getFilesDir();
    }
    public void startActivity(Intent intent) {
        application.startActivity(intent);
    }
    public void sendBroadcast(Intent intent){
        application.sendBroadcast(intent);
    }
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return application.getSharedPreferences(name, mode);
    }

    /**************************************
     *  重量级初始化
     **************************************/

    private void setOem() {
        try {
            // A missing metadata bundle or a missing "OEM" entry throws on the toString call and
            // lands in the catch, which leaves oemName empty and BriretixProp untouched.
            oemName=getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get("OEM").toString();
            // The placeholder value "custom_oem" is mapped to "briretix" before it is published.
            if (TextUtils.equals(oemName,"custom_oem")){
                oemName="briretix";
            }
            BriretixProp.setOem(oemName);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Picks the server root and the single-page base for this run; every branch sets both, and
     * they match in every branch except the final default.
     */
    private void initServer() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A value saved under "login_switch_env" overrides the manifest's SERVER_ENV, which
            // decides only when the saved value is empty; for example, a saved "t!" wins even when
            // the manifest says "d!".
            String env = getShared().getString("login_switch_env", "");

            if(env.equals("")){
                env = appInfo.metaData.getString("SERVER_ENV", "");
            }

            // Each recognized code selects its own server pair; three of them also clear
            // JumpToMini.releaseLabel, while the remaining branches leave that flag as it was.
            if (env.equals("d!")){
                BriretixProp.setOem_server("https://dev.classapp.example/");
                BriretixProp.setSinglePagePath("https://dev.classapp.example/");
                JumpToMini.releaseLabel = false;
            }else if (env.equals("t!")){
                BriretixProp.setOem_server("https://test.classapp.example/");
                BriretixProp.setSinglePagePath("https://test.classapp.example/");
                JumpToMini.releaseLabel = false;
            }else if (env.equals("u!")){
                BriretixProp.setOem_server("https://usa.classapp.example/");
                BriretixProp.setSinglePagePath("https://usa.classapp.example/");
            }else if (env.equals("b!")){
                BriretixProp.setOem_server("https://b.classapp.example/");
                BriretixProp.setSinglePagePath("https://b.classapp.example/");
                JumpToMini.releaseLabel = false;
            }else if (env.equals("y!")){
                BriretixProp.setOem_server("https://live-dev.partner.example/");
                BriretixProp.setSinglePagePath("https://live-dev.partner.example/");
            }else if (BriretixProp.getOem().equals("yangguan")) {
                BriretixProp.setOem_server("https://live.partner.example/");
                BriretixProp.setSinglePagePath("https://live.partner.example/");
            }else {
                BriretixProp.setOem_server("https://www.classapp.example/");
                BriretixProp.setSinglePagePath("https://wwwr.classapp.example/");
            }
            // The raw environment string is stored even when no code matched, for example an empty
            // string in a default build.
            BriretixProp.setServer_env(env);
            // Records Login as the class to launch.
            BriretixProp.setLaunchClass(Login.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initPath() {
        // getPathQA later appends the QA folder to this root, giving <dir>/briretix/qatmp/.
        path_pre = context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static AppLike getAppLike(){
        return appLike;
    }

    /**
     * Needs both a device id and a saved token; if either is missing it returns quietly without
     * calling the service.
     */
    private void bind_device(String device_id){
        if (device_id==null){
            return;
        }
        if (TextUtils.isEmpty(getAppLike().getToken())) {
            return;
        }
        DataService.getService().bindDevice(getToken(),device_id);
    }
    public String getPathQA() {
        return path_pre+"/briretix/qatmp/";
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        // Called only from API 26 up, where NotificationChannel exists.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager manager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    private void init() {
        // Logs go to a "logs" subfolder of external files, and clearLog later cleans the same
        // path.
        path=context.getExternalFilesDir("logs").getPath();

        // Debug output is off. getUserLoginName may restore the saved user from preferences at
        // this point, so the user's login name reaches the logger along with the version, log path
        // and OEM name.
        LogProcess.setDEBUG(false,getUserLoginName(),com.briretix.util.Version.getVersion(application),path, oemName, application, getApplicationContext());
        // This version string feeds the upgrade query, the patch check and the live-class URL; for
        // example, convertVerToInt turns "4.81.013" into 481013.
        com.briretix.util.BriretixProp.setApp_ver("4.81.013");

        // DataService is initialized before anything that calls it, such as the log upload
        // interface below or bind_device.
        DataService.getService().init(application);
        // With nothing stored, getOs returns "{}", and Gson turns that into an object with default
        // field values rather than null, so the flag getters read those defaults instead of their
        // null fallbacks.
        orgSettingResp = gson.fromJson(getOs(), OrgSettingResp.class);

        // Routes log uploads: an empty session id sends the general log with the current token and
        // user id, and any other id uploads that live-class session's log.
        Logger.setLogInterface(new LogInterface() {
            @Override
            public void upload(String sid) {
                if(sid.equals(""))
                    DataService.getService().uploadLogS(application, getToken(),getBriretixUserId());
                else
                    DataService.getService().uploadLiveClassLog(application,sid);
            }
        });


        // Notification channels exist only from Android 8.0; the "msg" channel is created with
        // high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //通知
            String channelId = "msg";
            String channelName = "消息";
            createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        }
        //未处理的 Rx 异常只记录日志
        RxJavaPlugins.setErrorHandler(throwable -> Log.w("RxJavaErrorHandler", throwable));
    }

    /**
     * 保存用户信息
     */
    public void setUserInfo(LoginResp loginResp){
        // A null argument clears the cached user and overwrites the stored JSON with an empty
        // string; logout forgets the account this way.
        if(loginResp == null ) {
            user = null;
            saveUserInfo();
            return;
        }
        user = loginResp;
        saveUserInfo();
    }

    public LoginResp getUser(){
        // Lazy restore: the first call after a cold start reads the saved JSON, and if nothing
        // usable was saved, user stays null and callers get null.
        if(user == null) restoreUserInfo();
        return user;
    }

    private void restoreUserInfo(){
        String json = getShared().getString(SAVE_USER_INFO, null);
        if(json == null) return;
        // An empty string, as saved on logout, makes Gson return null, so getUser keeps returning
        // null until a new login is saved.
        user = gson.fromJson(json,LoginResp.class);
    }

    public void saveUserInfo() {

        // commit writes synchronously, so the stored user is updated before this method returns.
        String json = user != null ? gson.toJson(user) : "";
        SharedPreferences.Editor editor = getShared().edit();
        editor.putString(SAVE_USER_INFO, json);
        editor.commit();
    }

    /**
     * Reads the last stamp for this login name and replaces it with the current time before the
     * request, so each call asks for changes since the previous call.
     */
    public void getUpdateNums() {
        SharedPreferences shared_zy = this.isTeacher()?this.getShared():this.getShared();
        String zyKey = this.isTeacher()?"zyStampTeacher"+this.getLoginName():"zyStamp"+this.getLoginName();
        long zyStamp = shared_zy.getLong(zyKey,0);
        shared_zy.edit().putLong(zyKey, System.currentTimeMillis()).commit();

        SharedPreferences shared_msg = this.isTeacher()?this.getShared():this.getShared();
        long msgId= shared_msg.getLong(this.isTeacher()?"teacherMsgId"+this.getLoginName():"msgId"+this.getLoginName(),0);

        // On a first call the stored stamp is 0, so the current time is sent instead.
        if (zyStamp==0){
            zyStamp = System.currentTimeMillis();
        }
        // A stored message id of 0 means none is recorded yet, and Integer.MAX_VALUE is sent in
        // its place.
        if (msgId==0){
            msgId=Integer.MAX_VALUE;
        }
        DataService.getService().getUpdateNums(getToken(),0, msgId, 0L, zyStamp);
    }

    public void setOrderSign(String key, boolean value){
        getShared().edit().putBoolean(key, value).commit();
    }
    /**
     * Keys that were never set read as true.
     */
    public boolean getOrderSign(String key){
        return getShared().getBoolean(key, true);
    }

    public void saveCataId(long id) {
        getShared().edit().putLong("cataId", id).commit();
    }

    public long getCataId() {
        return getShared().getLong("cataId", 0);
    }

    /*************************
     * 获取登录用户token
     * @return
     */
    public String getToken(){
        // getUser may restore the user from preferences; with no user the token is null.
        if(getUser() == null) return null;
        return user.getAccess_token();
    }

    /**
     * URL-encodes the token as UTF-8, so for example '+' becomes %2B and '/' becomes %2F; if
     * encoding fails, the raw token is returned.
     */
    public String getEncodeToken() {
        String token = getToken();
        try {
            token = URLEncoder.encode(getToken(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return token;
    }

    public SharedPreferences getShared() {
        if (mShared == null) {
            mShared = getSharedPreferences("briretix", Context.MODE_PRIVATE);
        }
        return mShared;
    }

    public String getLoginName() {
        // Empty string when no login name has been saved.
        return getShared().getString("login_name", "");
    }

    public boolean getShowNews(String type) {
        return getShared().getBoolean(type, false);
    }

    /**
     * apply saves asynchronously; when isShow is true, a broadcast whose action equals the key
     * tells listeners about the change.
     */
    public void setShowNews(String type, boolean isShow) {
        SharedPreferences.Editor editor = getShared().edit();
        editor.putBoolean(type, isShow);
        editor.apply();
        if (isShow) {
            sendBroadcast(new Intent(type));
        }
    }

    /**
     * Keyed as "<login name>_last_msg_id", so each account keeps its own last message id; 0 when
     * none is stored.
     */
    public long getLastMsgId() {
        return getShared().getLong(getLoginName() + "_last_msg_id", 0);
    }

    public void setLastMsgId(long id) {
        getShared().edit().putLong(getLoginName() + "_last_msg_id", id).commit();
    }

    public void setLoginName(String name) {
        getShared().edit().putString("login_name", name).commit();
    }

    /********************************
     * 存储本地化的账户的密码
     * @param pwd
     */
    public void setPwdMd5(String pwd) {
        // After saving, DataService.clear is called, so the service is reset whenever the stored
        // password changes, including the empty value written on logout.
        getShared().edit().putString("login_pwd", pwd).commit();
        DataService.getService().clear();
    }

    /*****************************************
     * 存储连接网络的域名
     */
    public void setDomain(String key, String value) {
        // An empty or null value removes the cached entry instead of storing it.
        if(TextUtils.isEmpty(value)){
            getShared().edit().remove(String.format("domainCache_%s", key)).commit();
            return;
        }

        // Only the host of the URL is kept, without its scheme or path, under "domainCache_<key>".
        String domain = Uri.parse(value).getHost();
        getShared().edit().putString(String.format("domainCache_%s", key), domain).commit();
    }


    /**
     * Removes every preference key that starts with "domainCache_", each with its own commit.
     */
    public void clearDomainCache(){
        Map<String, ?> all = getShared().getAll();
        for(String key:all.keySet()){
            if(Pattern.matches("domainCache_.*",key)){
                getShared().edit().remove(key).commit();
            }
        }
    }

    /*****************************************
     * 获取连接网络的域名
     */
    public String getDomain(String key) {
        // Returns "" when no host is cached for the key.
        return getShared().getString(String.format("domainCache_%s", key), "");
    }

    public String getPwdMd5() {
        // Null when no password has ever been saved, and "" after logout.
        return getShared().getString("login_pwd", null);
    }

    /****************************************
     * 接受隐私协议
     * @return
     */
    public boolean acceptPrivacy() {
        return getShared().getBoolean("privacy", false);
    }

    public void setPrivacy(boolean bo) {
        getShared().edit().putBoolean("privacy", bo).commit();
    }


    public String getDeviceUUID() {
        return getShared().getString("myuuid", "");
    }

    public void setDeviceUUID(String uuid) {
        getShared().edit().putString("myuuid", uuid).commit();
    }

    /************************
     * 获取mp3的网络路径
     * @param key
     * @return
     */
    public String getMP3Path(String key) { return getShared().getString(key, "");}
    public void setMP3Path(String key, String path) { getShared().edit().putString(key, path).commit();}
    public int getMP3Duration(String key) { return getShared().getInt(key + "MP3", 0);}
    public void setMP3Duration(String key, int duration){ getShared().edit().putInt(key + "MP3", duration).commit();}


    /*****************************************
     * 保存上一次登录的学校id
     * @param id
     */
    public void setLastLoginOrgid(int id) {
        getShared().edit().putInt("lastLoginOrgId", id).commit();
    }

    public int getLastLoginOrgid() {
        return getShared().getInt("lastLoginOrgId", 0);
    }

    /*****************************************
     * 保存上一次登录角色
     * @param role
     */
    public void setRole(int role) {
        getShared().edit().putInt("login_role", role).commit();
    }

    public int getRole() {return getShared().getInt("login_role", 0);}

    /**
     * Read-then-clear: returns true only the first time it is called for a given login name, and
     * false on every later call, across restarts too.
     */
    public boolean isFirstLogin() {
        boolean res = getShared().getBoolean(getLoginName() + "_first", true);
        getShared().edit().putBoolean(getLoginName() + "_first", false).commit();
        return res;
    }

    /*****************************************
     * 获取当前对应用户的用户平台ID
     * @return
     */
    public int getBriretixUserId() {
        // -1 stands for "no user", unlike getUserOrgId, which uses 0.
        if (getUser() == null) return -1;
        return user.getMyid();
    }

    /*****************************************
     * 获取当前对应用户的真实姓名
     * @return
     */
    public String getName() {
        if (getUser() == null) return null;
        return user.getName();
    }

    /*****************************************
     * 获取当前对应用户的头像地址
     * @return
     */
    public String getAvatarUrl() {
        if (getUser() == null) return null;
        return user.getAvatarUrl();
    }

    /*****************************************
     * 获取当前对应用户的userName
     * @return
     */
    public String getUserLoginName() {
        if (getUser() == null) return null;
        return user.getLoginName();
    }

    /*****************************************
     * 获取当前对应用户的邮箱
     * @return
     */
    public String getEmail() {
        if (getUser() == null) return null;
        return user.getEmail();
    }
    /*****************************************
     * 获取当前对应用户所属的学校id
     * @return
     */
    public int getUserOrgId() {
        if (getUser() == null) return 0;
        return user.getOrg_id();
    }
    /**************************
     *  获取当前对应用户所属学校的名称
     */
    public String getSchool(){
        if (getUser() == null) return null;
        return user.getSchool();
    }
    /*****************************************
     * 获取学校支持的支付方式
     * @return
     */

    public List<String> getPayProvider(){
        // Null when no organization settings are loaded.
        if (orgSettingResp == null) return null;
        return orgSettingResp.getPayProvider();
    }

    public boolean getShowZW() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.getShowZW();
    }
    public boolean getShowZY() {
        // With the g10 OEM, teachers never see this, whatever the organization settings say.
        if (BriretixProp.getOem().equals("g10")&&isTeacher()){
            return false;
        }
        if (orgSettingResp == null) return false;
        return orgSettingResp.getShowZY();
    }
    public boolean getShowZYJ() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.getShowZYJ();
    }
    public boolean getShowPhone() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.getShowPhone();
    }
    public boolean getShowPhoneT() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.getShowPhoneT();
    }

    /**************************
     *  存储昵称
     */

    public void setNickName(String nickName) {
        getShared().edit().putString("nickName", nickName).commit();
    }
    public String getNickName() {
        return getShared().getString("nickName", "");
    }

    public boolean isTeacher() {
        if (getUser() == null) return false;
        // A teacher is a user whose type equals the TEACHER constant's ordinal, so the order of
        // TUserType's constants decides this result.
        return TUserType.TEACHER.ordinal() == user.getMytype();
    }

    /**
     * Pads get deviceType plus the full version. Phones get sdkversion built from the first two
     * version parts plus the full version; for example, "4.81.013" gives sdkversion=481.
     */
    public String getLiveclassUrl() {
        String liveclass_url = SingleUrlGetter.Builder().baseUrl().appType("liveclassroom").toString();
        if (isPad()) {
            liveclass_url = liveclass_url+"&deviceType=androidPad&androidVersion="+BriretixProp.getApp_ver();
        } else {
            // Needs at least two dot-separated parts in the version; the value set in init has
            // three.
            String[] vers = BriretixProp.getApp_ver().split("\\.");
            String version = vers[0] + vers[1];
            liveclass_url = liveclass_url+"&sdkversion="+version+"&androidVersion="+BriretixProp.getApp_ver();
        }
        return liveclass_url;
    }

    public String getLiveclassUrlWithVersion() {
        return getLiveclassUrl()+"&androidVersion="+BriretixProp.getApp_ver();
    }

    /**
     * Passes login name, organization flags and role/device flags as extras to upimeActivity,
     * launched from the given context.
     */
    public void startUpime(Context context, String url){
        Intent intent = new Intent();
        intent.putExtra("extra_url",url);
        intent.putExtra("extra_support_cast",getSupportCast());
        intent.putExtra("extra_enable_class_icon_tag",getEnableClassIconTag());
        intent.putExtra("extra_login_name",getLoginName());
        // True only for a student on a non-pad device; a teacher, or any user on a pad, gives
        // false.
        boolean isNativeTool = !appLike.isTeacher()&&!appLike.isPad();
        intent.putExtra("extra_is_native_tool",isNativeTool);
        intent.putExtra("extra_is_speaker",appLike.isTeacher());
        intent.putExtra("extra_is_pad",appLike.isPad());
        //是否隐藏星星
        intent.putExtra("extra_hide_star", BriretixProp.getOem().equals("yangguan"));
        intent.setClass(context, upimeActivity.class);
        context.startActivity(intent);
    }

    public boolean isDisableWkT() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.isDisableWkT();
    }

    public boolean isDisableQa() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.isDisableQa();
    }

    public boolean isDisableLiveclass() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.isDisableLiveclass();
    }

    public void setExternalUserId(int userId){
        getShared().edit().putInt("externalUserId",userId).commit();
    }

    public int getExternalUserId(){
        return getShared().getInt("externalUserId",0);

    }

    public boolean getDisableRecordS() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.getDisableRecordS();
    }

    /**
     * Keeps the in-memory settings and the stored JSON in step, so the next init restores the same
     * values.
     */
    public void setOrgSettingBean(OrgSettingResp orgSettingResp) {
        this.orgSettingResp = orgSettingResp;
        setOs(gson.toJson(orgSettingResp));
    }

    public boolean isDisableTeacherCreateClass() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.isDisableTeacherCreateClass();
    }

    public void setOs(String os){
        getShared().edit().putString("orgsettings",os).commit();
    }

    public  String getOs(){
        return getShared().getString("orgsettings","{}");
    }

    public boolean isDisableWk() {
        // With the g10 OEM, students always have this disabled.
        if (BriretixProp.getOem().equals("g10")&&!isTeacher()){
            return true;
        }
        if (orgSettingResp == null) return false;
        return orgSettingResp.isDisableWk();
    }

    public boolean isEnableMall() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.isEnableMall();
    }

    public boolean isShowSS() {
        // Teachers always get false, before the settings are consulted.
        if (isTeacher()) return false;
        if (orgSettingResp == null) return false;
        return orgSettingResp.isShowSS();
    }
    public boolean getEnableClassIconTag() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.getEnableClassIconTag();
    }

    public boolean getEnableZyVideo() {
        if (orgSettingResp == null) return false;
        return orgSettingResp.getEnableZyVideo();
    }

    public boolean getEnableStudentEditName(){
        if (orgSettingResp == null) return false;
        return orgSettingResp.getEnableStudentEditName();
    }

    public boolean getEnableZuoyeRevise(){
        if (orgSettingResp==null) return false;
        return orgSettingResp.getEnableZuoyeRevise();
    }

    public String getUploadMode() {
        if (orgSettingResp == null){
            // Without organization settings, the upload target defaults to POLYV.
            return UPLOAD_TO_POLYV;
        }
        return orgSettingResp.getUploadMode();
    }

    public boolean isShowAssignment(){
        return false;
    }

    public void setTeacherGroupNum(int teacherGroupNum) {
        this.teacherGroupNum = teacherGroupNum;
    }

    /**
     * Needs both a positive teacher group count and the organization flag; with no groups, the
     * setting is ignored.
     */
    public boolean getTeaching() {
        if (teacherGroupNum>0) {
            if (orgSettingResp == null){
                return false;
            }
            return orgSettingResp.getTeaching();
        }
        return false;
    }

    public boolean getSupportCast(){
        if (orgSettingResp == null) return false;
        return orgSettingResp.getSupportCast();
    }

    public boolean getSupportZyPigaiOcr(){
        if (orgSettingResp == null) return false;
        return orgSettingResp.getSupportZyPigaiOcr();
    }

    /**
     * 获取是否开启注册
     */
    public Boolean getRegisterAble() {
        // Defaults to false locally, whereas the upgrade check stores true when the remote config
        // omits the field.
        return getShared().getBoolean("registerAble", false);
    }

    public void setRegisterAble(Boolean registerAble) {
        getShared().edit().putBoolean("registerAble", registerAble).commit();
    }

    /**
     * 判断远程登录
     */
    public String getRemoteLogin() {
        return getShared().getString("remoteLogin", "");
    }

    public void setRemoteLogin(String remoteLogin) {
        getShared().edit().putString("remoteLogin", remoteLogin).commit();
    }

    /**
     * img_url_pre
     */
    public String getImgUrlPre() {
        return getShared().getString("img_url_pre", null);
    }

    public void setImgUrlPre(String img_url_pre) {
        getShared().edit().putString("img_url_pre", img_url_pre).commit();
    }

    public String getOrgId(){
        return getShared().getString("org_id","");
    }

    public void setOrgId(String orgId){
        getShared().edit().putString("org_id",orgId).commit();
    }

    /**
     * 检测app升级逻辑
     */
    public static void checkUpgrade() {
        // Returns at once; the work runs on a new thread inside UpgradeManager.
        UpgradeManager manager = new UpgradeManager();
        manager.checkUpgrade();
    }

    /**
     * 定制App的管理类
     */
    private static class UpgradeManager {

        public UpgradeManager() {
        }

        /***************************
         * 用来抓取当前APP的log
         */
        public void getAllLog(final Logger logger) {
            // Clears the logcat buffer, sets it to 2 MB, then streams logcat into the logger on a
            // new thread; the loop ends only when the logcat stream closes.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Runtime.getRuntime().exec("logcat -c");
                        Runtime.getRuntime().exec("logcat -G 2m");
                        Process process = Runtime.getRuntime().exec("logcat");
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            logger.debug(line);
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }

                }
            }).start();
        }

        /**
         * 用于管理app的升级逻辑
         */
        public void checkUpgrade() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The query names the OEM and the current app version, and asks the
                        // configured OEM server for its upgrade JSON.
                        URL url = new URL(BriretixProp.getOem_server() +"custom/yxtapk.json?oemName="+BriretixProp.getOem()+"&v="+BriretixProp.getApp_ver());
                        Log.i("xx",BriretixProp.getOem_server() +"custom/yxtapk.json?oemName="+BriretixProp.getOem()+"&v="+BriretixProp.getApp_ver());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        StringBuilder builder = new StringBuilder();
                        // Reads the whole response as text in 1024-char chunks; the connection is
                        // closed in finally even when reading fails.
                        try (InputStreamReader is = new InputStreamReader(conn.getInputStream())) {
                            char[] b = new char[1024];
                            int len = -1;
                            while ((len = is.read(b)) != -1) {
                                builder.append(b, 0, len);
                            }
                        } finally {
                            conn.disconnect();
                        }
                        JSONObject json = new JSONObject(builder.toString());
                        // showPrefix is stored as "showPreName", or -1 when absent; readers learn
                        // of it through the SHOW_PRE_NAME broadcast below.
                        appLike.getShared().edit().putInt("showPreName",
                                json.optInt("showPrefix",-1)).commit();
                        String patch=json.optString("patch");
                        patchVersion = json.optString("patchVer");
                        // A missing or empty patch version makes checkPatchVersion false, so no
                        // download starts.
                        upDataPatch(patch,patchVersion);

                        String img_url_pre=json.optString("imagePath");
                        // Defaults when fields are absent: remoteLogin "", registerAble true,
                        // oemId "0".
                        String remoteLogin = json.optString("remoteLogin","");
                        getAppLike().setRemoteLogin(remoteLogin);
                        getAppLike().setRegisterAble(json.optBoolean("registerAble",true));
                        // Each value is stored before its broadcast goes out, so receivers read
                        // the new value.
                        getAppLike().sendBroadcast(new Intent(ACTION_REFRESH_REMOTE_LOGIN));
                        getAppLike().sendBroadcast(new Intent(ACTION_REFRESH_REGISTERABLE));
                        getAppLike().setImgUrlPre(img_url_pre);
                        getAppLike().sendBroadcast(new Intent(ACT_IMG_URL_UPDATE));
                        getAppLike().sendBroadcast(new Intent(SHOW_PRE_NAME));

                        String oemId=json.optString("oemId","0");
                        getAppLike().setOrgId(oemId);
                        // A newer remote version posts message 0 to open the update screen, and
                        // when the app is also below minVer, message 9 follows with the toast. An
                        // app already at or above the remote version gets neither, whatever minVer
                        // says.
                        if (com.briretix.util.Version.versionCompare(json.optString("ver"), BriretixProp.getApp_ver()) > 0) {
                            Version version = new Version(com.briretix.util.Version.getAppName(appLike.application),
                                    json.optString("updateContent"), json.optString("apkPhone"), json.optString("minVer"));
                            getAppLike().handler.sendMessage(getAppLike().handler.
                                    obtainMessage(0, version));
                            if (com.briretix.util.Version.versionCompare(BriretixProp.getApp_ver(), json.optString("minVer")) < 0) {
                                getAppLike().handler.sendEmptyMessage(9);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure stops the remaining steps; values stored before it stay
                        // saved.
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Downloads on its own thread into <files>/briretixPatch/patch.tk and, on success, hands that
     * path to TinkerInstaller; download errors are ignored.
     */
    public static void upDataPatch(String url, String version){
        if (checkPatchVersion(version)){
            File file = appLike.application.getFilesDir();
            File folder = new File(file.getAbsolutePath()
                    + "/"+ DIR_NAME+"/");
            // mkdir creates a single level, which is enough because the files directory already
            // exists.
            if(!folder.exists())
                folder.mkdir();
            final File filePath = new File(folder,"patch.tk");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Http.downloadWithProgress( url, filePath.getAbsolutePath(), new Http.DownloadProgress() {
                        @Override
                        public void progress(int progress) {
                            Log.d("zh","progress:"+progress);
                        }

                        @Override
                        public void success() {
                            Log.d("zh","success");
                            TinkerInstaller.onReceiveUpgradePatch(getAppLike().application
                                    , file.getAbsolutePath() + "/"+ DIR_NAME+"/patch.tk");
                        }

                        @Override
                        public void error() {
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Example: app "4.81.013" gives 481013 and patch "4.81.014" gives 481014, which is larger, so
     * the result is true; an empty patch version gives 0, so false.
     */
    private static boolean checkPatchVersion(String patchVersion){
        int appVer= convertVerToInt(BriretixProp.getApp_ver());
        int patchVer=0;
        if (patchVersion.length()>0){
            patchVer=convertVerToInt(patchVersion);
        }

        return patchVer > appVer;
    }

    /**
     * Joins the dot-separated parts and parses the digits, so zeros inside parts stay as digits,
     * e.g. "4.81.013" becomes 481013; a non-numeric part throws NumberFormatException.
     */
    private static int convertVerToInt(String ver){
        String[] arr = ver.split("\\.");
        StringBuilder str=new StringBuilder();
        for (int i=0;i<arr.length;i++){
            str.append(arr[i]);
        }
       return  Integer.parseInt(str.toString());
    }

    public boolean isPad(){
        return getShared().getBoolean("isPad", false);
    }
    public void setIsPad(boolean is){
        // Stored true only when the caller asks for it and the screen size class is at least
        // LARGE; a NORMAL phone screen stores false even when is is true.
        boolean isPad = is && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        logger.debug("平板："+isPad);
        getShared().edit().putBoolean("isPad",isPad).commit();
    }

    /**
     * Asks for confirmation first; all cleanup happens in onOk.
     */
    public void loginOut(Activity context){
        final confirmDialog dialog = new confirmDialog(context, R.string.exit_dialog_title,R.string.exit_dialog_content,R.string.ok,R.string.cancel);
        dialog.show();
        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog dialog) {
                dialog.dismiss();
                DataCleanManager.cleanFiles2(context);
                // Runs before setUserInfo(null) below, because getToken returns null once the user
                // is cleared.
                DataService.getService().unBindDevice(getAppLike().getToken());
                getAppLike().setPwdMd5("");
                getAppLike().setUserInfo(null);
                // The last organization id is reset to -1, not to getLastLoginOrgid's default of
                // 0.
                getAppLike().setLastLoginOrgid(-1);
                // Broadcast so that the main screen can close itself.
                context.sendBroadcast(new Intent("destroy_main"));
                Intent i = new Intent(context, Login.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started through the application with NEW_TASK, after which the calling activity
                // finishes.
                startActivity(i);
                context.finish();
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: opening a second activity raises the count from 1 to 2, then the first one's
        // stop brings it back to 1; only reaching 0 flags the background.
        appCount ++;
        if (isRunInBackground) {
            //应用切到前台 处理业务逻辑
            isRunInBackground = false;
            initLanguage();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        appCount --;
        if (appCount == 0) {
            //应用退到后台 处理业务逻辑
            isRunInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Android 8.0 以下初始化应用语言
     */
    private void initLanguage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            LanguageUtil.initAppLanguage(getApplicationContext(),"en");
        }
    }

    public void clearLog() {
        DiskLogAdapter.clearLog(path, 1);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Captures the full stack trace as text so the logger records all of it.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String log = sw.toString();
        logger.error(log);
        try {
            // Pauses three seconds after logging, before the process ends.
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // Ends the whole process; the exit status comes from the throwable's hash code.
        System.exit(e.hashCode());
    }

    /**
     * Static helper; its thread and preferences are shared across calls, and getServerTime is the
     * usual entry point.
     */
    public static class NineClockRemind{
        public static Thread remindThread ;
        public static final String NINE_CLOCK_REMIND = "nineClockRemind";
        public static SharedPreferences remindTime;
        public static SharedPreferences getRemindTime(){
            if (remindTime == null) {
                // Opened lazily; later methods rely on it being non-null, so call this first.
                remindTime = appLike.getSharedPreferences("remindTime", Context.MODE_PRIVATE);
            }
            return remindTime;
        }

        /**
         * 获取晚上九点的时间
         * @return
         */
        static long getNineClockTime(){
            // Today at 21:00:00 in the default time zone; the milliseconds are carried over from
            // the current time.
            Calendar todayEnd = Calendar.getInstance();
            todayEnd.set(Calendar.HOUR_OF_DAY, 21);
            todayEnd.set(Calendar.MINUTE, 0);
            todayEnd.set(Calendar.SECOND, 0);
            return todayEnd.getTime().getTime();
        }

        /**
         * 对比当前时间和晚上九点时间
         * @param startTimer
         */
        static void getTimeDifference(long startTimer){
            // At or after 21:00, the broadcast fires at most once per calendar date, tracked by
            // the saved "remindTime" date. Before 21:00, a thread waits out the gap; at 20:30, for
            // example, the gap is 1,800,000 ms.
            long endTimer=getNineClockTime();
            //计算时间戳差值（毫秒）
            long timeDifference=endTimer-startTimer;
            //转化日期（yyyy-MM-dd）
            String dateStart =getDate(startTimer);
            getDate(endTimer);
            // Runs before remindTime is read below and in buildthread, so both see an opened
            // preferences file.
            getRemindTime();
            if (startTimer>=endTimer) {
                //判断今天是否已经提醒过，避免多次提醒
                if (dateStart.equals(remindTime.getString("remindTime", ""))) {
                    Log.e("时间","已经提醒过了");
                } else {
                    SharedPreferences.Editor editor = remindTime.edit();
                    editor.putString("remindTime", dateStart);
                    editor.apply();
                    appLike.getApplicationContext().sendBroadcast(new Intent(NINE_CLOCK_REMIND));
                    Log.e("时间","时间超过并且保存了日期");
                }
            }else {
                // The int cast cannot overflow: the gap is under 21 hours, at most about
                // 75,600,000 ms.
                buildthread((int)timeDifference,dateStart);
            }
        }

        /**
         * 以当前时间检查九点提醒
         */
        public static void getServerTime(){
            long startTimer=new Date().getTime();
            getTimeDifference(startTimer);
        }

        /**
         * @param tims 输入毫秒
         * @return 转化日期（yyyy-MM-dd）
         */
        static String getDate(long tims){
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
            return format.format(new Date(tims));
        }

        //提醒时间到后的线程
        public static void buildthread(final int time, final String dateStart) {
            // Only the most recent thread is kept in remindThread, and killThread interrupts that
            // one.
            remindThread = new Thread() {
                public void run() {
                    try {
                        // After sleeping, it saves the date first, so a later check on the same
                        // day counts as already done, and then broadcasts; an interrupt skips both
                        // steps.
                        Thread.sleep(time);
                        SharedPreferences.Editor editor = remindTime.edit();
                        editor.putString("remindTime", dateStart);
                        editor.apply();
                        Log.e("时间","时间到并且保存了日期");
                        Log.e("时间","线程发送广播");
                        appLike.getApplicationContext().sendBroadcast(new Intent(NINE_CLOCK_REMIND));
                    } catch (InterruptedException e) {
                    }
                }
            };
            remindThread.start();
        }

        //中断线程
        public static void killThread(){
            if(remindThread!= null){
                remindThread.interrupt();
                remindThread = null;
            }
        }

        public static void saveLoginName(String loginName){
            getRemindTime();
            SharedPreferences.Editor editor = remindTime.edit();
            editor.putString("loginname",loginName);
            editor.apply();
        }

        public static String getLoginName(){
            getRemindTime();
            return remindTime.getString("loginname","");
        }

        /**
         * Blanking the date lets today's reminder fire again on the next check.
         */
        public static void clearData(){
            getRemindTime();
            SharedPreferences.Editor editor = remindTime.edit();
            editor.putString("remindTime","");
            editor.apply();
        }

    }

    /**
     * Settings live in a preferences file named after the current login name, so each account
     * keeps its own on/off flag and hour count.
     */
    public static class EyeProtect {

        private static final String EyeProtectOpenSharedPreferences = "EyeProtectOpenSharedPreferences";
        private static final String EyeProtectHourSharedPreferences = "EyeProtectHourSharedPreferences";
        public static final String showAlertBroadcast = "ShowAlertBroadcast";

        static Thread alertThread;
        /**
         * Set when the class is first loaded; the alert interval is measured from that moment.
         */
        public static Date startDate = new Date();

        public static void setOpen(boolean open){
            if(getAppLike().getLoginName() != null) {
                getAppLike().getSharedPreferences(getAppLike().getLoginName(), Context.MODE_PRIVATE)
                        .edit().putBoolean(EyeProtectOpenSharedPreferences, open).commit();
            }
        }

        public static boolean getOpen(){
            if(getAppLike().getLoginName() != null) {
                return getAppLike().getSharedPreferences(getAppLike().getLoginName(), Context.MODE_PRIVATE)
                        .getBoolean(EyeProtectOpenSharedPreferences, false);
            } else{
                return false;
            }
        }

        public static void setHour(float hour){
            if(getAppLike().getLoginName() != null) {
                getAppLike().getSharedPreferences(getAppLike().getLoginName(), Context.MODE_PRIVATE)
                        .edit().putFloat(EyeProtectHourSharedPreferences, hour).commit();
            }
        }

        public static float getHour(){
            if(getAppLike().getLoginName() != null) {
                return getAppLike().getSharedPreferences(getAppLike().getLoginName(), Context.MODE_PRIVATE)
                        .getFloat(EyeProtectHourSharedPreferences, 2.0f);
            } else{
                // Without a stored value, the limit is 2 hours.
                return 2.0f;
            }
        }

        /**
         * Restarts the timer by interrupting any previous alert thread first. With the default 2.0
         * hours, the limit is 7,200,000 ms: if 30 minutes have passed since startDate the thread
         * sleeps 5,400,000 ms, and if the limit has already passed it broadcasts at once.
         */
        public static void updateAlertTime(){
            if(getOpen()){
                closeAlertTime();
                alertThread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        long milisecond =  (long)((getHour() * 60 * 60 * 1000) );
                        Date now = new Date();
                        long alreadyDuration = now.getTime() - startDate.getTime();
                        long needMoreDuration = milisecond - alreadyDuration;
                        try {
                            if(needMoreDuration > 0) {
                                Thread.sleep(needMoreDuration);
                            }
                            getAppLike().getApplicationContext().sendBroadcast(new Intent(showAlertBroadcast));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }};
                alertThread.start();
            } else{
                closeAlertTime();
            }
        }

        //中断线程
        public static void closeAlertTime(){
            // Interrupting the thread stops the pending alert, so no broadcast is sent.
            if(alertThread!= null){
                alertThread.interrupt();
                alertThread = null;
            }
        }

    }
}
