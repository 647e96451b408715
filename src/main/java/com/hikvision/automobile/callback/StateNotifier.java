/*
 * Singleton that keeps start and stop listeners in a copy-on-write list and fans notifyStart and
 * notifyStop out to each of them in registration order. A listener can be registered only once;
 * null is refused by both add and remove.
 */
package com.hikvision.automobile.callback;

import java.util.concurrent.CopyOnWriteArrayList;

public class StateNotifier
{
    private static StateNotifier instance = new StateNotifier();

    private StateNotifier()
    {
    }

    public interface StateListener
    {
        void onStop();

        void onStart();
    }

    public static StateNotifier getInstance()
    {
        return instance;
    }

    /**
     * Copy-on-write so listeners can unregister from inside onStart or onStop while a notification
     * loop is running.
     */
    private CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

    public boolean addListener(StateListener listener)
    {
        // Returns true only when the listener was newly added; null or duplicate gives false.
        if (listener != null && !listeners.contains(listener))
        {
            return listeners.add(listener);
        }
        return false;
    }

    public boolean removeListener(StateListener listener)
    {
        if (listener == null) return false;
        return listeners.remove(listener);
    }

    public void notifyStop()
    {
        if (!listeners.isEmpty())
        {
            for (StateListener listener : listeners)
            {
                listener.onStop();
            }
        }
    }

    public void notifyStart()
    {
        if (!listeners.isEmpty())
        {
            for (StateListener listener : listeners)
            {
                listener.onStart();
            }
        }
    }
}
