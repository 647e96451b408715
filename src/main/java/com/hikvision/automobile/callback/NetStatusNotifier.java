/*
 * Singleton that holds network-status listeners and, when notifyStatus is called, logs how many
 * there are and calls onStatusChanged on each in registration order.
 */
package com.hikvision.automobile.callback;

import com.hikvision.automobile.utils.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetStatusNotifier
{
    private static NetStatusNotifier instance = new NetStatusNotifier();

    private NetStatusNotifier()
    {
    }

    public interface NetStatusListener
    {
        void onStatusChanged();
    }

    public static NetStatusNotifier getInstance()
    {
        return instance;
    }

    private CopyOnWriteArrayList<NetStatusListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 添加事件监听者
     */
    public boolean addListener(NetStatusListener l)
    {
        // Null and already-registered listeners are rejected; the returned boolean tells the
        // caller whether the list actually changed.
        if (l != null && !listeners.contains(l))
        {
            return listeners.add(l);
        }
        return false;
    }

    /**
     * Drops every registered listener at once; an empty list is left untouched.
     */
    public  void clearListeners(){
        if (listeners.size() == 0){
            return;
        }else{
            listeners.clear();
        }
    }
    /**
     * 删除事件监听者
     */
    public boolean removeListener(NetStatusListener l)
    {
        if (l == null) return false;
        return listeners.remove(l);
    }

    /**
     * 通知事件监听者
     */
    public void notifyStatus()
    {
        // The loop walks a snapshot of the copy-on-write list, so a listener that removes itself
        // inside onStatusChanged does not disturb the remaining calls.
        if (!listeners.isEmpty())
        {

            Logger.i("http","-----net staus listeners: " + listeners.size());
            for (NetStatusListener l : listeners)
            {
                l.onStatusChanged();
            }

        }
    }
}
