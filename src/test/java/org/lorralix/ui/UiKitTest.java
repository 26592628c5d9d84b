/*
 * Exercises four widgets inside a Robolectric activity: the pull-to-refresh frame, the load-more
 * list container, EmptyLayout and MainTabHost. Views are built in code, so their inflation hook is
 * called by hand after children are added. Touches and scrolls are synthesized, and the main
 * looper is advanced in simulated time so animations and posted work finish before each assertion.
 * Results are counted in one-element arrays, because the anonymous handlers can only capture final
 * locals.
 */
package org.lorralix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorraro.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.ui.loadmore.LoadMoreContainer;
import org.lorralix.ui.loadmore.LoadMoreHandler;
import org.lorralix.ui.loadmore.LoadMoreListViewContainer;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.ui.widget.tabhost.main.MainTabHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiKitTest {
	private Activity activity;

	/** Built in code, so the test finishes the inflation the XML inflater would. */
	static class Frame extends PtrClassicFrameLayout {
		/**
		 * A null attribute set gives the frame its default settings.
		 */
		Frame(Activity a) {
			super(a, null);
		}

		void finish() {
			onFinishInflate();
		}
	}

	static class Container extends LoadMoreListViewContainer {
		Container(Activity a) {
			super(a, null);
		}

		void finish() {
			onFinishInflate();
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Sends down, two moves and up, 50 ms apart, at a fixed x of 100. For 100 to 500, the moves
	 * land at 300 and 500, a 400 px drag.
	 */
	private static void gesture(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Scrolls up a little, then flings to the end, where the list comes to rest. */
	private static void toListEnd(ListView list) {
		// Scrolling back first means every call reaches the end by moving, even when the list
		// already rests there.
		list.smoothScrollBy(-300, 50);
		idle();
		// 100000 px is far beyond 40 rows, so the list is clamped at its last item.
		list.smoothScrollBy(100000, 200);
		idle();
	}

	private static void idle() {
		// Advances 3 s of simulated time, enough for the 50 ms and 200 ms scrolls and any settle
		// animation to run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void pullPastHeaderRefreshesOnlyWhenAllowed() {
		Frame frame = new Frame(activity);
		frame.addView(new View(activity));
		frame.finish();
		activity.setContentView(frame);
		idle();
		final boolean[] allow = { false };
		final int[] begins = { 0 };
		frame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout f, View content, View header) {
				return allow[0];
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout f) {
				begins[0]++;
			}
		});
		// A 400 px pull is refused while checkCanDoRefresh answers false.
		gesture(frame, 100, 500);
		assertEquals("refused pull", 0, begins[0]);
		allow[0] = true;
		// A 30 px pull stays short of the header, and idle() then lets the frame settle back
		// before the next pull.
		gesture(frame, 100, 130);
		assertEquals("pull short of the header", 0, begins[0]);
		idle();
		gesture(frame, 100, 500);
		assertEquals(1, begins[0]);
		idle();
		// While a refresh runs, another full pull must not begin a second one.
		gesture(frame, 100, 500);
		assertEquals("still refreshing", 1, begins[0]);
		// Only after refreshComplete and the settle does a pull start a new refresh, taking the
		// count to 2.
		frame.refreshComplete();
		idle();
		gesture(frame, 100, 500);
		assertEquals("reset after refreshComplete", 2, begins[0]);
	}

	@Test
	public void loadMoreAsksAtListEndUntilNoMore() {
		Container container = new Container(activity);
		ListView list = new ListView(activity);
		container.addView(list);
		container.finish();
		final int[] loads = { 0 };
		container.useDefaultFooter(View.GONE);
		container.setAutoLoadMore(true);
		container.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer c) {
				loads[0]++;
			}
		});
		List<String> items = new ArrayList<String>();
		// 40 rows are more than fit on screen, so the list has room to scroll.
		for (int i = 0; i < 40; i++) {
			items.add("item " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		activity.setContentView(container);
		idle();
		toListEnd(list);
		assertEquals("no page is known to follow yet", 0, loads[0]);
		container.loadMoreFinish(false, true);
		toListEnd(list);
		assertEquals(1, loads[0]);
		toListEnd(list);
		assertEquals("waits while loading", 1, loads[0]);
		container.loadMoreFinish(false, false);
		toListEnd(list);
		assertEquals("stops after the last page", 1, loads[0]);
	}

	@Test
	public void emptyLayoutSwitchesStatesAndRetries() {
		LinearLayout parent = new LinearLayout(activity);
		View target = new View(activity);
		parent.addView(target);
		activity.setContentView(parent);
		// Wraps the target view inside parent. showLoading hides the target and shows the status
		// text.
		EmptyLayout empty = new EmptyLayout(activity, target);
		final int[] retries = { 0 };
		empty.setErrorButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retries[0]++;
			}
		});
		empty.showLoading();
		assertTrue(parent.findViewById(R.id.tv_status).isShown());
		assertFalse(target.isShown());
		// Code 200 shows the empty description. Code 500 hides it and shows the error button
		// instead.
		empty.showEmptyOrError(200);
		assertTrue(parent.findViewById(R.id.tv_null_desc).isShown());
		empty.showEmptyOrError(500);
		assertFalse(parent.findViewById(R.id.tv_null_desc).isShown());
		// performClick returns true only because a click listener is attached, and that listener
		// counts the retry.
		assertTrue(parent.findViewById(R.id.btn_error).performClick());
		assertEquals(1, retries[0]);
		empty.showContent();
		assertTrue(target.isShown());
		assertFalse(parent.findViewById(R.id.btn_error).isShown());
	}

	@Test
	public void mainTabHostReportsCheckedPosition() {
		MainTabHost host = new MainTabHost(activity, null);
		final List<String> checks = new ArrayList<String>();
		host.setOnCheckedChangeListener(new MainTabHost.OnCheckedChangeListener() {
			@Override
			public void onCheckedChange(int position, boolean userInvoke) {
				checks.add(position + " " + userInvoke);
			}
		});
		host.setChecked(2);
		assertTrue(host.getChildAt(2).isSelected());
		host.getChildAt(3).performClick();
		assertFalse(host.getChildAt(2).isSelected());
		assertEquals("[2 false, 3 true]", checks.toString());
	}
}
