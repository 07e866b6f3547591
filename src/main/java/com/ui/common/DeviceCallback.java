/*
 * Callback that receives a Long address, a sequence number and raw bytes.
 */
package com.ui.common;

/**
 * 带反馈的数据完整性回调
 *
 */
public interface DeviceCallback {
	public void onDeviceCallback(Long bleAddr, int sequence, byte[] values);
}
