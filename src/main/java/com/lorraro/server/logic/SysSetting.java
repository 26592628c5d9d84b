/*
 * Holds four app-wide notification and update flags in static fields, all true by default, and
 * copies them to and from preferences under keys named after each field.
 */
package com.lorraro.server.logic;

import org.lorralix.runtime.PreferenceHelper;

public class SysSetting {
    public static boolean msg_night_no_disturb = true;

    public static boolean msg_sys_push = true;

    public static boolean msg_ring = true;

    public static boolean update_wifi_auto = true;

    /**
     * Writes all four flags and then commits once; any exception is dropped, so a failure goes
     * unreported.
     */
    public static void saveSysSetting() {
        try {
            PreferenceHelper.ins().storeBooleanShareData("msg_night_no_disturb", msg_night_no_disturb);

            PreferenceHelper.ins().storeBooleanShareData("msg_ring", msg_ring);

            PreferenceHelper.ins().storeBooleanShareData("msg_sys_push", msg_sys_push);

            PreferenceHelper.ins().storeBooleanShareData("update_wifi_auto", update_wifi_auto);

            PreferenceHelper.ins().commit();
        } catch (Exception e) {
        }
    }

    /**
     * Each read falls back to the field's current value, so a key never saved keeps its default;
     * an exception leaves the remaining flags unchanged.
     */
    public static void loadSysSetting() {
        try {
            msg_night_no_disturb = PreferenceHelper.ins().getBooleanShareData("msg_night_no_disturb", msg_night_no_disturb);

            msg_ring = PreferenceHelper.ins().getBooleanShareData("msg_ring", msg_ring);
            msg_sys_push = PreferenceHelper.ins().getBooleanShareData("msg_sys_push", msg_sys_push);

            update_wifi_auto = PreferenceHelper.ins().getBooleanShareData("update_wifi_auto", update_wifi_auto);
        } catch (Exception e) {
        }
    }
}
