/*
 * Compares each static int field in the nested R classes, apart from R.styleable, with the id the
 * packaged resources give the same type and name under com.lorraro.video. Names the package lacks
 * return 0 and are skipped. At least two must match, so the check cannot pass by skipping
 * everything.
 */
package com.lorraro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** Each R field whose name res/ packages has the id that aapt gave that resource. */
    @Test
    public void handWrittenRMatchesThePackagedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int packaged = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds attribute arrays and their indexes, which getIdentifier cannot look
            // up as ids.
            if (type == R.styleable.class) continue;
            for (Field f : type.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                int packagedId = res.getIdentifier(f.getName(), type.getSimpleName(), "com.lorraro.video");
                if (packagedId == 0) continue;
                assertEquals("R." + type.getSimpleName() + "." + f.getName(), f.getInt(null), packagedId);
                packaged++;
            }
        }
        assertTrue("resources checked: " + packaged, packaged >= 2);
    }
}
