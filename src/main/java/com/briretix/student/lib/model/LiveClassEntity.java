package com.briretix.student.lib.model;

/**
 * One timetable entry; taskId is the id of its LiveInfoEntity.
 */
public class LiveClassEntity {

    private int taskId;
    private String name;
    private long startTime;
    private long endTime;

    public int getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
