package com.briretix.student.lib.service;

import java.io.Serializable;

/**
 * A class-code answer: its code and, for code 0, the class's teacher and name.
 */
public class HttpResp implements Serializable {
    private final int code;
    private final String teacherName;
    private final String groupName;

    public HttpResp(int code, String teacherName, String groupName) {
        this.code = code;
        this.teacherName = teacherName;
        this.groupName = groupName;
    }

    public int getCode() {
        return code;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getGroupName() {
        return groupName;
    }
}
