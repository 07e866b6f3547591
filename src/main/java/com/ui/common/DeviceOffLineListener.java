/*
 * Single-method listener that takes a Long address and raw byte values.
 */
package com.ui.common;

public interface DeviceOffLineListener {
	public void onDeviceOffLine(Long bleAddr, byte[] values);
}
