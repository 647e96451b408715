/*
 * A BroadcastReceiver base that registers itself with its Context for the action strings
 * subclasses put into the shared actions set. The filter is built when register runs, so actions
 * added later take effect only on the next register. The registered flag keeps unregister from
 * running for a receiver that was never registered.
 */
package com.hikvision.automobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public abstract class AbsReceiver extends BroadcastReceiver {
    
    protected final Context context;
    protected final Set<String> actions = new HashSet<>();
    private boolean registered;
    
    public AbsReceiver(Context context) {
        this.context = context;
    }
    
    public void register() {
        if (context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The flag is set only when a context exists; with a null context both methods do nothing.
        context.registerReceiver(this, filter);
        this.registered = true;
    }
    
    public void unregister() {
        if (context != null && registered) {
            context.unregisterReceiver(this);
            this.registered = false;
        }
    }
}
