/*
 * Shows a paged list of live classes and opens the chosen one in a player. On resume it resets to
 * the first page and calls getData, which asks for the timetable at the current time and page,
 * then fetches live info for the returned task ids and passes both to setData on the main thread.
 * Scrolling to the end loads the next page, and pull-to-refresh reloads the first. A tap on a
 * class that has not ended asks DataService for teacher names; the reply comes back as a
 * "get_teacher_name" broadcast, which parseTeacherInfo turns into a launch URL through startPlay.
 * selectedLiveInfoEntity carries the tapped class from the tap to that broadcast, and a handler
 * redraws the adapter every three seconds while the fragment is resumed.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.LiveClassAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LiveClassReq;
import com.briretix.student.lib.api.request.LiveInfoReq;
import com.briretix.student.lib.api.response.TimeTable;
import com.briretix.student.lib.model.LiveClassEntity;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.model.TeacherEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.state.StateLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassFragment extends BaseFragment implements View.OnClickListener {

    Logger logger = Logger.getLogger(LiveClassFragment.class);

    Context mContext;

    RecyclerView recycleView;

    SwipeRefreshLayout refreshLayout;

    RelativeLayout rlNoMessage;

    TextView totalNumTV;

    StateLayout mSlLayout;

    private LiveClassAdapter liveClassAdapter;

    // 保持页面顺序与接口返回顺序一致，因此不直接使用返回的 map
    private List<Integer> liveclassList = new ArrayList<>();

    /**
     * Holds live info keyed by entity id across all pages shown. Clicks look entries up with the
     * task id taken from liveclassList, so an entry is reached only when its live info id equals a
     * task id.
     */
    private HashMap<Integer, LiveInfoEntity> liveClassMap = new HashMap<>();

    /**
     * Set when a tap sends the teacher-name request and cleared by startPlay after launch. While
     * it is null, a teacher-name broadcast launches nothing.
     */
    private LiveInfoEntity selectedLiveInfoEntity;

    public Handler handler = new Handler();

    /**
     * Next page to request. It is set to 0 by onResume, pull-to-refresh and a tap on an ended class,
     * and goes up only after a non-empty page is shown.
     */
    int currentPage = 0;

    /**
     * 这个变量不是最终加入liveclassList的变量 ，只用来存储接口返回的ID
     */
    List<Integer> list = new ArrayList<>();

    /**
     * 这个变量不是最终加入liveclassMap的变量 ，只用来存储接口返回的实时直播
     */
    private HashMap<Integer, LiveInfoEntity> map = new HashMap<>();

    /**
     * Total count from the last timetable response. getData writes it on the io thread, and
     * setData shows it only when a first page is displayed.
     */
    int total = 0;

    /**
     * Set by the scroll listener before a load-more and cleared by setData, so further idle
     * scrolls at the bottom wait until the current page has been handled.
     */
    boolean isLoading = false;

    /**
     * The request in flight. getData disposes it before it asks again, so a reload and a
     * load-more never both reach list, map, total and currentPage.
     */
    Disposable loading;

    /**
     * 用来保证不断刷新页面
     */
    Runnable runnable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("zh", "onCreateView: before LiveClassFragment");
        View view = inflater.inflate(R.layout.fragment_liveclass_layout, container, false);
        mContext = getActivity();
        initView(view);
        // Must follow initView, because it uses recycleView and refreshLayout found there.
        initRecycleView();
        // Only builds the repeating runnable; onResume is what posts it.
        refreshDataContinue();
        initBroadCast();
        Log.d("zh", "onCreateView: LiveClassFragment");
        return view;
    }

    private void initView(View view) {
        recycleView = view.findViewById(R.id.recycleView);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rlNoMessage = view.findViewById(R.id.rl_no_message);
        totalNumTV = view.findViewById(R.id.header_total_count);
        mSlLayout = view.findViewById(R.id.sl_error);
    }

    BroadcastReceiver receiver;

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("get_teacher_name".equals(intent.getAction())) {
                    String getTeacherName = intent.getStringExtra("getTeacherName");
                    if (getTeacherName != null) {
                        parseTeacherInfo(getTeacherName);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_teacher_name");
        // Registered with a permission string, so only senders holding that permission reach this
        // receiver. onDestroyView unregisters it through the same mContext.
        mContext.registerReceiver(receiver, filter,"com.briretix.P_czaljy",null);
    }

    /**
     * Builds the runnable once, and later calls keep the existing one. Each run notifies the
     * adapter and reposts itself 3000 ms later, so the list redraws every three seconds until
     * onPause or onDestroyView removes it.
     */
    public void refreshDataContinue() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("zh", "refreshDataContinue");
                    liveClassAdapter.notifyDataSetChanged();
                    handler.postDelayed(this, 3000L);
                }
            };
        }
    }

    /**
     * Expects JSON with an int "code", where 0 means success, and an "obj" array of teacher
     * objects. A missing code counts as -1 and shows the network error toast. One teacher launches
     * through the single-teacher startPlay, two launch teacher plus assistant, and any other count
     * does nothing. A malformed body is only logged.
     */
    private void parseTeacherInfo(String getTeacherName) {
        try {
            JSONObject jsonObject = new JSONObject(getTeacherName);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                List<TeacherEntity> teacherList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject entity = (JSONObject) jsonArray.get(i);
                    TeacherEntity teacherEntity = new Gson().fromJson(entity.toString(), TeacherEntity.class);
                    teacherList.add(teacherEntity);
                }

                if (teacherList.size() == 1) {
                    startPlay(teacherList.get(0));
                } else if (teacherList.size() == 2) {
                    startPlay(teacherList.get(0), teacherList.get(1));
                }
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the timetable for the current time in ms and currentPage. Both success and error
     * end in setData on the main thread, and AutoDispose ends the subscription with the fragment's
     * lifecycle.
     */
    private void getData() {
        if (loading != null) {
            loading.dispose();
        }
        long time = System.currentTimeMillis();
        LiveClassReq req = new LiveClassReq(time, currentPage);
        loading = RetrofitHelper.getService().getTimeTable(req).subscribeOn(Schedulers.io())
                .flatMap((Function<TimeTable, ObservableSource<List<LiveInfoEntity>>>) timeTable -> {
                    total = timeTable.total;
                    List<Integer> ids = new ArrayList<>();

                    for (LiveClassEntity liveClassEntity : timeTable.list) {
                        ids.add(liveClassEntity.getTaskId());
                    }

                    // An empty page sets list to null and ends the chain with an error, so no
                    // live-info request is made and setData treats it as empty.
                    if (ids.isEmpty()) {
                        list = null;
                        return Observable.create(emitter -> emitter.onError(new Throwable("no live class")));
                    }

                    list = ids;
                    LiveInfoReq liveInfoReq = new LiveInfoReq();
                    liveInfoReq.ids = ids;
                    return RetrofitHelper.getService().getLiveInfo(liveInfoReq);
                }).observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(liveInfoEntities -> {
                    // map holds only this response's entries; setData merges them into
                    // liveClassMap.
                    map.clear();
                    for (LiveInfoEntity liveInfoEntity : liveInfoEntities) {
                        map.put(liveInfoEntity.getId(), liveInfoEntity);
                    }

                    setData();
                }, e -> {
                    // Any failure, whether network or "no live class", is handled as an empty
                    // page.
                    list = null;
                    setData();
                });
    }


    /**
     * Ends the refresh spinner and the load-more guard, then shows the content layout before
     * deciding from list and currentPage what to display.
     */
    private void setData() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        isLoading = false;
        mSlLayout.showContent();
        if (list != null && list.size() > 0) {
            // Page 0 replaces both collections and the shown total, while later pages append. For
            // example, onResume with 3 ids leaves 3 rows and currentPage 1. A load-more with 2 ids
            // leaves 5 rows and currentPage 2. An empty load-more then only shows load_data_over,
            // and currentPage stays 2.
            if (currentPage == 0) {
                totalNumTV.setText(String.valueOf(total));
                liveclassList.clear();
                liveClassMap.clear();
                if (recycleView.getVisibility() != View.VISIBLE) {
                    recycleView.setVisibility(View.VISIBLE);
                }
            }

            liveclassList.addAll(list);
            liveClassMap.putAll(map);
            if (rlNoMessage.getVisibility() == View.VISIBLE) {
                rlNoMessage.setVisibility(View.GONE);
            }
            liveClassAdapter.configData(liveclassList, liveClassMap);

            // Advancing only after a non-empty page means an empty or failed load-more retries the
            // same page next time.
            currentPage++;
        } else if (currentPage == 0) {
            totalNumTV.setText("0");
            mSlLayout.showEmpty(mContext.getResources().getString(R.string.empty_liveclass_list));
            recycleView.setVisibility(View.GONE);
            return;
        } else {
            ToastUtil.showShort(mContext, R.string.load_data_over);
        }
    }

    LinearLayoutManager layoutManager;

    private void initRecycleView() {
        liveClassAdapter = new LiveClassAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (recycleView.getRecycledViewPool() != null) {
            // Lets the pool keep up to 10 spare views of view type 0.
            recycleView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(liveClassAdapter);
        forbiddenScroll();
        liveClassAdapter.setListener(new LiveClassAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position, long differentTime) {
                // Skips positions past the current list, for example after a reload shortened it.
                if (position >= liveclassList.size()) {
                    return;
                }
                int liveId = liveclassList.get(position);
                LiveInfoEntity liveInfo = liveClassMap.get(liveId);
                if (liveInfo == null) {
                    logger.debug("点击实时课堂item，LiveInfoEntity为null");
                    return;
                }
                // Compares the end time in ms with the device clock. An ended class reloads from
                // the first page, and that request replaces any request in flight.
                if (liveInfo.getEndTime() < System.currentTimeMillis()) {
                    // 实时课堂已过期（以本地时间为准），重新请求数据
                    currentPage = 0;
                    getData();
                    ToastUtil.showShort(mContext, R.string.liveclass_over);
                } else {
                    // differentTime comes from the adapter. Only values up to 5 go on to the
                    // teacher-name request, and larger values show begin_time_tip.
                    if (differentTime <= 5) {
                        selectedLiveInfoEntity = liveInfo;
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(liveInfo.getTeacher());
                        // When getAssistantId returns -100, only the teacher id is sent.
                        if (liveInfo.getAssistantId() != -100) {
                            jsonArray.put(liveInfo.getAssistantId());
                        }
                        // The result is not returned here; it arrives through the get_teacher_name
                        // broadcast, so selectedLiveInfoEntity must still be set when it comes.
                        DataService.getService().getTeacherName(appLike.getToken(), jsonArray);
                    } else {
                        ToastUtil.showShort(mContext, R.string.begin_time_tip);
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh goes back to the first page, and getData disposes any load-more
            // still running.
            currentPage = 0;
            getData();
        });

        // Loads the next page when scrolling stops with the adapter's last item visible. With 10
        // items, a last visible position of 9 gives 9 + 1 == 10 and requests currentPage, unless
        // isLoading is already set.
        recycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == liveClassAdapter.getItemCount() && !isLoading) {
                    isLoading = true;
                    getData();
                }
            }
        });

    }


    /**
     * 刷新过程中拦截 RecyclerView 的触摸事件，避免与 SwipeRefreshLayout 冲突。
     */
    private void forbiddenScroll() {
        recycleView.setOnTouchListener((v, event) -> {
            if (refreshLayout.isRefreshing()) {
                return true;
            }
            return false;
        });
    }

    /**
     * Builds class JSON from selectedLiveInfoEntity and the teacher, URL-encodes it as UTF-8 and
     * appends token, clsinfo and userid parameters to the base URL before launching. If building
     * or encoding throws, clsinfo stays empty and the launch still happens. Clearing the selection
     * afterwards stops a repeated broadcast from launching again.
     */
    private void startPlay(TeacherEntity teacherEntity) {
        if (selectedLiveInfoEntity == null) {
            return;
        }
        String clsInfo = "";
        JSONObject cla_message = new JSONObject();

        try {
            cla_message.put("myid", selectedLiveInfoEntity.getId());

            JSONArray array = new JSONArray();
            // A null group id list yields an empty "groupIds" array.
            for (int i = 0; selectedLiveInfoEntity.getGroupIds() != null && i < selectedLiveInfoEntity.getGroupIds().size(); i++) {
                array.put(selectedLiveInfoEntity.getGroupIds().get(i));
            }
            cla_message.put("groupIds", array);
            JSONObject teacherObj = new JSONObject();
            teacherObj.put("loginName", teacherEntity.getLoginName());
            teacherObj.put("avatarUrl", teacherEntity.getAvatarUrl());
            teacherObj.put("name", teacherEntity.getName());
            cla_message.put("teacherObj", teacherObj);
            cla_message.put("mediaType", selectedLiveInfoEntity.getMediaType());
            // "ret" carries the class end time in ms.
            cla_message.put("ret", selectedLiveInfoEntity.getEndTime());
            // 将课堂信息编码后放入 URL 参数
            clsInfo = URLEncoder.encode(cla_message.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer st = new StringBuffer();
        String url = appLike.getLiveclassUrl();

        st.append(url);
        st.append("&token=");
        st.append(appLike.getEncodeToken());
        st.append("&clsinfo=");
        st.append(clsInfo);
        st.append("&userid=");
        st.append(appLike.getBriretixUserId());

        appLike.startUpime(getActivity(), st.toString());
        selectedLiveInfoEntity = null;
    }

    /**
     * Same steps as the single-teacher startPlay, plus an "assistantObj" built from the second
     * entity.
     */
    private void startPlay(TeacherEntity teacherEntity, TeacherEntity assistantEntity) {
        if (selectedLiveInfoEntity == null) {
            return;
        }
        String clsInfo = "";
        JSONObject cla_message = new JSONObject();

        try {
            cla_message.put("myid", selectedLiveInfoEntity.getId());

            JSONArray array = new JSONArray();
            for (int i = 0; selectedLiveInfoEntity.getGroupIds() != null && i < selectedLiveInfoEntity.getGroupIds().size(); i++) {
                array.put(selectedLiveInfoEntity.getGroupIds().get(i));
            }
            cla_message.put("groupIds", array);

            JSONObject teacherObj = new JSONObject();
            teacherObj.put("loginName", teacherEntity.getLoginName());
            teacherObj.put("avatarUrl", teacherEntity.getAvatarUrl());
            teacherObj.put("name", teacherEntity.getName());
            cla_message.put("teacherObj", teacherObj);
            JSONObject assistantObj = new JSONObject();
            assistantObj.put("loginName", assistantEntity.getLoginName());
            assistantObj.put("avatarUrl", assistantEntity.getAvatarUrl());
            assistantObj.put("name", assistantEntity.getName());
            cla_message.put("assistantObj", assistantObj);
            cla_message.put("mediaType", selectedLiveInfoEntity.getMediaType());
            cla_message.put("ret", selectedLiveInfoEntity.getEndTime());
            // 将课堂信息编码后放入 URL 参数
            clsInfo = URLEncoder.encode(cla_message.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer st = new StringBuffer();
        String url = appLike.getLiveclassUrl();

        st.append(url);
        st.append("&token=");
        st.append(appLike.getEncodeToken());
        st.append("&clsinfo=");
        st.append(clsInfo);
        st.append("&userid=");
        st.append(appLike.getBriretixUserId());

        appLike.startUpime(getActivity(), st.toString());
        selectedLiveInfoEntity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page with the spinner shown. The redraw runnable
        // starts 2000 ms later and then repeats every 3000 ms.
        currentPage = 0;
        refreshLayout.setRefreshing(true);
        getData();
        handler.postDelayed(runnable, 2000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic redraw while the fragment is not resumed; onResume posts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        // Removes the callbacks before the view goes, because the runnable touches the adapter,
        // and unregisters the receiver registered in onCreateView.
        handler.removeCallbacks(runnable);
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
