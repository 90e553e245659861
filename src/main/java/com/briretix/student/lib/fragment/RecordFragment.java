/*
 * Loads recorded classes page by page into a RecyclerView with pull-to-refresh and an empty state.
 * getData requests the page in currentPage, stamped with the current time; setData then replaces
 * or appends rows and advances currentPage only when a page brings rows. Refresh puts currentPage
 * back to 0, and a scroll that comes to rest on the last row asks for the next page unless a
 * request is still in flight. A row tap opens the player with the row's common file id and short
 * description, and a tap on the collection control flips the row's collected flag on the server
 * first and only then locally.
 */
package com.briretix.student.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.RecordAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LiveClassReq;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.state.StateLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The record tab: recorded classes in pages (the next page when the list is scrolled to its end);
 * a tap plays one, the star sets or clears its collection.
 */
public class RecordFragment extends BaseFragment {

    /**
     * The history call takes a LiveClassReq page; the collection call takes a map holding the
     * class id and the new collection flag.
     */
    interface RecordService {
        @POST("gt/servlet/liveClass/history")
        Observable<HistoryClassEntity> getHistory(@Body LiveClassReq req);

        @POST("gt/servlet/liveClass/collection")
        Observable<Object> setCollection(@Body Map<String, Object> req);
    }

    SwipeRefreshLayout refreshLayout;
    StateLayout stateLayout;
    RecordAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * currentPage is the next page to fetch, not the last one shown; isLoading stops the scroll
     * trigger from stacking requests.
     */
    int currentPage = 0;
    boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_layout, container, false);
        stateLayout = view.findViewById(R.id.sl_record);
        refreshLayout = view.findViewById(R.id.record_refresh);
        RecyclerView recyclerView = view.findViewById(R.id.record_list);
        adapter = new RecordAdapter(mContext);
        adapter.setListener((position, clickId, v) -> {
            // The bean is taken from the adapter's current data by the tapped position, so that
            // position must still index the same list.
            HistoryClassEntity.RsBean bean = adapter.getData().get(position);
            if (clickId == RecordAdapter.COLLECTION) {
                setCollection(bean, position);
            } else if (clickId == RecordAdapter.ITEM_CLICK) {
                WebWrapper.startP403Player(mContext, new Intent()
                        .putExtra("P403_COMMON_FILE_ID", bean.getFileCommon().getId())
                        .putExtra("p403title", bean.getShortDesc()));
            }
        });
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only when scrolling stops with the last row visible: e.g. with 20 rows, a
                // last visible index of 19 gives 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading
                        && layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    getData();
                }
            }
        });
        refreshLayout.setOnRefreshListener(() -> {
            // Going back to 0 makes the next setData clear the rows before adding the fresh first
            // page.
            currentPage = 0;
            getData();
        });
        getData();
        return view;
    }

    private void getData() {
        isLoading = true;
        // A failure is passed on as null, so it takes the same path as an empty page.
        RetrofitHelper.getService(RecordService.class).getHistory(new LiveClassReq(System.currentTimeMillis(), currentPage))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::setData, e -> setData(null));
    }

    /** Page 0 replaces the rows and later pages append; an empty or failed page 0 shows the empty state. */
    private void setData(HistoryClassEntity entity) {
        refreshLayout.setRefreshing(false);
        isLoading = false;
        if (entity != null && !entity.rs.isEmpty()) {
            if (currentPage == 0) {
                adapter.clearData();
            }
            adapter.setData(entity.rs);
            stateLayout.showContent();
            // Advancing only after a page with rows means a failed or empty fetch asks for the
            // same page again next time.
            currentPage++;
        } else if (currentPage == 0) {
            adapter.clearData();
            stateLayout.showEmpty(getString(R.string.empty_record_list));
        } else {
            // On a later page with no rows the list keeps its rows and only a toast says there is
            // no more data.
            ToastUtil.showShort(mContext, R.string.load_data_over);
        }
    }

    private void setCollection(HistoryClassEntity.RsBean bean, int position) {
        // The new flag is computed from the bean's current one and stored only after the server
        // succeeds, so a failed call leaves the star unchanged and shows a network-error toast.
        boolean collection = !bean.isCollection();
        Map<String, Object> req = new HashMap<>();
        req.put("id", bean.getId());
        req.put("collection", collection);
        RetrofitHelper.getService(RecordService.class).setCollection(req)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(o -> {
                    bean.setCollection(collection);
                    adapter.notifyItemChanged(position);
                }, e -> ToastUtil.showNetErrorShort(mContext));
    }
}
