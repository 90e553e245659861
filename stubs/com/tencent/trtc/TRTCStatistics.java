// Stand-in for the TRTC engine's statistics (com.tencent.trtc): the real SDK is native Android
// code that cannot load on the JVM; the fields that callers read.
package com.tencent.trtc;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
}
