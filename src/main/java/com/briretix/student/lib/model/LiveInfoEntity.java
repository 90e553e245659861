package com.briretix.student.lib.model;

import java.util.List;

/**
 * A live class. teacher and assistantId are user ids; assistantId is -100 when there is none.
 * mediaType 0 is audio, 1 video. Times are in ms.
 */
public class LiveInfoEntity {

    private int id;
    private String name;
    private int teacher;
    private String teacherName;
    private int assistantId;
    private long startTime;
    private long endTime;
    private int mediaType;
    private List<Integer> groupIds;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTeacher() {
        return teacher;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }
}
