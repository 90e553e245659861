/*
 * Lets a user ask for a password reset by email and shows the result in a dialog. The username and
 * email fields are filled from the arguments, and the username falls back to the stored login
 * name. The reset button turns active only while both fields have text. A click with a valid email
 * sends the request through DataService. The reply arrives as a broadcast, handled by a receiver
 * that onCreateView registers and onDestroyView unregisters.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.InputCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class forgetPwdFragment extends BaseFragment implements View.OnClickListener,TextWatcher{
	
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_USERTYPE = "user_type";
	public static final String EXTRA_EMAIL = "user_email";
	
	/**
	 * This field hides the base class field of the same name and is set from getActivity in
	 * onCreateView.
	 */
	Context mContext;
	EditText email;
	EditText username;
	Button reset;
	
	BroadcastReceiver receiver;
	int userType;
	String usernameText;
	String emailInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_forget_pwd, container, false);
		mContext = getActivity();
		email = view.findViewById(R.id.email);
		username = view.findViewById(R.id.username);
		reset = view.findViewById(R.id.reset_pwd);
		reset.setClickable(false);
		
		// The watchers are attached before the fields are filled, so the setText calls below run
		// afterTextChanged and activate the button when both filled values are non-empty.
		email.addTextChangedListener(this);
		username.addTextChangedListener(this);
		usernameText = getArguments().getString(EXTRA_USERNAME);
		emailInfo = getArguments().getString(EXTRA_EMAIL);
		// getInt gives 0 when the argument is absent.
		userType = getArguments().getInt(EXTRA_USERTYPE);
		if(TextUtils.isEmpty(usernameText)){
			// An empty or missing username argument falls back to the stored login name.
			usernameText = appLike.getLoginName();
		}
		username.setText(usernameText);
		email.setText(emailInfo);
		
		view.findViewById(R.id.reset_pwd).setOnClickListener(this);
		
		initBroadCast();
		return view;
	}
	
	private void initBroadCast(){
        IntentFilter filter;
		
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if("reset_pwd_by_email".equals(action)){
					String result = intent.getStringExtra("resetResult");
					parseResetResp(result);
				}else if("reset_pwd_by_email_fail".equals(action)){
					new alertDialog(getActivity(), R.string.dialog_default_title, R.string.dialog_content_reset_pwd_err, R.string.ok).show();
				}
			}
		};
		
		filter = new IntentFilter();
		filter.addAction("reset_pwd_by_email");
		filter.addAction("reset_pwd_by_email_fail");
		mContext.registerReceiver(receiver, filter, "com.briretix.P_czaljy", null);
	}

	private void parseResetResp(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Success needs code 0 and obj true. A missing code reads as -1 and a missing obj as
			// false, so {"code":0,"obj":false} shows the error dialog.
			int code = obj.optInt("code", -1);
			boolean objDetal = obj.optBoolean("obj",false);
			if(code ==0 && objDetal){
				new alertDialog(getActivity(), R.string.dialog_default_title, R.string.dialog_content_reset_pwd_succ, R.string.ok).show();
			}else{
				new alertDialog(getActivity(), R.string.dialog_default_title, R.string.dialog_content_reset_pwd_err, R.string.ok).show();
			}
		} catch (JSONException e) {
			// A result that is not valid JSON shows no dialog at all.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The email is checked untrimmed but sent trimmed.
		if(!InputCheck.isEmail(email.getText().toString())) {
			Toast.makeText(getActivity(), R.string.input_email_hint, Toast.LENGTH_LONG).show();
			return;
		}
		DataService.getService().resetPwdByEmail(username.getText().toString().trim(), userType, email.getText().toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves both fields, so both are checked whichever one changed.
		boolean emailIsEmpty = TextUtils.isEmpty(email.getText().toString());
		boolean usernameIsEmpty = TextUtils.isEmpty(username.getText().toString());
		if(!emailIsEmpty && !usernameIsEmpty){
			reset.setBackgroundResource(R.drawable.bt_bg);
			reset.setClickable(true);
		} else{
			reset.setBackgroundResource(R.drawable.bt_bg_d);
			reset.setClickable(false);
		}
	}

	@Override
	public void onDestroyView() {
		if(receiver != null){
			mContext.unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public String getName() {
		return "重置密码";
	}
}
