/*
 * Reports the total and free size of a storage data area by forwarding each DataAreaInfo query to
 * a native byte count.
 */
package com.syrafen.bluray.storage;

import org.bluray.storage.DataAreaInfo;

public class DataAreaInfoBUDAImpl implements DataAreaInfo {

    private static final boolean DEBUG = false;
    
    public long getTotalSpace() {
        return getTotalBytes();
    }

    public long getFreeSpace() {
        return getFreeBytes();
    }

    private native long getTotalBytes();
    private native long getFreeBytes();
}
