package com.briretix.plasoliveclassandroidsdk;

/**
 * One stream of playRtcStream's payload, read by Gson.
 */
public class RtcStreamInfo {
    public String uid;
    public boolean video;
    public boolean audio;
}
