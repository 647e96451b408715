package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.SendDataModel;

import java.util.LinkedList;

/**
 * The messages waiting to be sent, first in first out despite the name.
 */
public class SendDataStack {
    private final LinkedList<SendDataModel> list = new LinkedList<SendDataModel>();

    public synchronized void push(SendDataModel data) {
        list.addLast(data);
    }

    public synchronized SendDataModel pop() {
        return list.pollFirst();
    }

    public synchronized int size() {
        return list.size();
    }

    public synchronized boolean isNotEmpty() {
        return !list.isEmpty();
    }

    public synchronized void clear() {
        list.clear();
    }
}
