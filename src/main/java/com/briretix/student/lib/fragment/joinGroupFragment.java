/*
 * Lets a student enter an eight-character class code, looks up the class once the code is
 * complete, and joins it on confirm. A receiver registered on the activity in onCreate and
 * unregistered in onDestroy handles the lookup and join replies. A successful lookup shows the
 * teacher and class names and arms the ok button. A successful join finishes the activity, and
 * errors show a message and disarm the button. Only a successful lookup arms the ok button, and
 * any edit that leaves fewer than eight characters disarms it again.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;

import org.apache.log4j.Logger;

public class joinGroupFragment extends BaseFragment implements View.OnClickListener {
	
	Logger logger= Logger.getLogger(joinGroupFragment.class);
	
	View view;
	EditText groupCode;
	TextView invalid;
	BroadcastReceiver recv;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Built in onCreate, so it outlives any recreation of the view; its callbacks use view and
		// invalid, which onCreateView sets.
		recv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent i) {
				String action = i.getAction();
				if("get group by code".equals(action)){
					HttpResp responce =(HttpResp) i.getSerializableExtra("data");
					int code = responce.getCode();
					if(code==0){
						invalid.setTextColor(Color.rgb(0, 124, 103));
						invalid.setText(getString(R.string.group_code_succ, responce.getTeacherName(), responce.getGroupName()));
						invalid.setVisibility(View.VISIBLE);
						
						view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info);
						view.findViewById(R.id.ok).setOnClickListener(joinGroupFragment.this);
					}else{
						invalid.setTextColor(Color.rgb(245, 51, 51));
						invalid.setVisibility(View.VISIBLE);
						
						// Codes 2103 and 2105 each have their own message; any other nonzero code
						// falls back to the generic invalid-key text.
						switch(code){
						case 2103:
							invalid.setText(R.string.class_not_support);
							break;
						case 2105:
							invalid.setText(R.string.other_school_code);
							break;
						default :
							invalid.setText(R.string.my_class_join_key_invalid);
							break;
						}
						
						// Clearing the listener disarms ok, so a code that failed lookup cannot be
						// sent to join.
						view.findViewById(R.id.ok).setOnClickListener(null);
						view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);
					}
				}else if("join group".equals(action)){
					HttpResp responce =(HttpResp) i.getSerializableExtra("data");
					if(responce.getCode()==0){
						// A successful join closes the whole activity, not only this fragment.
						getActivity().finish();
					}else{
						invalid.setTextColor(Color.rgb(245, 51, 51));
						invalid.setVisibility(View.VISIBLE);
						
						// This uses the same code-to-message mapping as the lookup reply above.
						switch(responce.getCode()){
						case 2103:
							invalid.setText(R.string.class_not_support);
							break;
						case 2105:
							invalid.setText(R.string.other_school_code);
							break;
						default :
							invalid.setText(R.string.my_class_join_key_invalid);
							break;
						}
						
						view.findViewById(R.id.ok).setOnClickListener(null);
						view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);
					}
				}else if("get group by code fail".equals(action) ||
						"join group fail".equals(action)){
					// A failure of either request shows the generic invalid message and disarms
					// ok.
					invalid.setTextColor(Color.rgb(245, 51, 51));
					invalid.setVisibility(View.VISIBLE);
					invalid.setText(R.string.my_class_join_key_invalid);
					view.findViewById(R.id.ok).setOnClickListener(null);
					view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);
				}
			}
		};
		
		IntentFilter ift = new IntentFilter();
		ift.addAction("get group by code");
		ift.addAction("join group");
		ift.addAction("get group by code fail");
		ift.addAction("join group fail");
		getActivity().registerReceiver(recv, ift, "com.briretix.P_czaljy", null);
	}

	@Override
	public void onDestroy() {
		if(recv != null)
			getActivity().unregisterReceiver(recv);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_join_group, container, false);
		view.findViewById(R.id.back).setOnClickListener(this);
		
		invalid = view.findViewById(R.id.invalid);
		groupCode = view.findViewById(R.id.group_code);
		// The filters run in order. AllCaps uppercases first, LengthFilter caps the text at 8, and
		// DigitsKeyListener drops any character outside its list, so lowercase letters arrive
		// already uppercased.
		groupCode.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(8),
				DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM")});
		groupCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				String code = groupCode.getText().toString().trim();
				// With the length cap, this branch is met only at exactly 8 characters. A lookup
				// fires on each edit that leaves 8, such as typing the eighth character.
				if(code.length() >= 8) {
					DataService.getService().getGroupByCode(appLike.getToken(), code);
				} else {
					invalid.setVisibility(View.GONE);
					view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);
					view.findViewById(R.id.ok).setOnClickListener(null);
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back){
			getActivity().finish();
		}else if(id == R.id.ok){
			// The join sends the uppercase letters and digits of the code, as the lookup did.
			String code = handleString(groupCode.getText().toString());
			DataService.getService().joinGroup(appLike.getToken(), code);
		}
	}
	
	/**
	 * 将字符串中除大写字母和数字以外的内容过滤掉
	 */
	private String handleString(String data){
		StringBuilder sb = new StringBuilder();
		
		// A single space and the literal strings "null" and "NULL" give "". Other input keeps only
		// A–Z and 0–9, so "ab-12 CD" gives "12CD".
		if(data.equals("") || data.equals(" ") ||data.equals("null") ||data.equals("NULL")){
			return "";
		}
		char[] keyword = data.toCharArray();
		for(int i=0;i<keyword.length;i++){
			if((keyword[i] >='A' && keyword[i] <='Z') || (keyword[i] >='0' && keyword[i] <='9')){
				sb.append(keyword[i]);
			}
			
		}
		return sb.toString();
	}

	@Override
	public String getName() {
		return "加入班级";
	}
}
