// Stand-in for the app's custom log4j logger (no registry serves one with setLogInterface/upload/DiskLogAdapter).
package org.apache.log4j;

public interface LogInterface {
    void upload(String sid);
}
