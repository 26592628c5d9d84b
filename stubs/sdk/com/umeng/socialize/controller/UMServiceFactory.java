// Stand-in for the Umeng social SDK's UMServiceFactory: every descriptor gets the same sign-in and
// share stand-in (StandInSocialService).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

public class UMServiceFactory {

    private static final UMSocialService SERVICE = new StandInSocialService();

    public static UMSocialService getUMSocialService(String descriptor) {
        return SERVICE;
    }

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return SERVICE;
    }
}
