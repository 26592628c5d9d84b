package org.lorralix.runtime.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app event bus keyed by an int id. Events are delivered on the main thread: at once when sent
 * from it, otherwise posted to it. Each dispatch goes over a copy of the listeners, so a listener
 * may remove itself (or others) while handling.
 */
public class EventManager {
	private static EventManager sIns;

	private final Map<Integer, List<EventListener>> mListeners = new HashMap<Integer, List<EventListener>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventManager ins() {
		if (sIns == null) {
			sIns = new EventManager();
		}
		return sIns;
	}

	public synchronized void registListener(int what, EventListener l) {
		List<EventListener> list = mListeners.get(what);
		if (list == null) {
			list = new ArrayList<EventListener>();
			mListeners.put(what, list);
		}
		if (!list.contains(l)) {
			list.add(l);
		}
	}

	public synchronized void removeListener(int what, EventListener l) {
		List<EventListener> list = mListeners.get(what);
		if (list != null) {
			list.remove(l);
		}
	}

	/** Drops every listener of the id. */
	public synchronized void reomoveWhat(int what) {
		mListeners.remove(what);
	}

	public void sendEvent(final int what, final int arg1, final int arg2, final Object data) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(what, arg1, arg2, data);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(what, arg1, arg2, data);
				}
			});
		}
	}

	private void dispatch(int what, int arg1, int arg2, Object data) {
		List<EventListener> copy;
		synchronized (this) {
			List<EventListener> list = mListeners.get(what);
			if (list == null) {
				return;
			}
			copy = new ArrayList<EventListener>(list);
		}
		for (EventListener l : copy) {
			l.handleMessage(what, arg1, arg2, data);
		}
	}
}
