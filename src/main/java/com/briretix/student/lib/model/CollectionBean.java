/*
 * Read-only data for one collected class: every field has a getter and none has a setter, so a
 * freshly constructed instance holds null strings and zero ints.
 */
package com.briretix.student.lib.model;

public class CollectionBean {

    private String class_name;
    private String class_teacher;
    private int class_duration;
    private String type;
    private int sourceWay;
    private int validState;

    public String getClass_name() {
        return class_name;
    }

    public String getClass_teacher() {
        return class_teacher;
    }

    public int getClass_duration() {
        return class_duration;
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
