/*
 * Checks that GetPhotoActivity, started with a "pick_photo" intent, asks for a picture with
 * ACTION_PICK and finishes in both of the cases tested. When the pick is confirmed, it resolves
 * the returned content URI to a file path and posts that path as event 12289. When the pick is
 * cancelled, it posts nothing. The nested provider answers each query with one row built from the
 * URI, and the test listens on the event manager only while it runs.
 */
package com.lorraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetPhotoActivityTest {

	/** Answers each picture's file path, as the media store does. */
	public static class Photos extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/photos/" + uri.getLastPathSegment() + ".jpg" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedPhotoPathGoesOutAsEvent12289AndCancelSendsNothing() {
		Robolectric.setupContentProvider(Photos.class, "photos");
		// Collects the data argument of each event delivered for 12289, so the test can compare
		// the payload and count the events.
		final List<Object> sent = new ArrayList<Object>();
		EventListener listener = new EventListener() {
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object data) {
				sent.add(data);
			}
		};
		// Registered before the activity starts, so no event posted during the result handling is
		// missed.
		EventManager.ins().registListener(12289, listener);
		try {
			Activity picked = Robolectric.buildActivity(GetPhotoActivity.class, new Intent("pick_photo")).setup().get();
			ShadowActivity shadow = shadowOf(picked);
			// Peeking leaves the pick request queued; its intent is the request that the result
			// below answers.
			Intent pick = shadow.peekNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/7")));
			// The list's toString shows exactly one payload, so a second event or another path
			// fails here.
			assertEquals("[/photos/7.jpg]", sent.toString());
			assertTrue(picked.isFinishing());

			Activity cancelled = Robolectric.buildActivity(GetPhotoActivity.class, new Intent("pick_photo")).setup().get();
			shadow = shadowOf(cancelled);
			// A cancel with null data; the size staying at 1 shows that no event was posted for
			// it.
			shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			assertEquals(1, sent.size());
			assertTrue(cancelled.isFinishing());
		} finally {
			// Removed in finally, so the listener does not outlive a failing assertion.
			EventManager.ins().removeListener(12289, listener);
		}
	}
}
