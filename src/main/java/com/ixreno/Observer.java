/*
 * Callback that tells listeners which BleDevice has disconnected.
 */
package com.ixreno;

import com.clj.fastble.data.BleDevice;

public interface Observer {
    //断开
    void disConnected(BleDevice device);
}
