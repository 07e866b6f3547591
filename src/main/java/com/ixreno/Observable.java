/*
 * Subject side of the observer pair: it registers and removes Observer instances and notifies them
 * about a BleDevice.
 */
package com.ixreno;

import com.clj.fastble.data.BleDevice;

public interface Observable {

    //添加观察者
    void addObserver(Observer observer);
    //删除观察者
    void deleteObserver(Observer observer);
    //通知观察者
    void notifyObserver(BleDevice device);
}
