// Stand-in for Umeng's network log switch (Umeng can't run here, see com.umeng.commonsdk.UMConfigure).
package anet.channel.util;

public class ALog {
    public static void setPrintLog(boolean print) {
    }
}
