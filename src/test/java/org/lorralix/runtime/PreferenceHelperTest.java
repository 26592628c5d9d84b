/*
 * Checks that PreferenceHelper writes byte, int and boolean values and reads them back. An entry
 * stored with the flag false must also be readable as a plain string straight from the
 * "lorralix_pref" preferences.
 */
package org.lorralix.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

	@Test
	public void storesAreKeptWithoutCommitAndReadBack() throws Exception {
		// Must be set before ins(), since the raw handle below opens the same application's
		// preferences.
		RT.application = RuntimeEnvironment.getApplication();
		PreferenceHelper p = PreferenceHelper.ins();
		// Non-ASCII text is encoded as UTF-8, so the read-back only matches if the helper decodes
		// it with the same charset.
		p.storeShareData("login_user", "{\"uid\":\"用户\"}".getBytes("UTF-8"), true);
		p.storeShareData("list", "[1]".getBytes(), false);
		p.storeIntShareData("n", 3);
		p.storeBooleanShareData("b", true);
		SharedPreferences raw = RT.application.getSharedPreferences("lorralix_pref", Context.MODE_PRIVATE);
		assertEquals("{\"uid\":\"用户\"}", p.getStringShareData("login_user", true));
		assertEquals("[1]", p.getShareData("list", false));
		assertEquals(3, p.getIntShareData("n", 0));
		assertEquals(true, p.getBooleanShareData("b", false));
		// A missing key must give null, not an empty string.
		assertNull(p.getShareData("absent", false));
		// Reads without the helper, so the false-flagged value is proven to sit verbatim under its
		// own key.
		assertEquals("[1]", raw.getString("list", null));
	}
}
