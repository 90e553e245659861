package com.briretix.student.lib.api.request;

/**
 * A page (from 0) of the classes around time (ms).
 */
public class LiveClassReq {
    long time;
    int page;

    public LiveClassReq(long time, int page) {
        this.time = time;
        this.page = page;
    }
}
