/*
 * Process-wide singleton holding listeners that are told of an event by a plain onEvent call.
 */
package com.hikvision.automobile.http;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {

	private static ListenerRegistry INSTANCE = new ListenerRegistry();
	/**
	 * Copy-on-write, so notifyListeners walks a snapshot and a listener may add or remove itself
	 * during onEvent.
	 */
	private CopyOnWriteArrayList<Listener> listeners;

	private ListenerRegistry(){
		listeners = new CopyOnWriteArrayList<Listener>();
	}
	
	public static ListenerRegistry getInstance(){
		return INSTANCE;
	}

	public void addListener(Listener listener){
		// A listener already present by equals is not added twice, so it is called once per
		// notify.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void notifyListeners(){
		if(!listeners.isEmpty()){
			for(Listener listener : listeners){
				// Runs on the notifying thread, in the order the listeners were added.
				listener.onEvent();
			}
		}
	}
	
	public void removeListener(Listener listener){
		listeners.remove(listener);
	}
	
	public interface Listener{
		void onEvent();
	}
}
