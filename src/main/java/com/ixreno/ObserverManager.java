/*
 * Eagerly built singleton with a list of observers; notifyObserver calls disConnected on each one
 * in the order they were added. An observer added twice is called twice, and deleteObserver
 * removes one occurrence.
 */
package com.ixreno;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton subject that tells every registered Observer about a device disconnect.
 */
public class ObserverManager implements Observable {
    private static ObserverManager instance = new ObserverManager();
    private List<Observer> observers = new ArrayList<Observer>();

    public static ObserverManager getInstance() {
        return instance;
    }

    @Override
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    @Override
    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObserver(BleDevice device) {
        // Loops over a copy, so an observer can add or delete observers inside disConnected
        // without a ConcurrentModificationException.
        for (Observer observer : new ArrayList<Observer>(observers)) {
            observer.disConnected(device);
        }
    }
}
