package com.briretix.student.lib.api.request;

/**
 * The classes starting from startTime (ms, inclusive) to endTime (exclusive).
 */
public class ScheducedReq {
    long startTime;
    long endTime;

    public ScheducedReq(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
