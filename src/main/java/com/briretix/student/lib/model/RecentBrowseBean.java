/*
 * Holds one recently browsed item as parsed data: class name, teacher, creation time, a type text
 * and two integer codes, sourceWay and validState, readable only through getters.
 */
package com.briretix.student.lib.model;

public class RecentBrowseBean {

    private String className;
    private String teacher;
    private long createTime;
    private String type;
    private int sourceWay;
    private int validState;

    public String getClassName() {
        return className;
    }

    public String getTeacher() {
        return teacher;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getType() {
        return type;
    }

    public int getSourceWay() {
        return sourceWay;
    }

    public int getValidState() {
        return validState;
    }
}
