// Stand-in for the LeCloud SDK's LeCloud entry point: there is no media service to start.
package com.lecloud.common.cde;

import android.content.Context;

public class LeCloud {

    public static void init(Context context) {
    }
}
