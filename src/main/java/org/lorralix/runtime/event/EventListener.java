package org.lorralix.runtime.event;

/** Receives the events it is registered for with EventManager, on the main thread. */
public interface EventListener {
	void handleMessage(int what, int arg1, int arg2, Object dataobj);
}
