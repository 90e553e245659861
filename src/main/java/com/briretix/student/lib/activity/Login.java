/*
 * At launch, picks between a saved session and the login form. On login it sends the name with an
 * MD5 hex of the password, stores the result and opens the main screen. Both paths end in
 * openMain, which first fetches the org settings, then starts StudyCenterActivity and finishes
 * this screen. request holds whichever call is running so onDestroy can dispose it.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.api.request.OrgSettingReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.fragment.forgetPwdFragment;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The launcher: a saved session goes straight to the main screen, else the user logs in here.
 */
public class Login extends Activity {
    AppLike appLike;
    EditText name;
    EditText pwd;
    Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLike = AppLike.getAppLike();
        // Runs before the session check, so the upgrade check happens on both paths.
        AppLike.checkUpgrade();
        if (appLike.getUser() != null) {
            // No layout is set on this path, so name and pwd stay null.
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        name = findViewById(R.id.login_name);
        pwd = findViewById(R.id.login_pwd);
        name.setText(appLike.getLoginName());
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
        // The forgot-password screen gets the trimmed name typed so far as a preset.
        findViewById(R.id.login_forget_pwd).setOnClickListener(v -> startActivity(new Intent(this, fragmentContainer.class)
                .putExtra("fragment_content", "forgetPwdFragment")
                .putExtra("title", getString(R.string.login_forget_pwd))
                .putExtra(forgetPwdFragment.EXTRA_USERNAME, name.getText().toString().trim())));
    }

    void login() {
        String loginName = name.getText().toString().trim();
        // The password is not trimmed, so spaces in it count.
        String password = pwd.getText().toString();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request and the saved state both get this hash rather than the typed password.
        String pwdMd5 = md5(password);
        LoginReq req = new LoginReq().setName(loginName).setPasswd(pwdMd5).setOstype("android")
                .setVersion(BriretixProp.getApp_ver()).setRole(appLike.getRole()).setOemId(appLike.getOrgId())
                .setLastOrgId(appLike.getLastLoginOrgid());
        request = RetrofitHelper.getService().doLogin(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    appLike.setUserInfo(resp);
                    appLike.setLoginName(loginName);
                    appLike.setPwdMd5(pwdMd5);
                    // Saving the org id lets the next login send it as lastOrgId.
                    appLike.setLastLoginOrgid(resp.getOrg_id());
                    openMain();
                }, e -> {
                    // a server error code has already reached the user through ErrorHandler
                    if (!(e instanceof ErrorResp)) {
                        Toast.makeText(this, R.string.login_net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    void openMain() {
        // the main screen reads the org's settings (e.g. getDisableRecordS) as it builds its tabs
        request = RetrofitHelper.getService().getOrgSetting(new OrgSettingReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(appLike::setOrgSettingBean)
                .ignoreElements().onErrorComplete()
                .subscribe(() -> {
                    startActivity(new Intent(this, StudyCenterActivity.class));
                    // Finishing keeps Login off the back stack, so back from the main screen does
                    // not return here.
                    finish();
                });
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits: a digest
            // starting 0x0a yields 0a..., not a....
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (request != null) request.dispose();
        super.onDestroy();
    }
}
