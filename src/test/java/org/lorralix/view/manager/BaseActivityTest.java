/*
 * Checks BaseActivity's stack of views: the order of lifecycle calls when a view is pushed, how
 * back presses are handled, and how killAllSameView prunes the stack. Each test view records its
 * calls in a shared list.
 */
package org.lorralix.view.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * The activity creates views from their class, so they report through this static list. It is
	 * cleared before the calls that get compared.
	 */
	static final List<String> calls = new ArrayList<String>();

	public static class ViewA extends BaseView {
		public ViewA(Context context) {
			super(context);
		}

		@Override
		public void init() {
			calls.add("init " + getTag() + " " + mViewParam.type);
		}

		@Override
		public void refresh() {
			calls.add("refresh " + getTag());
		}

		@Override
		public void onShow() {
			calls.add("show " + getTag());
		}

		@Override
		public void onHide() {
			calls.add("hide " + getTag());
		}

		/**
		 * The simple class name tags both the records and getTopView. ViewB inherits this, so it
		 * reports "ViewB".
		 */
		@Override
		public String getTag() {
			return getClass().getSimpleName();
		}
	}

	public static class ViewB extends ViewA {
		public ViewB(Context context) {
			super(context);
		}
	}

	@Test
	public void stackAndBackProtocol() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		calls.clear();
		a.showView(ViewA.class, new ViewParam("", "t1"));
		a.showView(ViewB.class, new ViewParam("", "t2"));
		// Pushing runs init, refresh and show on the new view. The old view's hide comes after the
		// new one's refresh and before its show.
		assertEquals("[init ViewA t1, refresh ViewA, show ViewA, init ViewB t2, refresh ViewB, hide ViewA, show ViewB]",
				calls.toString());
		assertEquals("ViewB", a.getTopView().getTag());

		// an intercepted press is only consumed
		a.setInterceptBack(true);
		// An intercepted press returns false and leaves ViewB on top.
		assertFalse(a.backView());
		assertEquals("ViewB", a.getTopView().getTag());

		// otherwise the top view closes and the one below shows again
		calls.clear();
		assertFalse(a.backView());
		assertEquals("[hide ViewB, show ViewA]", calls.toString());
		assertEquals("ViewA", a.getTopView().getTag());
		// the root view is left to the activity
		assertTrue(a.backView());
		assertEquals("ViewA", a.getTopView().getTag());
	}

	@Test
	public void killAllSameViewKeepsOnlyTheGivenInstance() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		a.showView(ViewA.class, new ViewParam());
		a.showView(ViewB.class, new ViewParam());
		a.showView(ViewA.class, new ViewParam());
		BaseView top = a.getTopView();
		// The stack is A, B, A. Removing the other ViewA leaves B under the top A. One back press
		// shows ViewB, and the next finds ViewB at the root.
		a.killAllSameView(top);
		assertFalse(a.backView());
		assertEquals("ViewB", a.getTopView().getTag());
		assertTrue(a.backView());
	}
}
