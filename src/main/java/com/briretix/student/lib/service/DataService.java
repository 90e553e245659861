/*
 * Sends the app's backend requests over one shared OkHttp client and turns their answers into
 * broadcasts that only holders of AppLike.BROADCAST_PERMISSION receive. getService gives the
 * single instance. init must run before any call, because it stores the Application that send uses
 * and builds the client whose interceptor adds the session token. Each public call builds a JSON
 * or multipart body and goes through post. post enqueues the request and hands the answer text to
 * an Answer callback on OkHttp's thread; on a failed call or a failing callback it logs the error
 * and, if given one, broadcasts a fail action. unBindDevice goes through Retrofit instead.
 */
package com.briretix.student.lib.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend calls whose answers go out as broadcasts (permission AppLike.BROADCAST_PERMISSION),
 * and the HTTP client of every call, which sends the session's token.
 */
public class DataService {
    Logger logger = Logger.getLogger(DataService.class);
    /**
     * Content type given to every JSON text that json() builds and the String overload of post
     * sends.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");
    private static DataService service;
    private Application application;
    /**
     * Built once by init; clear only empties its connection pool, so the same client carries on
     * into the next session.
     */
    private OkHttpClient httpClient;

    private interface Answer {
        /**
         * Any exception thrown here is caught in post and handled like a network failure, so an
         * answer is rejected simply by throwing.
         */
        void onAnswer(String body) throws Exception;
    }

    public static synchronized DataService getService() {
        if (service == null) {
            service = new DataService();
        }
        return service;
    }

    public void init(Application application) {
        this.application = application;
        // Built only on the first init, so a later init only replaces the Application.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String token = AppLike.getAppLike().getToken();
                // Adds the current token only when the request has no access-token yet, so a token
                // post set explicitly wins; with no session token the request goes out unchanged.
                if (token != null && request.header("access-token") == null) {
                    request = request.newBuilder().header("access-token", token).build();
                }
                return chain.proceed(request);
            }).build();
        }
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Drops the connections of the session that ends.
     */
    public void clear() {
        httpClient.connectionPool().evictAll();
    }

    public void bindDevice(String token, String deviceId) {
        // No fail action and an empty answer handler, so the result is ignored and failures are
        // only logged.
        post("yxt/servlet/user/bindDevice", token, json("deviceId", deviceId), null, body -> { });
    }

    public void unBindDevice(String token) {
        // Runs on the io scheduler; the answer is ignored and errors are only logged.
        RetrofitHelper.getService().unBindDevice(new BasicReq().setAccess_token(token)).subscribeOn(Schedulers.io())
                .subscribe(resp -> { }, e -> logger.error(e));
    }

    public void getTeacherName(String token, JSONArray ids) {
        // The raw answer text is broadcast as get_teacher_name; with no fail action, a failed call
        // broadcasts nothing.
        post("yxt/servlet/user/getTeacherName", token, json("ids", ids), null,
                body -> send(new Intent("get_teacher_name").putExtra("getTeacherName", body)));
    }

    public void getVedioProgress(String token, JSONArray groupIds, String dirId) {
        post("yxt/servlet/file/getProgress", token, json("groupIds", groupIds, "dirId", dirId), "get_progress_fail", body -> {
            JSONObject resp = new JSONObject(body);
            // A missing or non-zero code throws with the obj text, so e.g. {"code":1,"obj":"x"} is
            // logged and ends in the get_progress_fail broadcast.
            if (resp.optInt("code", -1) != 0) {
                throw new IOException(resp.optString("obj"));
            }
            send(new Intent("get_progress").putExtra("progress", resp.getJSONArray("obj").toString()));
        });
    }

    public void resetPwdByEmail(String loginName, int userType, String email) {
        // With a null token, post adds no header, but the interceptor still adds the session's
        // token when one exists.
        post("yxt/servlet/user/nc/resetPwdByEmail", null, json("loginName", loginName, "userType", userType, "email", email),
                "reset_pwd_by_email_fail", body -> send(new Intent("reset_pwd_by_email").putExtra("resetResult", body)));
    }

    public void getGroupByCode(String token, String code) {
        group("yxt/servlet/group/getGroupByCode", "get group by code", token, code);
    }

    public void joinGroup(String token, String code) {
        group("yxt/servlet/group/joinGroup", "join group", token, code);
    }

    private void group(String path, String action, String token, String code) {
        // The action text is both the success broadcast and the base of the failure one, e.g.
        // "join group" on success and "join group fail" on failure.
        post(path, token, json("code", code), action + " fail", body -> {
            JSONObject resp = new JSONObject(body);
            JSONObject obj = resp.optJSONObject("obj");
            // A missing obj becomes empty, so teacherName and groupName come out as empty strings,
            // as for a non-zero code.
            if (obj == null) {
                obj = new JSONObject();
            }
            // getInt throws when code is missing, which leads to the fail broadcast instead; the
            // HttpResp travels as a Serializable extra under "data".
            send(new Intent(action).putExtra("data",
                    new HttpResp(resp.getInt("code"), obj.optString("teacherName"), obj.optString("groupName"))));
        });
    }

    /**
     * New homework since zyStamp turns the homework news on.
     */
    public void getUpdateNums(String token, int type, long msgId, long qaStamp, long zyStamp) {
        post("yxt/servlet/user/getUpdateNums", token, json("type", type, "msgId", msgId, "qaStamp", qaStamp, "zyStamp", zyStamp),
                null, body -> {
                    JSONObject resp = new JSONObject(body);
                    // Only code 0 with a positive zyNum has an effect; nothing here turns the news
                    // off, and errors are only logged.
                    if (resp.optInt("code", -1) == 0 && resp.getJSONObject("obj").optInt("zyNum") > 0) {
                        AppLike.getAppLike().setShowNews("action show news ZY", true);
                    }
                });
    }

    public void uploadLog(Context context, String token, boolean notify) {
        // An empty sid marks a plain log upload; notify decides whether success and failure are
        // broadcast.
        upload(context, token, "", notify);
    }

    public void uploadLogS(Application application, String token, int userId) {
        upload(application, token, "", false);
    }

    public void uploadLiveClassLog(Application application, String sid) {
        // Tags the upload with the live class's sid and takes the token AppLike holds for the
        // session.
        upload(application, AppLike.getAppLike().getToken(), sid, false);
    }

    /**
     * Sends the log files that the logger writes under the app's "logs" folder.
     */
    private void upload(Context context, String token, String sid, boolean notify) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("sid", sid);
        File[] files = context.getExternalFilesDir("logs").listFiles();
        // listFiles gives null for a missing folder, in which case only sid is sent; subfolders
        // are not included.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                // Each file goes as a "files" part under its own name, with no media type.
                builder.addFormDataPart("files", files[i].getName(), RequestBody.create(files[i], null));
            }
        }
        post("yxt/servlet/log/upload", token, builder.build(), notify ? "upload log error" : null, body -> {
            // Any answer other than code 0 counts as a failure, which with notify broadcasts
            // "upload log error".
            if (new JSONObject(body).optInt("code", -1) != 0) {
                throw new IOException(body);
            }
            if (notify) {
                send(new Intent("upload log succ"));
            }
        });
    }

    private void post(String path, String token, String json, String failAction, Answer answer) {
        post(path, token, RequestBody.create(json, JSON), failAction, answer);
    }

    /**
     * The answer's text goes to answer; a failed call, or an answer it refuses, sends failAction.
     */
    private void post(String path, String token, RequestBody body, String failAction, Answer answer) {
        // The address is the server root from BriretixProp followed directly by the path.
        Request.Builder builder = new Request.Builder().url(BriretixProp.getRealoem_server() + path).post(body);
        if (token != null) {
            builder.header("access-token", token);
        }
        // Callbacks run on OkHttp's worker threads, not the main thread; the answers here only
        // broadcast or set flags.
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed once the answer has read it. An HTTP error status also
                // arrives here, and if its text is not JSON the answer's parsing throws and
                // reaches fail.
                try (ResponseBody responseBody = response.body()) {
                    answer.onAnswer(responseBody.string());
                } catch (Exception e) {
                    fail(e);
                }
            }

            private void fail(Exception e) {
                logger.error(e);
                // With a null failAction the error is only logged.
                if (failAction != null) {
                    send(new Intent(failAction));
                }
            }
        });
    }

    private void send(Intent intent) {
        // Only receivers holding the permission get the intent; application is null until init has
        // run.
        application.sendBroadcast(intent, AppLike.BROADCAST_PERMISSION);
    }

    private static String json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Keys and values alternate, e.g. json("code", "AB") gives {"code":"AB"}; an odd count
            // or a non-String key throws a runtime exception.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // put rejects values JSON cannot hold, such as NaN; this turns the checked exception
            // into an unchecked one.
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
