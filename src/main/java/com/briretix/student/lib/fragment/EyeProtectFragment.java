/*
 * Lets the user turn an eye-protection mode on or off, set the system screen brightness with a
 * seek bar, and pick a rest-reminder interval from a wheel. The mode's state lives in
 * AppLike.EyeProtect. The switch stores the open flag and resets the hour to 2, and the wheel's
 * confirm button stores the chosen hour. Each of these changes refreshes the two labels and then
 * calls updateAlertTime or closeAlertTime. Brightness is read from Settings.System when the view
 * is built and written back only when the user drags the bar.
 */
package com.briretix.student.lib.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WheelPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EyeProtectFragment extends BaseFragment implements View.OnClickListener {
    SeekBar sb_lightness;
    Context mContext;
    WheelPicker wheelPicker;
    ViewGroup ll_wheel_picker;
    TextView tv_selected_time;
    TextView tv_use_time;
    /**
     * Reminder intervals in hours, in wheel order: the wheel labels are built from this array and
     * the confirm handler indexes it with the wheel position. Values under 1 are shown in minutes,
     * so 0.5 becomes 30 minutes.
     */
    float[] hours = new float[]{0.5f, 1f, 2f, 3f, 4f, 5f};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for setWindowBrightness, which needs a Context for the write-permission check and
        // the package name.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eye_protect, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Switch switch_lightness = view.findViewById(R.id.switch_lightness);
        // The switch and the detail panel start from the stored open flag. setChecked runs before
        // the listener is attached, so restoring the state does not call openEyeProtect or
        // closeEyeProtect.
        switch_lightness.setChecked(AppLike.EyeProtect.getOpen());
        final ViewGroup ll_lightnessDetail = view.findViewById(R.id.ll_lightness_detail);
        if (switch_lightness.isChecked()) {
            ll_lightnessDetail.setVisibility(View.VISIBLE);
        } else {
            ll_lightnessDetail.setVisibility(View.GONE);
        }
        switch_lightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_lightnessDetail.setVisibility(View.VISIBLE);
                    openEyeProtect();
                } else {
                    ll_lightnessDetail.setVisibility(View.GONE);
                    closeEyeProtect();
                }

            }
        });

        sb_lightness = view.findViewById(R.id.sb_lightness);
        int color = Color.parseColor("#1079ff");
        // SRC_ATOP tints only the drawable's existing pixels, so the bar and thumb keep their
        // shapes but take the colour; invalidate then redraws them.
        sb_lightness.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        sb_lightness.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        sb_lightness.invalidate();
        // The bar starts at the current system brightness. This setProgress is not fromUser, so it
        // writes nothing back.
        sb_lightness.setProgress(getScreenBrightness());
        sb_lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves write; the snap-back in setWindowBrightness does not.
                if (fromUser) {
                    setWindowBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        wheelPicker = view.findViewById(R.id.wheel_picker);
        List<String> list = new ArrayList<>();
        // With 0.5, the loop adds (int)(0.5 * 60) = 30 with the minute unit; with 2, it adds 2
        // with the hour unit.
        for (int i = 0; i < hours.length; i++) {
            float xiaoshi = hours[i];
            if (xiaoshi >= 1) {
                list.add((int) xiaoshi + "小时");
            } else {
                list.add((int) (xiaoshi * 60) + "分钟");
            }

        }
        wheelPicker.setData(list);
        ll_wheel_picker = view.findViewById(R.id.ll_wheel_picker);
        // The wheel stays hidden until the selected-time label is tapped.
        ll_wheel_picker.setVisibility(View.GONE);
        tv_selected_time = view.findViewById(R.id.tv_selected_time);

        tv_selected_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects the wheel at the stored hour by exact float comparison. If no entry
                // matches, the wheel keeps whatever position it had.
                for (int i = 0; i < hours.length; i++) {
                    if (AppLike.EyeProtect.getHour() == hours[i]) {
                        wheelPicker.setSelectedItemPosition(i);
                        break;
                    }
                }
                ll_wheel_picker.setVisibility(View.VISIBLE);
            }
        });
        // Both wheel buttons are handled by this fragment's onClick.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);

        tv_use_time = view.findViewById(R.id.tv_use_time);

        // Runs last because both helpers write into views found above.
        updateUserTImeText();
        updateSelectedTimeText();

    }

    /**
     * Called when the user turns the switch on. It stores the flag, resets the interval to 2 hours
     * and refreshes both labels. The alert update comes only after the flag and hour are stored.
     */
    void openEyeProtect() {
        AppLike.EyeProtect.setOpen(true);
        AppLike.EyeProtect.setHour(2);
        updateSelectedTimeText();
        updateUserTImeText();
        AppLike.EyeProtect.updateAlertTime();
    }

    /**
     * Mirror of openEyeProtect for switching off: clears the flag, resets the hour to 2, refreshes
     * the labels and cancels the alert.
     */
    void closeEyeProtect() {
        AppLike.EyeProtect.setOpen(false);
        AppLike.EyeProtect.setHour(2);
        updateSelectedTimeText();
        updateUserTImeText();
        AppLike.EyeProtect.closeAlertTime();
    }

    void updateSelectedTimeText() {
        // Uses the same unit rule as the wheel labels, so the label text always matches a wheel
        // entry for the stored hour.
        float xiaoshi = AppLike.EyeProtect.getHour();
        if (xiaoshi >= 1) {
            tv_selected_time.setText((int) xiaoshi + "小时");
        } else {
            tv_selected_time.setText((int) (xiaoshi * 60) + "分钟");
        }
    }


    void updateUserTImeText() {
        // Elapsed time is now minus EyeProtect.startDate in milliseconds, shown as whole minutes
        // by integer division; for example, 150000 ms gives 2.
        long useDate = new Date().getTime() - AppLike.EyeProtect.startDate.getTime();
        tv_use_time.setText((useDate / 1000 / 60) + "分钟");
    }
    /** 获得当前屏幕亮度值 0--255 */

    private int getScreenBrightness() {
        // Falls back to 125 when the brightness setting is absent.
        int screenBrightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);

        Log.d("zh", "getScreenBrightness: " + screenBrightness);
        return screenBrightness;
    }
    /** 将屏幕亮度模式设为手动调节 */

    private void closeAutoBrightness() {
        Settings.System.putInt(getActivity().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 设置屏幕亮度  0--255，无写设置权限时跳转到授权页面
     */
    private void setWindowBrightness(int brightness) {
        // From API 23, writing system settings needs a grant the user gives on a system screen.
        // Without that grant, this opens the screen for this package and puts the bar back to the
        // real system value, so the bar never shows a brightness that was not applied. Older
        // versions write directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
                sb_lightness.setProgress(getScreenBrightness());
            } else {
                saveBrightness(brightness);
            }
        } else {
            saveBrightness(brightness);
        }
    }

    /**
     * Stores the raw value under the screen_brightness key, then notifies observers of that key's
     * URI so that listeners pick up the change.
     */
    public void saveBrightness(int brightness) {
        // 改变系统亮度值首先应该先改变为手动调节模式
        closeAutoBrightness();
        ContentResolver resolver = getActivity().getContentResolver();
        Uri uri = Settings.System.getUriFor("screen_brightness");
        Settings.System.putInt(resolver, "screen_brightness", brightness);

        resolver.notifyChange(uri, null);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Cancel only hides the wheel and leaves the stored hour as it is. Sure stores the hour,
        // refreshes the label and updates the alert before hiding the wheel.
        int id = v.getId();
        if (id == R.id.cancel) {
            ll_wheel_picker.setVisibility(View.GONE);

        } else if (id == R.id.sure) {
            // The picker position indexes hours directly. This relies on the picker list
            // having been built from it in the same order.
            float xiaoshi = hours[wheelPicker.getCurrentItemPosition()];
            AppLike.EyeProtect.setHour(xiaoshi);
            updateSelectedTimeText();
            AppLike.EyeProtect.updateAlertTime();
            ll_wheel_picker.setVisibility(View.GONE);
        }

    }

}
