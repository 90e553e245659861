/*
 * Declares the server's HTTP endpoints for Retrofit, which builds the implementation through
 * RetrofitHelper. Each method returns an RxJava3 Observable that runs the call when subscribed.
 * Request objects are sent as JSON through the Gson converter factory, and the declared element
 * type is what that converter yields for the response. Relative paths are appended to the base
 * URL's path, while a path with a leading slash replaces it.
 */
package com.briretix.student.lib.api;

import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.BindPhoneReq;
import com.briretix.student.lib.api.request.GetScoreReq;
import com.briretix.student.lib.api.request.JoinWithCodeReq;
import com.briretix.student.lib.api.request.LiveClassReq;
import com.briretix.student.lib.api.request.LiveInfoReq;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.api.request.MeetingConfigReq;
import com.briretix.student.lib.api.request.OrgSettingReq;
import com.briretix.student.lib.api.request.QueryNameDomainReq;
import com.briretix.student.lib.api.request.ScheducedReq;
import com.briretix.student.lib.api.request.TeacherGroupReq;
import com.briretix.student.lib.api.request.TeacherSetReq;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.api.request.ZuoyeDetailReq;
import com.briretix.student.lib.api.response.HomeworkSetResp;
import com.briretix.student.lib.api.response.JoinWithCodeResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.MeetingConfigResp;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.api.response.QueryNameDomainResp;
import com.briretix.student.lib.api.response.RandomCodeResp;
import com.briretix.student.lib.api.response.ScoreRuleResp;
import com.briretix.student.lib.api.response.ServerTimeResq;
import com.briretix.student.lib.api.response.TeacherGroupInfo;
import com.briretix.student.lib.api.response.TimeTable;
import com.briretix.student.lib.api.response.UndateInfoResp;
import com.briretix.student.lib.api.response.ZyDetailResp;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.model.ScoreRecordEntity;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface YxtService {

    /**
     * Login request; LoginReq leaves orgId and lastOrgId null unless set, so Gson's default null
     * handling leaves them out of the JSON body.
     */
    @POST("custom/usr/doLogin")
    Observable<LoginResp> doLogin(@Body LoginReq req);

    @POST("yxt/servlet/user/nc/joinWithCode")
    Observable<JoinWithCodeResp> joinWithCode(@Body JoinWithCodeReq req);

    /**
     * Only this path starts with a slash. With a base URL whose path is /app/, it resolves to
     * /gt/servlet/group/mySimpleGroupInfo on the host, while getTimeTable resolves to
     * /app/gt/servlet/timeTable/getTimeTable.
     */
    @POST("/gt/servlet/group/mySimpleGroupInfo")
    Observable<List<TeacherGroupInfo>> mySimpleGroupInfo(@Body TeacherGroupReq req);

    @POST("gt/servlet/timeTable/getTimeTable")
    Observable<TimeTable> getTimeTable(@Body LiveClassReq req);

    @POST("cloud/org/nc/queryNameDomain")
    Observable<QueryNameDomainResp> queryNameDomain(@Body QueryNameDomainReq req);

    /**
     * Shares request and response types with queryNameDomain and differs only in path.
     */
    @POST("cloud/org/nc/liveJoinCode")
    Observable<QueryNameDomainResp> liveJoinCode(@Body QueryNameDomainReq req);

    @POST("gt/servlet/liveClass/liveInfo")
    Observable<List<LiveInfoEntity>> getLiveInfo(@Body LiveInfoReq req);

    /**
     * Decodes into the same TimeTable type as getTimeTable, but from the schedule-card endpoint
     * with a ScheducedReq body.
     */
    @POST("gt/servlet/timeTable/getClassScheduleCard")
    Observable<TimeTable> getTimeSchduce(@Body ScheducedReq req);

    @POST("yxt/servlet/org/getOrgConfig")
    Observable<OrgSettingResp> getOrgSetting(@Body OrgSettingReq req);

    @POST("yxt/servlet/zuoye/zuoyesDetail")
    Observable<ZyDetailResp> getZuoyeDetail(@Body ZuoyeDetailReq req);

    @POST("yxt/servlet/user/getMeetingConfig")
    Observable<MeetingConfigResp> getMeetingConfig(@Body MeetingConfigReq config);

    @POST("yxt/servlet/score/getPointsRule")
    Observable<ScoreRuleResp> getScoreRule(@Body BasicReq userParam);

    /**
     * The token is passed per call; when it is null, the client adds the session's token
     * (DataService).
     */
    @POST("yxt/servlet/score/getScoreByIds")
    Observable<List<ScoreRecordEntity>> getScoreByIds(@Header("access-token") String token, @Body GetScoreReq req);

    @POST("yxt/servlet/zuoye/getSettings")
    Observable<HomeworkSetResp> getHomeworkSet(@Body BasicReq basicReq);

    @Multipart
    @POST("briretix/servlet/randomCode")
    Observable<RandomCodeResp> getRandomCode(@Part List<MultipartBody.Part> img);

    /**
     * The token goes in the access-token header, the uploaded file is a single part, and the
     * payload is taken as a String.
     */
    @Multipart
    @POST("yxt/servlet/user/updateHeadIcon")
    Observable<String> upLoadHeader(@Header("access-token") String token, @Part MultipartBody.Part file);

    @POST("yxt/servlet/user/updateInfo")
    Observable<UndateInfoResp> updateInfo(@Body UpdateInfoReq info);

    /**
     * Same header pattern as upLoadHeader, but with a JSON body rather than a multipart form.
     */
    @POST("briretix/servlet/json/bindPhone")
    Observable<String> bindPhone(@Header("access-token") String token,@Body BindPhoneReq info);

    /**
     * Declared as Object, so Gson produces its generic map, list or primitive form and callers
     * must cast.
     */
    @POST("yxt/servlet/grade/getOrgGrade")
    Observable<Object> getOrgGrade(@Body BasicReq req);

    /**
     * The only GET; it sends no body.
     */
    @GET("custom/config/time.json")
    Observable<ServerTimeResq> getServerTime();

    @POST("yxt/servlet/user/unBindDevice")
    Observable<UndateInfoResp> unBindDevice(@Body BasicReq basicReq);

    /**
     * Posts to setSettings, beside getHomeworkSet's getSettings; the result is untyped like
     * getOrgGrade.
     */
    @POST("yxt/servlet/zuoye/setSettings")
    Observable<Object> homeworkSetting(@Body TeacherSetReq info);
}
