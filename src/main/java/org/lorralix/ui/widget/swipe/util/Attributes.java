/*
 * The Mode enum chooses whether one swipe menu or several may be open.
 */
package org.lorralix.ui.widget.swipe.util;

/**
 * 设置同时展开几个菜单
 * 
 *
 */
public class Attributes {
    public enum Mode {
        Single,Multiple
    }
}
