/*
 * Checks EventManager dispatch in three ways. Listeners are kept per event code and called in
 * registration order. A listener may remove itself mid-dispatch. An event sent from another thread
 * is queued to the main looper and not delivered at once.
 */
package org.lorralix.runtime.event;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

	@Test
	public void dispatchSurvivesSelfRemovalAndReachesMainThread() throws Exception {
		final List<String> got = new ArrayList<String>();
		final EventManager em = EventManager.ins();
		EventListener once = new EventListener() {
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object data) {
				// Removing itself during dispatch must not stop the other listener of code 1 from
				// getting the same event, as "always a" in the first assertion shows.
				em.removeListener(1, this);
				// Records whether the call ran on the main looper, so the test can check delivery
				// always lands there.
				got.add("once " + data + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		};
		EventListener always = new EventListener() {
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object data) {
				got.add("always " + data);
			}
		};
		em.registListener(1, once);
		em.registListener(1, always);
		em.registListener(2, always);
		em.sendEvent(1, 0, 0, "a");
		// Only "always" hears this, because "once" removed itself while handling "a".
		em.sendEvent(1, 0, 0, "b");
		assertEquals("[once a true, always a, always b]", got.toString());

		// sent from another thread: delivered later, on the main thread
		got.clear();
		em.registListener(1, once);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				em.sendEvent(1, 0, 0, "c");
			}
		});
		t.start();
		t.join();
		// join() has returned, so sendEvent is done, yet nothing was delivered, which means the
		// worker thread's event was only queued.
		assertEquals(0, got.size());
		// Runs the queued main-looper work, which is where the event from the worker thread is
		// delivered.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[always c, once c true]", got.toString());

		// Drops every listener of code 1 at once. Code 2 keeps "always", so only "e" arrives
		// afterwards.
		em.reomoveWhat(1);
		em.sendEvent(1, 0, 0, "d");
		em.sendEvent(2, 0, 0, "e");
		assertEquals("[always c, once c true, always e]", got.toString());
	}
}
