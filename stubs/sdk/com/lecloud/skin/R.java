// Stand-in for the LeCloud skin library's R class: the two ids the app reads, pointing at the
// app's own resources of the same name (as a merged build would).
package com.lecloud.skin;

public final class R {

    public static final class string {
        public static final int reload = 0x7f0b0146;
    }

    public static final class color {
        public static final int transparent = 0x7f09009e;
    }
}
