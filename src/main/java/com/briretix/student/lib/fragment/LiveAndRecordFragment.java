/*
 * Shows a two-tab screen that switches between a LiveClassFragment and a RecordFragment held in
 * the same child container, plus back and calendar buttons. The starting tab comes from the static
 * StudyCenterActivity.label: 0 or 1 opens live, 2 opens record, and any other value opens neither.
 * Each child is looked up by tag, created only when absent, and then shown while the other is
 * hidden. As a result, switching tabs keeps both instances alive. The tab underline views mark
 * which tab is current.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.fragmentContainer;

public class LiveAndRecordFragment extends BaseFragment implements View.OnClickListener {
    TextView liveclassTv, recordTv;
    LinearLayout ll_liveclass, ll_record;
    View view_liveclass, view_record;
    Context mContext;
    Fragment liveFragment, recordFragment;

    ImageView live_back, live_calendar;
    RelativeLayout selectRl;
    String recordFragmentTag = "recordFragmentTag";
    String liveClassFragmentTag = "liveClassFragmentTag";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_and_record_layout, container, false);

        mContext = getActivity();
        initView(view);
        // This branch leaves the underlines as the layout defines them. The label-2 branch swaps
        // them to mark the record tab.
        if (StudyCenterActivity.label == 0||StudyCenterActivity.label==1) {//默认直播课：直播课默认
            initLive();
        } else if(StudyCenterActivity.label == 2) {//默认点播课：点播课默认Fragment

            view_record.setVisibility(View.VISIBLE);
            view_liveclass.setVisibility(View.INVISIBLE);

            initRecord();

        }
        return view;

    }

    private void initView(View view) {
        liveclassTv = view.findViewById(R.id.liveclass_tv);
        recordTv = view.findViewById(R.id.record_tv);
        ll_liveclass = view.findViewById(R.id.ll_liveclass);
        ll_record = view.findViewById(R.id.ll_record);
        view_liveclass = view.findViewById(R.id.liveclass_tab);
        view_record = view.findViewById(R.id.record_tab);
        selectRl = view.findViewById(R.id.rl_select);
        ll_liveclass.setOnClickListener(this);
        ll_record.setOnClickListener(this);

        // When getDisableRecordS is true, the tab selector row is hidden, so the user cannot
        // switch tabs.
        if (appLike.getDisableRecordS()) {
            selectRl.setVisibility(View.GONE);
        }

        live_calendar = view.findViewById(R.id.live_calendar);
        live_back = view.findViewById(R.id.live_back);
        live_calendar.setOnClickListener(this);
        live_back.setOnClickListener(this);


    }

    private void initRecord() {
        hideLive();//隐藏直播课堂
        //优先显示上次开启页面
        recordFragment = getChildFragmentManager().findFragmentByTag(recordFragmentTag);
        if (recordFragment == null) {//若为null，则创建一个
            recordFragment = new RecordFragment();
            // The add and show are separate transactions. Both are queued and run in order, so
            // show acts on the added fragment.
            getChildFragmentManager().beginTransaction().add(R.id.rl_container_live, recordFragment, recordFragmentTag).commit();
        }
        getChildFragmentManager().beginTransaction().show(recordFragment).commit();

    }

    private void initLive() {
        hideRecord();//隐藏点播课
        //优先显示上次开启页面
        liveFragment = getChildFragmentManager().findFragmentByTag(liveClassFragmentTag);
        if(liveFragment == null) {//若为null，则创建一个
            liveFragment = new LiveClassFragment();
            getChildFragmentManager().beginTransaction().add(R.id.rl_container_live, liveFragment, liveClassFragmentTag).commit();
        }
        getChildFragmentManager().beginTransaction().show(liveFragment).commit();


    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.ll_liveclass:
                // A visible underline means this tab is already current, so tapping it again does
                // nothing.
                if (view_liveclass.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (view_liveclass.getVisibility() != View.VISIBLE) {
                    view_record.setVisibility(View.INVISIBLE);
                    view_liveclass.setVisibility(View.VISIBLE);
                }
                initLive();
                break;

            case R.id.ll_record:
                if (view_record.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (view_record.getVisibility() != View.VISIBLE) {
                    view_record.setVisibility(View.VISIBLE);
                    view_liveclass.setVisibility(View.INVISIBLE);
                }
                initRecord();
                break;

            case R.id.live_back:
                getActivity().finish();
                break;
            case R.id.live_calendar:
                // Opens the schedule screen in fragmentContainer, with the content key my_schedule
                // and a localized title.
                Intent intent = new Intent(getActivity(), fragmentContainer.class);
                intent.putExtra("fragment_content", "my_schedule");
                intent.putExtra("title", getString(R.string.schdule_calendar));
                startActivity(intent);
                break;
        }
    }


    private void hideLive() {
        // Only a visible live child is hidden. commitAllowingStateLoss lets the hide run even
        // after state is saved, but the hide may then be lost on restore.
        liveFragment = getChildFragmentManager().findFragmentByTag(liveClassFragmentTag);
        if (liveFragment != null && !liveFragment.isHidden()) {
            //隐藏当前的fragment
            getChildFragmentManager().beginTransaction() .hide(liveFragment).commitAllowingStateLoss();
        }
    }
    private void hideRecord() {
        // Only a visible record child is hidden, using a plain commit.
        recordFragment= getChildFragmentManager().findFragmentByTag(recordFragmentTag);
        if (recordFragment != null && !recordFragment.isHidden()) {//隐藏点播课
            //隐藏当前的fragment
            getChildFragmentManager().beginTransaction() .hide(recordFragment).commit();
        }
    }
}
