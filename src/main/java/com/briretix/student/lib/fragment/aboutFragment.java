/*
 * Shows the app version and a button that uploads logs, then reports the upload result in a toast.
 * A click hands the upload to DataService with the current token. The result comes back as one of
 * two broadcast actions, caught by a receiver that onCreateView registers and onDestroyView
 * unregisters, so the receiver lives as long as the view.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.util.BriretixProp;

import org.apache.log4j.Logger;

public class aboutFragment extends BaseFragment{
	
	Logger logger= Logger.getLogger(aboutFragment.class);
	
	private TextView tv_version;
	private Button btn_uploadLog;
	
	BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		TextView T1 = view.findViewById(R.id.t1);
		// Only this one OEM value replaces the first text line; every other OEM keeps the text
		// from the layout.
		if(BriretixProp.getOem().equals("yangguan")){
			T1.setText(mContext.getString(R.string.yangguan_study_easy));
		}
		tv_version = view.findViewById(R.id.t2);
		tv_version.setText(mContext.getResources().getString(R.string.version_code)+" "+BriretixProp.getApp_ver());
		
		btn_uploadLog = view.findViewById(R.id.upload_log);
		
		btn_uploadLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This fragment learns the outcome of the upload only through the broadcasts
				// registered in initBroadCast.
				DataService.getService().uploadLog(getActivity(), appLike.getToken(),true);
			}
		});
		
		// The receiver is registered on each view creation, and onDestroyView removes it, so the
		// two stay paired.
		initBroadCast();
		
		return view;
	}
	

	public void initBroadCast(){
		IntentFilter filter;
		
		receiver = new BroadcastReceiver(){
			
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Of the actions this receiver gets, only these two names produce a toast.
				if("upload log succ".equals(action)){
					toast(mContext.getResources().getString(R.string.upload_log_success));
				}else if("upload log error".equals(action)){
					toast(mContext.getResources().getString(R.string.upload_log_fail));
				}
			}
		};
		
		filter = new IntentFilter();
		filter.addAction("upload log succ");
		filter.addAction("upload log error");
		// Passing a permission means only senders holding "com.briretix.P_czaljy" can deliver these
		// actions.
		mContext.registerReceiver(receiver, filter, "com.briretix.P_czaljy", null);
	}
	
	@Override
	public void onDestroyView() {
		// The null check covers a view destroyed before initBroadCast has assigned the receiver.
		if(receiver != null){
			mContext.unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}
	
	private void toast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
	}


	@Override
	public String getName() {
		return "关于";
	}

}
