/*
 * Process-wide singleton that keeps event listeners in a copy-on-write list and calls onEvent on
 * each of them, in registration order, whenever notifyEvent runs.
 */
package com.hikvision.automobile.callback;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventNotifier
{
    private static EventNotifier instance = new EventNotifier();

    private EventNotifier()
    {
    }

    public static EventNotifier getInstance()
    {
        return instance;
    }

    /**
     * Copy-on-write iteration walks a snapshot, so a listener may add or remove listeners during
     * onEvent without breaking the loop.
     */
    private CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 添加事件监听者
     */
    public void addListener(EventListener l)
    {
        // A listener already in the list is not added again, so it is called once per event.
        if (!listeners.contains(l))
        {
            listeners.add(l);
        }
    }

    /**
     * 删除事件监听者
     */
    public void removeListener(EventListener l)
    {
        listeners.remove(l);
    }

    /**
     * 通知事件监听者
     */
    public void notifyEvent()
    {
        for (EventListener l : listeners)
        {
            l.onEvent();
        }
    }

    /**
     * 事件监听者
     */
    public interface EventListener
    {
        // 事件
        void onEvent();
    }
}
