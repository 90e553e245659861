/*
 * Decodes organization settings whose feature switches come packed as bits in the integers _base,
 * _content, _liveClass and _mall. Each boolean getter tests one bit of one mask. All but
 * isEnableMall report true when the bit is set, while isEnableMall is true when bit 9 is clear.
 * For example, _content = 144 (128 + 16) makes isDisableQa and isDisableWkT true and isDisableWk
 * false.
 */
package com.briretix.student.lib.api.response;

import java.util.List;

public class OrgSettingResp {

    public int orgId;
    public int _liveClass;
    public int _base;
    public int _content;
    public int _mall;
    public String videoISP;
    public List<String> payProvider;

    public boolean isDisableTeacherCreateClass(){
        return (_base & (0x1 << 4)) != 0;//  16
    }
    public boolean isDisableQa(){
        return (_content & (0x1 << 7)) != 0;//  128 答疑是否开启
    }

    public boolean isDisableWkT(){
        return (_content & (0x1 << 4)) != 0;//16
    }

    public boolean isDisableWk(){
        return (_content & (0x1 << 3)) != 0;//  8
    }

    /**
     * Inverted test: a missing _mall decodes as 0, so the mall counts as enabled while every other
     * flag reads false.
     */
    public boolean isEnableMall(){
        return (_mall & (0x1 << 9)) == 0;//  是否开启商城
    }

    public boolean getEnableZuoyeRevise() {
        return (_content & (0x1 << 21)) != 0;//  作业订正
    }

    public boolean isShowSS() {
        return (_base & (0x1 << 15)) != 0;//  32768课时转让
    }

    public boolean getShowPhone() {
        return (_base & (0x1 << 16)) != 0;//  65536显示证件号码
    }

    public boolean getShowPhoneT() {
        return (_base & (0x1 << 10)) != 0;//  1024老师显示证件号码
    }

    /**
     * 作业批改 显示作业批改按钮
     */
    public boolean getShowZY(){
        // Bit 14 of _content, value 16384.
        return (_content & (0x1 << 14)) != 0;
    }

    public boolean getShowZYJ() {
        return (_content & (0x1 << 12)) != 0;//  4096视频提交作业
    }

    public boolean getShowZW() {
        return (_content & (0x1 << 8)) != 0;//  课堂作业
    }

    /**
     * Bit 9 of _liveClass, value 512.
     */
    public boolean isDisableLiveclass(){
        return (_liveClass & (0x1 << 9)) != 0;
    }

    public boolean getDisableRecordS(){
        return (_liveClass & (0x1 << 0)) != 0;//学生课堂录制
    }

    /**
     * 解答题视频 默认展示
     */
    public boolean getEnableZyVideo() {
        // Bit 13 of _content, value 8192.
        return (_content & (0x1 << 13)) != 0;
    }

    public boolean getEnableStudentEditName(){
        return (_base & (0x1 << 8)) != 0;// 学生能否修改姓名
    }

    /**
     * Returns videoISP unchanged, null when the key was absent.
     */
    public String getUploadMode(){
        return videoISP;
    }

    public boolean getEnableClassIconTag(){
        return (_liveClass & (0x1 << 8)) != 0;// 是否开启直播课图标标签
    }

    public boolean getTeaching() {
        return (_base & (0x1 << 6)) != 0;//教务系统
    }

    public boolean getSupportCast(){
        return (_liveClass & (0x1 << 13)) != 0;// 是否开启学生投屏  8192
    }

    public boolean getSupportZyPigaiOcr(){
        return (_content & (0x1 << 18)) != 0;// 批改作业使用OCR版 262144
    }

    public List<String> getPayProvider() {
        return payProvider;
    }
}
