/*
 * Builds a plain ListView in code and fills it with one two-line text per class: the name, then
 * the start as MM-dd HH:mm and the end as HH:mm. The range requested starts at local midnight
 * today and runs seven days, and the rows appear when the answer arrives on the main thread. A
 * failure only shows the network-error toast and leaves the list empty.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.ScheducedReq;
import com.briretix.student.lib.model.LiveClassEntity;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.TimeUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Calendar;

/**
 * "my_schedule": the classes of the coming seven days, from the start of today, with their times.
 */
public class ScheduleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        Calendar today = Calendar.getInstance();
        // Zeroing hour, minute, second and millisecond gives today's local midnight, e.g.
        // 14:35:20.500 becomes 00:00:00.000 of the same date.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        // 7 * 24 * 3600 * 1000L is 604800000 ms, a fixed length, so across a daylight-saving
        // change the end falls an hour off midnight.
        RetrofitHelper.getService().getTimeSchduce(new ScheducedReq(start, start + 7 * 24 * 3600 * 1000L))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(timeTable -> {
                    for (LiveClassEntity entity : timeTable.list) {
                        adapter.add(entity.getName() + "\n" + TimeUtil.format(entity.getStartTime(), "MM-dd HH:mm")
                                + " - " + TimeUtil.format(entity.getEndTime(), "HH:mm"));
                    }
                }, e -> ToastUtil.showNetErrorShort(mContext));
        return list;
    }
}
